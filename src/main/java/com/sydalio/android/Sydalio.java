package com.sydalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import f2.SydalioCallback;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app's localisation facade over SydalioManager. A string is the translation the Sydalio
 * database holds for the resource's name in the current language; without one it is the
 * caller's own Android resource.
 */
public final class Sydalio {

    private static final String VERSION = "1.0.0";

    public enum PluralRule {
        Zero,
        One,
        Two,
        Few,
        Many,
        Other
    }

    private Sydalio() {
    }

    private static SydalioManager manager() {
        return SydalioManager.getInstance();
    }

    private static boolean initialized() {
        return manager().isInitialized();
    }

    /** The stored translation of a string resource, or null. */
    private static String translation(int id) {
        Resources resources = SydalioManager.getResources(manager());
        if (resources == null || id == 0) {
            return null;
        }
        try {
            return manager().getStoredTranslation(resources.getResourceEntryName(id));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static String getSdkVersion() {
        return VERSION;
    }

    public static String getVersion() {
        return VERSION;
    }

    // region start and language

    /** Starts the SDK with the application context; returns once it is initialized. */
    public static void init(Context context) {
        manager().init(context);
    }

    /** Sets the app language (null resets it to the system's); false when it is not supported. */
    public static boolean setLanguage(String language) {
        return initialized() && manager().setLanguage(language);
    }

    /** Fetches the translations of the default groups and languages; the callback gets the result. */
    public static void update(SydalioCallback callback) {
        update(null, null, callback);
    }

    public static void update(List<String> groups, List<String> languages, SydalioCallback callback) {
        if (initialized()) {
            manager().syncMissingTranslations(groups, languages, callback);
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }

    /** Translates the texts of a language to key to text map in place and returns it. */
    public static HashMap<String, HashMap<String, String>> resolveTranslations(HashMap<String, HashMap<String, String>> translations) {
        return initialized() ? manager().resolveTranslations(translations, true) : translations;
    }

    /** After a configuration change, the stored language is applied again. */
    public static void applyStoredLanguage() {
        if (initialized()) {
            manager().applyStoredLanguage();
        }
    }

    /** Wraps an activity's base context so inflated views get their translations. */
    public static Context wrap(Context context) {
        return ViewPumpContextWrapper.wrap(context);
    }

    // endregion

    // region strings

    /** A string resource of a Context, Resources or Fragment. */
    public static String getString(Object context, int id) {
        String translation = translation(id);
        return translation != null ? translation : manager().getPlainStringFrom(context, id);
    }

    public static String getString(Object context, int id, Object... formatArgs) {
        String translation = translation(id);
        if (translation == null) {
            return manager().getStringFrom(context, id, formatArgs);
        }
        try {
            return String.format(Locale.getDefault(), translation, formatArgs);
        } catch (RuntimeException e) {
            return translation;
        }
    }

    /** A string array of a Resources, each item replaced by its stored translation when there is one. */
    public static String[] getStringArray(Object resources, int id) {
        String[] strings = manager().getStringArrayFrom(resources, id);
        Resources own = SydalioManager.getResources(manager());
        if (own == null) {
            return strings;
        }
        String key = own.getResourceEntryName(id);
        for (int index = 0; index < strings.length; index++) {
            String translation = manager().getStoredTranslation(key + "[" + index + "]");
            if (translation != null) {
                strings[index] = translation;
            }
        }
        return strings;
    }

    /** A string resource of the app, or the default when the SDK has no context yet. */
    public static String getString(int id, String defaultString) {
        String translation = translation(id);
        if (translation != null) {
            return translation;
        }
        Resources resources = SydalioManager.getResources(manager());
        try {
            return resources != null ? resources.getString(id) : defaultString;
        } catch (Resources.NotFoundException ex) {
            return defaultString;
        }
    }

    /**
     * The text of a key: its stored translation, else the app's string resource of that name,
     * else the default, else the key itself.
     */
    public static String getString(String key, String defaultString) {
        if (key == null) {
            return defaultString;
        }
        String translation = manager().getStoredTranslation(key);
        if (translation != null) {
            return translation;
        }
        Context context = SydalioManager.getContext(manager());
        if (context != null) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                return getString(context, id);
            }
        }
        return defaultString != null && !defaultString.isEmpty() ? defaultString : key;
    }

    // endregion

    // region views

    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    public static void setText(TextView view, CharSequence text, TextView.BufferType type) {
        view.setText(text, type);
    }

    public static void setText(TextView view, int id) {
        view.setText(getString(view.getContext(), id));
    }

    public static void setHint(View view, CharSequence hint) {
        SydalioManager.setHintText(view, hint);
    }

    public static void setHint(TextView view, int id) {
        view.setHint(getString(view.getContext(), id));
    }

    /** Sets an activity's title from a string resource id or a text. */
    public static void setTitle(Activity activity, Object title) {
        if (title instanceof Integer) {
            activity.setTitle(getString(activity, (Integer) title));
        } else if (title instanceof CharSequence) {
            activity.setTitle((CharSequence) title);
        }
    }

    /** Tags an action bar toolbar (AppCompat or framework) and titles the activity from its label. */
    public static void setupToolbar(Activity activity, Object toolbar) {
        if (initialized()) {
            manager().applyToolbarSetup(activity, toolbar);
        }
    }

    public static MenuInflater wrapMenuInflater(Context context, MenuInflater inflater) {
        return initialized() ? manager().wrapMenuInflater(context, inflater) : inflater;
    }

    public static void localizeMenu(Object inflater, int menuId, Menu menu) {
        if (initialized()) {
            manager().filterMenu(inflater, menuId, menu);
        }
    }

    public static void localizeWebView(WebView view) {
        if (initialized()) {
            manager().localizeWebView(view);
        }
    }

    /** Passes an activity's touches to the SDK's draft-mode gestures. */
    public static void dispatchTouchEvent(MotionEvent event, Activity activity) {
        if (initialized()) {
            manager().dispatchTouchEvent(event, activity);
        }
    }

    // endregion

    // region android.app.AlertDialog.Builder

    public static AlertDialog.Builder setMessage(AlertDialog.Builder builder, int id) {
        return builder.setMessage(getString(builder.getContext(), id));
    }

    public static AlertDialog.Builder setMessage(AlertDialog.Builder builder, CharSequence message) {
        return builder.setMessage(message);
    }

    public static AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder, int id, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(getString(builder.getContext(), id), listener);
    }

