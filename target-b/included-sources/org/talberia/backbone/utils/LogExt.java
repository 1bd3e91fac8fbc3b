package org.talberia.backbone.utils;

import android.util.Log;

/**
 * Logging tagged with the calling class's simple name.
 */
public class LogExt
{
    private LogExt()
    {
    }

    public static void d(Class<?> clazz, String message)
    {
        Log.d(clazz.getSimpleName(), message);
    }

    public static void i(Class<?> clazz, String message)
    {
        Log.i(clazz.getSimpleName(), message);
    }
}
