/*
 * Builds a PopupWindow whose content is a vertical container holding an optional white upward
 * arrow above the inflated layout, and shows it as a drop-down under the anchor view. The Builder
 * collects the settings, and the private constructor turns them into the popup at build() time.
 * Changing a Builder afterwards does not reach an existing Tooltip. findViewById reaches views
 * inside the inflated layout, so callers can fill them before show(). An anchor must be set before
 * show(), which reads its width.
 */
package com.thread.TURBO.utils.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup with a custom layout shown next to an anchor view, optionally with an arrow pointing at
 * the anchor; built with Tooltip.Builder.
 */
public class Tooltip {

    /**
     * The arrow is a fixed 24-pixel square and is not scaled by screen density.
     */
    private static final int ARROW_SIZE_PX = 24;

    private final PopupWindow popupWindow;
    private final View contentView;
    private final View anchorView;
    private final int gravity;
    private final float offset;

    private Tooltip(Builder builder) {
        this.anchorView = builder.anchorView;
        this.gravity = builder.gravity;
        this.offset = builder.offset;

        // Centring the container horizontally puts the arrow over the middle of the content.
        LinearLayout container = new LinearLayout(builder.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        if (builder.arrowVisible) {
            View arrow = new View(builder.context);
            Path path = new Path();
            // The path runs bottom-left (0, 24), apex (12, 0), bottom-right (24, 24), giving a
            // triangle that points up toward the anchor.
            path.moveTo(0, ARROW_SIZE_PX);
            path.lineTo(ARROW_SIZE_PX / 2f, 0);
            path.lineTo(ARROW_SIZE_PX, ARROW_SIZE_PX);
            path.close();
            // The shape's standard size matches the view's 24 by 24 pixels, so the path is drawn
            // at a 1:1 scale.
            ShapeDrawable triangle = new ShapeDrawable(new PathShape(path, ARROW_SIZE_PX, ARROW_SIZE_PX));
            triangle.getPaint().setColor(Color.WHITE);
            arrow.setBackground(triangle);
            container.addView(arrow, new LinearLayout.LayoutParams(ARROW_SIZE_PX, ARROW_SIZE_PX));
        }
        // Inflating against the container without attaching applies the layout file's own layout
        // params before the view is added.
        View layout = LayoutInflater.from(builder.context).inflate(builder.layoutId, container, false);
        container.addView(layout);
        this.contentView = container;

        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.focusable);
        // With dismissOnTouch, both a touch outside the popup and a tap on its content close it.
        popupWindow.setOutsideTouchable(builder.dismissOnTouch);
        if (builder.dismissOnTouch) {
            container.setOnClickListener(v -> popupWindow.dismiss());
        }
        if (!builder.animated) {
            // An animation style of 0 turns off the window's show and hide animation.
            popupWindow.setAnimationStyle(0);
        }
        // An elevation of 8 gives the popup a shadow; 0 draws it flat.
        popupWindow.setElevation(builder.shadowVisible ? 8f : 0f);
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Shows the popup below the anchor, moved down by the offset and placed by the gravity
     * (Gravity.CENTER centres it on the anchor).
     */
    public void show() {
        // The popup has no size before it is shown, so the content is measured unconstrained to
        // get the width needed for centring.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOffset = 0;
        // Only horizontal centring moves the popup sideways, and Gravity.CENTER includes it. For
        // example, an anchor 200 px wide and content 300 px wide give an xOffset of -50. Other
        // gravities keep the popup's left edge at the anchor's left edge.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            xOffset = (anchorView.getWidth() - contentView.getMeasuredWidth()) / 2;
        }
        // The offset is truncated to whole pixels, so 10.7 becomes 10.
        int yOffset = (int) offset;
        popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
    }

    /**
     * Collects the anchor, layout and look of a Tooltip.
     */
    public static class Builder {
        private final Context context;
        private View anchorView;
        /**
         * By default the popup is centred on the anchor unless gravity() changes it.
         */
        private int gravity = Gravity.CENTER;
        private boolean arrowVisible;
        private boolean shadowVisible;
        private boolean dismissOnTouch;
        private boolean animated;
        private float offset;
        private int layoutId;
        private int textId;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorTo(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder arrowVisible(boolean arrowVisible) {
            this.arrowVisible = arrowVisible;
            return this;
        }

        public Builder shadowVisible(boolean shadowVisible) {
            this.shadowVisible = shadowVisible;
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder setOffset(float offset) {
            this.offset = offset;
            return this;
        }

        /**
         * The layout to show and the id of its text view.
         */
        public Builder setLayout(int layoutId, int textId) {
            this.layoutId = layoutId;
            this.textId = textId;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
