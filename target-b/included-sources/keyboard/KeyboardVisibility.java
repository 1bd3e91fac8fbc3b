package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports when the soft keyboard of an activity opens or closes, judged from how much of the
 * window's content area the keyboard covers.
 */
public final class KeyboardVisibility {

    /**
     * Told each time the keyboard changes between shown and hidden.
     */
    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Share of the root view's height that must be covered before the keyboard counts as shown.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private KeyboardVisibility() {
    }

    /**
     * The listener stays registered for as long as the activity's views live.
     */
    public static void observe(Activity activity, Listener listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private boolean wasVisible = false;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visibleFrame);
                int rootHeight = root.getHeight();
                int coveredHeight = rootHeight - visibleFrame.height();
                boolean visible = coveredHeight > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;
                if (visible != wasVisible) {
                    wasVisible = visible;
                    listener.onVisibilityChanged(visible);
                }
            }
        });
    }
}
