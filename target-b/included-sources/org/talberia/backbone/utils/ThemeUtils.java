package org.talberia.backbone.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours from the current theme.
 */
public class ThemeUtils
{
    private ThemeUtils()
    {
    }

    /**
     * The theme's colorAccent.
     */
    public static int getAccentColor(Context context)
    {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }
}
