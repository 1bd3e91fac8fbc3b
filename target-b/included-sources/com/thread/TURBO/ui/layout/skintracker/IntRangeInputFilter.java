package com.thread.TURBO.ui.layout.skintracker;

import android.text.InputFilter;
import android.text.Spanned;

public class IntRangeInputFilter implements InputFilter {

    private int minValue;
    private int maxValue;

    /**
     * Both strings must parse as int, or NumberFormatException is thrown here.
     */
    public IntRangeInputFilter(String min, String max) {
        this.minValue = Integer.parseInt(min);
        this.maxValue = Integer.parseInt(max);
    }

    // this is only for positive values, for negative values it needs to be handled -/+ signs.

    private boolean isInRange(int a, int b, int c) {
        // Bounds may come in either order: (1, 10, 5) and (10, 1, 5) are both true.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        try {
            // Rebuilds the text as it would read after the edit. Example: max 10, text "1", typing
            // "5" gives 15, so "" is returned and the typed text is dropped. Returning null keeps
            // it.
            String replacement = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());

            int input = Integer.parseInt(replacement.substring(0, dstart) + source.toString() + replacement.substring(dstart, replacement.length()));
            if (isInRange(minValue, maxValue, input)) return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

}
