package display;

import android.content.res.Resources;

/**
 * Converts sizes between density-independent pixels and screen pixels.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Rounded to the nearest pixel, e.g. 50 dp on a density of 2.0 gives 100 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
