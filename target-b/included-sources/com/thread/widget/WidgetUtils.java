package com.thread.widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class WidgetUtils {

    /**
     * StateListDrawable uses the first entry that matches, so order matters. A focused, disabled
     * view matches the 0.70 focused entry before the 0.40 disabled one.
     */
    static StateListDrawable buildButtonStates(Drawable drawable, int color) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused, android.R.attr.state_enabled}, drawable);
        states.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_focused}, tintDrawable(drawable, color, 0.70f));
        states.addState(new int[]{android.R.attr.state_pressed}, tintDrawable(drawable, color, 0.60F));
        states.addState(new int[]{-android.R.attr.state_enabled}, tintDrawable(drawable, color, 0.40f));

        return states;
    }

    /**
     * Darkens RGB by the given scale and keeps alpha. A scale outside 0..1 returns the colour
     * unchanged. For example, 0xFF808080 at 0.5 gives 0xFF404040.
     */
    private static int scaleColor(int color, float scale) {

        if (scale < 0 || scale > 1) {
            return color;
        }

        int alpha = Color.alpha(color);

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);


        int scaledR = Math.max((int) (r * scale), 0);
        int scaledG = Math.max((int) (g * scale), 0);
        int scaledB = Math.max((int) (b * scale), 0);

        return Color.argb(alpha, scaledR, scaledG, scaledB);
    }

    private static Drawable tintDrawable(Drawable drawable, int color, float scale) {

        color = scaleColor(color, scale);

        Drawable.ConstantState constantState = drawable.getConstantState();
        // Mutating the copy keeps the colour filter off the shared state of the source drawable.
        // The drawable must provide a constant state.
        drawable = constantState.newDrawable().mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Hours are shown only when non-zero and are not padded. Values below 1000 ms, including
     * negatives, give "00:00". For example, 3,725,000 ms is 3725 s, which gives "1:02:05".
     */
    static String formatDuration(int millis) {

        if (millis < 1000) {
            return "00:00";
        }

        int seconds = millis / 1000;

        int hour = seconds / (60 * 60);
        int min = (seconds / 60) % 60;
        seconds = seconds % 60;

        String str = "";

        if (hour > 0) {
            str += (hour + ":");
        }

        if (min < 10) {
            str += ("0" + min + ":");
        } else {
            str += (min + ":");
        }

        if (seconds < 10) {
            str += ("0" + seconds);
        } else {
            str += ("" + seconds);
        }
        return str;
    }
}
