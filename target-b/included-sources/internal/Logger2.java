package internal;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * Sydalio's log: printf-style messages to logcat under the tag "Sydalio", filtered by a level
 * (android.util.Log priorities, 2 verbose to 7 assert, where 7 prints nothing but errors that
 * printError lets through).
 */
public final class Logger2 {

    private static final String TAG = "Sydalio";

    private static int logLevel = Log.INFO;
    private static boolean printError = true;

    private Logger2() {
    }

    /**
     * Logcat needs no context; the call is kept for the SDK's start.
     */
    public static void setContext(Context context) {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Takes a level name (verbose, debug, info, warn, error, none) or its number; null or an
     * unknown value leaves the level as it is.
     */
    public static void setLogLevel(String level) {
        if (level == null) {
            return;
        }
        switch (level.trim().toLowerCase(Locale.US)) {
            case "verbose": logLevel = Log.VERBOSE; break;
            case "debug": logLevel = Log.DEBUG; break;
            case "info": logLevel = Log.INFO; break;
            case "warn": logLevel = Log.WARN; break;
            case "error": logLevel = Log.ERROR; break;
            case "none": logLevel = Log.ASSERT; break;
            default:
                try {
                    logLevel = Integer.parseInt(level.trim());
                } catch (NumberFormatException e) {
                    // unknown names keep the level
                }
        }
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static boolean isPrintErrorEnabled() {
        return printError;
    }

    public static void setPrintErrorEnabled(boolean enabled) {
        printError = enabled;
    }

    public static void verbose(String message, Object... args) {
        print(Log.VERBOSE, message, args);
    }

    public static void debug(String message, Object... args) {
        print(Log.DEBUG, message, args);
    }

    public static void info(String message, Object... args) {
        print(Log.INFO, message, args);
    }

    public static void log(String message, Object... args) {
        print(Log.INFO, message, args);
    }

    public static void warn(String message, Object... args) {
        print(Log.WARN, message, args);
    }

    public static void error(String message, Object... args) {
        if (printError || logLevel <= Log.ERROR) {
            Log.println(Log.ERROR, TAG, format(message, args));
        }
    }

    private static void print(int priority, String message, Object... args) {
        if (priority >= logLevel) {
            Log.println(priority, TAG, format(message, args));
        }
    }

    /**
     * Arguments the pattern does not use are appended, so a trailing exception still shows.
     */
    private static String format(String message, Object... args) {
        if (message == null) {
            message = "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(Locale.US, message, args);
        } catch (RuntimeException e) {
            return message + " " + Arrays.toString(args);
        }
    }
}
