package f2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import internal.MenuItemMetadata;
import internal.PluginModule;
import internal.ScreenshotData;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the Sydalio SDK knows of the app and the device: its preferences, device and language
 * values sent to the service, the activity on screen, and locale helpers. Filled by the
 * constructor, which SydalioManager calls once at init.
 */
public class AppStore {

    public static SharedPreferences preferences;

    /** The app's language (default locale), e.g. "de-AT". */
    public static String currentLanguage = "en";
    /** The device's language, short ("de") and long ("de-AT"), and its locale ("de_AT"). */
    public static String deviceLanguage = "en";
    public static String deviceLanguageLong = "en";
    public static String deviceLocale = "en";

    public static String deviceId = "";
    public static String deviceModel = Build.MODEL;
    public static String genuine = "true";
    public static String platform = "Android";
    public static String operatingSystem = "Android " + Build.VERSION.RELEASE;
    public static String bundleIdentifier = "";
    public static String bundleVersion = "";

    /** Language codes mapped to the codes the project uses, e.g. "zh-Hant" to "zh-TW". */
    public static final Map<String, String> languageMapping = new HashMap<>();

    public static final MenuItemMetadata.Registry metadata = new MenuItemMetadata.Registry();

    private static Context appContext;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public AppStore(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = appContext.getSharedPreferences("Sydalio", Context.MODE_PRIVATE);
        bundleIdentifier = appContext.getPackageName();
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(bundleIdentifier, 0);
            bundleVersion = info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            bundleVersion = "";
        }
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId != null ? androidId : "";
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        refreshLanguage();
    }

    /**
     * Remembers the activity last created or resumed, for dialogs, overlays and screenshots.
     */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static ContextWrapper getActivityWrapper() {
        return getCurrentActivity();
    }

    /** The activity on screen, else the application context. */
    public static Context getCurrentContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : appContext;
    }

    public static String getApplicationId() {
        return appContext != null ? appContext.getPackageName() : null;
    }

    /** The package name when that package holds an R class, else null. */
    public static String lookup(String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            Class.forName(packageName + ".R");
            return packageName;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Reads the app and device languages again, after a locale or language change. */
    public static void refreshLanguage() {
        currentLanguage = normalizeLanguage(Locale.getDefault().toLanguageTag());
        Locale device = getResourceLocale(Resources.getSystem());
        deviceLanguage = device.getLanguage();
        deviceLanguageLong = normalizeLanguage(device.toLanguageTag());
        deviceLocale = device.toString();
    }

    /** Recreates the activity on screen, so it shows strings of the new mode. */
    public static void onDraftModeChanged() {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.recreate();
                }
            });
        }
    }

    /** Android's "de_AT", "de-rAT" and "de-AT" all become "de-AT". */
    public static String normalizeLanguage(String language) {
        if (language == null) {
            return null;
        }
        return language.trim().replace('_', '-').replace("-r", "-");
    }

    public static Locale toLocale(String language) {
        return Locale.forLanguageTag(normalizeLanguage(language));
    }

    /** Short code, long code and script of an asset locale; the script is null when absent. */
    public static String[] splitLocale(String locale) {
        Locale parsed = toLocale(locale);
        String script = parsed.getScript();
        return new String[] {parsed.getLanguage(), normalizeLanguage(parsed.toLanguageTag()), script.isEmpty() ? null : script};
    }

    public static Locale getResourceLocale(Resources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }

    public static void setConfigurationLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
    }

    public static Context createContext(Context context, Configuration configuration) {
        return context.createConfigurationContext(configuration);
    }

    /** Applies the configuration to the resources and returns the wrapper's base context. */
    @SuppressWarnings("deprecation")
    public static Context updateConfiguration(ContextWrapper wrapper, Resources resources, Configuration configuration) {
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return wrapper.getBaseContext();
    }

    /** The app's own override of a string for a language; this build has none. */
    public static String getOverride(String language, String key, String baseLanguage) {
        return null;
    }

    /** Every string key of the app is collected; no include list is configured. */
    public static boolean isKeyIncluded(String key) {
        return true;
    }

    public static boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    public static boolean isRobolectric() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public static boolean isRunningUiTests() {
        return classExists("androidx.test.espresso.Espresso");
    }

    public static boolean isReactNative() {
        return classExists("com.facebook.react.ReactApplication");
    }

    public static boolean isFlutter() {
        return classExists("io.flutter.embedding.engine.FlutterEngine");
    }

    public static boolean hasCustomIntegration() {
        return false;
    }

    public static boolean isReinitAllowed() {
        return false;
    }

    /** Screenshots cover the activity's window only. */
    public static boolean isFullCapture() {
        return false;
    }

    /** The PIN dialog needs four fingers, the draft overlay a two-finger swipe. */
    public static boolean isSingleTouchMode() {
        return false;
    }

    public static boolean usesSimpleGesture() {
        return false;
    }

    public static boolean hasAllFilesAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    /** No module of this app was built with the Sydalio plugin. */
    public static List<PluginModule> getPluginModules() {
        return null;
    }

    public static boolean modulesUseSameVersion() {
        return true;
    }

    public static boolean sdkMatchesPluginVersion() {
        return true;
    }

    /** True when the class or one of its superclasses has this simple name. */
    public static boolean classMatches(Class<?> type, String simpleName) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if (current.getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    public static List<View> getRootViews() {
        List<View> views = new ArrayList<>();
        Activity activity = getCurrentActivity();
        if (activity != null && activity.getWindow() != null) {
            views.add(activity.getWindow().getDecorView());
        }
        return views;
    }

    /** Draws the views, the first one's size, into one PNG. */
    public static ScreenshotData takeScreenshot(List<View> views) {
        View first = views.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(first.getWidth(), 1), Math.max(first.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : views) {
            view.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ScreenshotData(out.toByteArray(), bitmap.getWidth(), bitmap.getHeight());
    }

    /** HMAC-SHA256 of the text under the key, in lower-case hex; "" without a key. */
    public static String computeHmac(String text, String key) {
        if (key == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