    public static AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(text, listener);
    }

    public static AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, int id, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(getString(builder.getContext(), id), listener);
    }

    public static AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(text, listener);
    }

    public static AlertDialog.Builder setTitle(AlertDialog.Builder builder, int id) {
        return builder.setTitle(getString(builder.getContext(), id));
    }

    public static AlertDialog.Builder setTitle(AlertDialog.Builder builder, CharSequence title) {
        return builder.setTitle(title);
    }

    // endregion

    // region androidx.appcompat.app.AlertDialog.Builder

    public static androidx.appcompat.app.AlertDialog.Builder setMessage(androidx.appcompat.app.AlertDialog.Builder builder, int id) {
        return builder.setMessage(getString(builder.getContext(), id));
    }

    public static androidx.appcompat.app.AlertDialog.Builder setMessage(androidx.appcompat.app.AlertDialog.Builder builder, CharSequence message) {
        return builder.setMessage(message);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setNegativeButton(androidx.appcompat.app.AlertDialog.Builder builder, int id, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(getString(builder.getContext(), id), listener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setNegativeButton(androidx.appcompat.app.AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(text, listener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setPositiveButton(androidx.appcompat.app.AlertDialog.Builder builder, int id, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(getString(builder.getContext(), id), listener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setPositiveButton(androidx.appcompat.app.AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(text, listener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setTitle(androidx.appcompat.app.AlertDialog.Builder builder, CharSequence title) {
        return builder.setTitle(title);
    }

    // endregion
}
