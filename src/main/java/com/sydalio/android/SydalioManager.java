package com.sydalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import internal.InflationInterceptor;
import internal.JsonResponseReader;
import internal.Logger2;
import internal.MenuItemMetadata;
import internal.PluginModule;
import internal.PluralRules;
import internal.ResourceInterceptor;
import internal.ScreenshotData;
import internal.SydalioMenuInflater;
import internal.ViewInterceptor;
import internal.WebViewLocalizer;
import internal.WidgetInterceptor;

import f2.AppStore;
import f2.ResultCallback;
import f2.SydalioCallback;

import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.settings.file.SettingsFileState;

public class SydalioManager {

    public static final Boolean TRUE_VALUE = Boolean.TRUE;

    /**
     * Set by initSdk from AppStore.lookup on the application id, then on the package name.
     * fillMissingStrings uses it as the package that holds the R$string, R$plurals and R$array
     * classes, and scans nothing while it is null.
     */
    public String currentLanguage;
    /**
     * Set once by setContext, to the application context unless the given context already is an
     * Application; later calls do not replace it, so an Activity passed to init is never stored
     * here.
     */
    public Context context;
    /**
     * Resources used for every lookup here. setContext fills it on first use, and initContext
     * replaces it whenever a different context arrives, such as the locale-specific context that
     * setDeviceLocale builds.
     */
    public Resources resources;
    /**
     * Languages parsed from the SydalioUpdateLanguages meta-data entry; updateTranslations uses
     * them through getKeys when the caller passes none. Stays null until initSdk reaches its full
     * setup.
     */
    public List<String> keys;
    /**
     * Group names that updateTranslations requests when the caller passes none; initSdk seeds it
     * with "main" plus the SydalioUpdateGroups entries. Stays null until the full setup runs.
     */
    public List<String> missingKeys;
    /**
     * Readers see this instance, created with a null context, until initSdk replaces it with one
     * built on the stored context; its loaded flag then decides whether full setup runs.
     */
    public SydalioSettings database = new SydalioSettings(null);
    /**
     * Maps each PluralRule to the name used inside plural keys, e.g. One gives "key[one]". Null
     * until initSdk fills it, so formatPlural, collectOverrides and the plural scan in
     * fillMissingStrings need init to have run.
     */
    public HashMap<Sydalio.PluralRule, String> pluralForms = null;
    /**
     * The live draft flag read by isDraftMode. Written only through setActive(boolean), which also
     * removes the draft overlay when it turns false; the persisted flag read by isInDraftMode can
     * differ from it.
     */
    public boolean draftMode = false;
    /**
     * When true, getStringForKey, formatString, formatPlural and getStringArrayForKey return keys
     * instead of text, screenshot collection maps texts back to keys, and uploads are marked as ID
     * mode. Read elsewhere through getSkipTranslation.
     */
    public boolean draftMode2 = false;
    /**
     * Enables the extra debug logging in getStringForKey; initSdk sets it from the
     * SydalioTranslateWebViews meta-data entry.
     */
    public boolean draftMode3 = false;
    public boolean debugMode = false;

    /**
     * Static flag that the finally block of updateTranslations clears after its first finished
     * run, so the "initialized" info line is logged once per process. accessIsEnabled reads this
     * flag, not sdkEnabled.
     */
    public static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Master switch: when false, getString, formatString, getStringArray and getStoredTranslation
     * use plain resources or return null. Persisted under SydalioIsEnabled by setSdkEnabled and
     * aligned with that preference at the start of initSdk.
     */
    public boolean sdkEnabled = true;
    /**
     * Set by the static setActive helper, for example when collectStringsInView meets a Compose
     * host view; uploadScreen asks the server for OCR while it is true, unless draftMode2 is on.
     */
    public boolean active;
    /**
     * When true, init, updateTranslations and the issue request run on the handler thread through
     * executeAsync; init clears it under Robolectric so the same work runs inline on the caller's
     * thread.
     */
    public boolean filterEnabled = true;
    /**
     * Second condition of hasDraftAccess next to database.draftAccess; initSdk overrides it only
     * when the SydalioDraftModeEnabled meta-data entry exists.
     */
    public boolean draftModeEnabled = true;

    /**
     * True while the missing-translation countdown is pending. queueMissingTranslations returns
     * early while it is set, and MissingTranslationTimer.onFinish clears it through setTimerActive
     * once the send has been started.
     */
    public boolean busy = false;
    /**
     * Backing value of isFillMissingStringsPending. Starts true; the first 200 reply in
     * updateTranslations clears it and then runs fillMissingStrings, so the resource scan happens
     * once per process.
     */
    public static boolean cacheFlagDefault = true;
    /**
     * Set from the SydalioListenOnLayoutChange meta-data entry; Bundle.getBoolean gives false when
     * the entry is absent.
     */
    public boolean listenOnLayoutChange = false;
    /**
     * Holds the SydalioLogGetString meta-data flag, false when the entry is absent.
     */
    public boolean isUpdating = false;
    /**
     * Largest key size in UTF-8 bytes that storeMissingEntry accepts; longer keys are logged and
     * not cached.
     */
    public static int maxKeyBytes = 997;
    /**
     * Keys that equal their own text and exceed this many UTF-8 bytes are only reported with an
     * info log by storeMissingEntry.
     */
    public static int recommendedKeyBytes = 20;
    /**
     * Exposed through isCollectAll. initSdk forces it true for React Native or Flutter apps
     * without a custom integration, otherwise copies the SydalioSkipAllowStrings entry.
     */
    public boolean collectAll = false;

    /**
     * Prefix of every request URL built in this class. initSdk resets it to this default and then
     * overrides it from the SydalioHost meta-data entry when present.
     */
    public String baseUrl = "https://sdkapicdn.sydalio.com";
    /**
     * Holds the SydalioProxyHost meta-data value. When non-null, syncMissingTranslations sends to
     * this host first and repeats the request against baseUrl if it fails.
     */
    public String apiKey = null;

    /**
     * Handler on the main looper. postDelayed and runPostDelayed route toasts, dialogs, adapter
     * updates and main-thread captures through it from the handler thread and the executors.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Host suffixes that isAllowedHost accepts; initSdk rebuilds the list, so it is null before
     * the first init.
     */
    public List<String> allowedHosts;
    /**
     * Lazily created by the synchronized getInstance(); every caller of that method shares this
     * one manager, its caches and timers.
     */
    public static SydalioManager instance;

    /**
     * Ten-second timer created in initSdk; queueMissingTranslations restarts it and its onFinish
     * sends translationCache.
     */
    public MissingTranslationTimer missingTimer;
    /**
     * Five-second PinDialogTimer created in initSdk; dispatchTouchEvent starts it when the
     * required pointer count is down and stops it on any pointer up.
     */
    public PinDialogTimer mauTimer;

    /**
     * Replaced by a new AppStore on every initSdk run; the rest of this class works through
     * AppStore's static members.
     */
    public AppStore appStore;
    /**
     * Static flag; initSdk overrides it only when the SydalioInitialUpdate meta-data entry exists,
     * otherwise the current value is kept.
     */
    public static boolean initialUpdate = true;

    /**
     * Writes the active field, not draftMode, and hands back the value passed in.
     */
    public static boolean setActive(SydalioManager sydalioManager, boolean active) {
        sydalioManager.active = active;
        return active;
    }

    /**
     * Writes busy; MissingTranslationTimer.onFinish calls it with false so the next
     * queueMissingTranslations call can start the timer again.
     */
    public static boolean setTimerActive(SydalioManager sydalioManager, boolean active) {
        sydalioManager.busy = active;
        return active;
    }

    public static boolean setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        return isEnabled;
    }
    /**
     * The runnable locks itself, so the notifyAll in its finally block wakes the thread that
     * init() has waiting on this same object. Because the flag and the notify sit in finally, a
     * waiting caller is released whether initSdk succeeded, returned early or threw.
     */
    public final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            /* Lock execution of this block */
            synchronized (getInitRunnable(SydalioManager.this)) {
                // Exceptions are logged and swallowed here; init() learns the outcome only through
                // isInitialized().
                try {
                    SydalioManager.initialize(SydalioManager.this, getContext(SydalioManager.this));
                } catch (Exception e) {
                    Logger2.error("Error 172 - Sydalio initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage());
                } finally {
                    // Set before notifyAll so init's wait loop can end even when initSdk returned
                    // early or threw and never set initDone.
                    initAttemptFinished = true;
                    notifyAll(); /* Notify to resume waiting thread */
                }
            }
        }
    };

    public static void initialize(SydalioManager sydalioManager, Context context) {
        sydalioManager.initSdk(context);
    }

    /**
     * Hands back the SydalioSettings database of the given manager; the other static helpers reach
     * private members the same way.
     */
    public static SydalioSettings getInstance(SydalioManager sydalioManager) {
        return sydalioManager.database;
    }

    /**
     * The argument is checked as a key: true when the base language holds an entry for it, even an
     * empty one, as isBaseLanguageKey and hasTranslation decide.
     */
    public static boolean callCheckTranslation(SydalioManager sydalioManager, String language) {
        return sydalioManager.isBaseLanguageKey(language);
    }

    /**
     * Language code to key-to-value map of strings the database lacks, waiting to be sent as
     * missingEntries. Every reader and writer in this class locks on this map;
     * MissingTranslationTimer copies it under the lock and removes only the copied keys after a
     * successful send.
     */
    public final HashMap<String, HashMap<String, String>> translationCache = new HashMap<>();

    /**
     * Created lazily by executeAsync and reused, so every task posted through it runs one at a
     * time on the same "Sydalio" thread.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;

    /**
     * Volatile because init() polls it on the calling thread while initSdk writes it on the
     * handler thread. Set only as the last step of initSdk and cleared by setSdkEnabled.
     */
    public volatile boolean initDone = false;
    /**
     * Cleared by init() before each attempt and set by initRunnable when the attempt ends, so
     * init's wait loop can tell a finished failure from a run still in progress.
     */
    private volatile boolean initAttemptFinished = false;

    public static final String[] TAG_PREFIXES = {"applnga:", "aplnga:"};

    /**
     * Contract used by dispatchTouchEvent: onGesture receives every touch event, then consumeSwipe
     * reports whether a gesture has completed; a true answer runs the gestureCallbacks entry with
     * the same index.
     */
    public interface GestureListener {
        boolean consumeSwipe();
        void onGesture(MotionEvent motionEvent);
    }

    /**
     * gestureListeners and gestureCallbacks are parallel lists that dispatchTouchEvent pairs by
     * index, so entries must be added to both together, as initSdk does with one detector and one
     * toggle callback per run.
     */
    public List<GestureListener> gestureListeners = new ArrayList<>();
    public List<ResultCallback<Object>> gestureCallbacks = new ArrayList<>();

    /**
     * Detaches the draft overlay and clears contentRoot even when removal fails, so toggleOverlay
     * treats the overlay as closed afterwards. Does nothing but log when no overlay is set.
     */
    private void removeOverlay() {
        if (contentRoot == null) {
            Logger2.debug("Overlay is not active! Can't remove!");
            return;
        }
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.removeView(contentRoot);
            } else {
                // A missing window manager is routed into the same catch, so both failures produce
                // the same debug log.
                throw new Exception();
            }
        } catch (Exception e) {
            Logger2.debug("Error removing overlay : %s", e);
        }
        contentRoot = null;

        Logger2.debug("Removed Overlay!");
    }

    /**
     * Same teardown for the issue-creation overlay held in rootView; the Cancel and Confirm
     * buttons of that overlay reach it through callResetState.
     */
    private void removeIssueOverlay() {
        if (rootView == null) {
            Logger2.debug("Overlay is not active! Can't remove!");
            return;
        }
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.removeView(rootView);
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            Logger2.debug("Error removing overlay : %s", e);
        }
        rootView = null;

        Logger2.debug("Removed Overlay!");
    }

    /**
     * One-shot ten-second countdown (built in initSdk) whose onFinish flushes translationCache
     * through syncMissingTranslations. The tick interval is one second, but onTick does nothing,
     * so only the finish matters.
     */
    public class MissingTranslationTimer extends CountDownTimer {

        public SydalioManager sydalioManager;

        public MissingTranslationTimer(long millisInFuture, SydalioManager sydalioManager) {
            super(millisInFuture, 1000);
            this.sydalioManager = sydalioManager;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            int count;
            // The cache is copied under the lock so that keys stored while the request is in
            // flight are not removed by the success callback; e.g. a key added for "de" after the
            // copy stays in the cache and goes with the next run.
            final HashMap<String, HashMap<String, String>> sent = new HashMap<>();
            synchronized (getTranslationCache(sydalioManager)) {
                count = getTranslationCache(sydalioManager).size();
                for (Map.Entry<String, HashMap<String, String>> e : getTranslationCache(sydalioManager).entrySet()) {
                    sent.put(e.getKey(), new HashMap<>(e.getValue()));
                }
            }

            // With an empty cache no request is made and only busy is cleared.
            if (count > 0) {
                Logger2.verbose("Send missing Translations.");
                // Null groups and languages make updateTranslations fall back to missingKeys and
                // keys; the cache itself travels in the request body as missingEntries.
                sydalioManager.syncMissingTranslations(null, null, new SydalioCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        // The entries pending at send time are removed only after a successful
                        // sync; on failure the entries stay for the next timer run.
                        if (success) {
                            synchronized (getTranslationCache(sydalioManager)) {
                                Logger2.info("Updated missing Translations.");
                                for (Map.Entry<String, HashMap<String, String>> e : sent.entrySet()) {
                                    HashMap<String, String> map = getTranslationCache(sydalioManager).get(e.getKey());
                                    if (map != null) {
                                        // Keys are matched by name only, so a key re-added with
                                        // another value after the copy is removed as well.
                                        map.keySet().removeAll(e.getValue().keySet());
                                        if (map.isEmpty()) {
                                            getTranslationCache(sydalioManager).remove(e.getKey());
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
            // busy is cleared as soon as the send has been started, not when it completes, so a
            // store during the request can schedule the next run.
            setTimerActive(sydalioManager, false);
        }
    }

    /**
     * Shows a dialog telling the user the settings file could not be used. With no context it
     * retries through runInitialize on the main handler with invocation + 1 after 2 ms while
     * invocation is at most 3; e.g. starting at 1 it tries with 1, 2, 3 and 4 and then gives up.
     */
    private void showNotInitializedError(Context context, int invocation) {
        Logger2.debug("showNotInitializedError called, count: " + invocation);
        if (context == null) {
            Logger2.error("Failed to show error dialog! count: " + invocation);
            if (invocation <= 3) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runInitialize(SydalioManager.this, AppStore.getCurrentContext(), invocation + 1);
                    }
                }, 2);
            }
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // A NO_MEMORY_LEFT settings state gives a cancelable dialog with an OK button; any other
        // state gives a dialog that cannot be cancelled and has no buttons.
        if (SettingsFileState.status == SettingsFileState.Status.NO_MEMORY_LEFT) {
            alertDialog.setCancelable(true);
            alertDialog.setMessage(resources.getString(R.string.ID_SYDALIO_SETTINGS_FILE_MEMORY_ERROR));
            alertDialog.setTitle(resources.getString(R.string.ID_SYDALIO_TITLE_NOT_ENOUGH_SPACE));
            alertDialog.setPositiveButton("OK", null);
        } else {
            alertDialog.setCancelable(false);
            alertDialog.setMessage(resources.getString(R.string.ID_SYDALIO_SETTINGS_FILE_OUTDATED));
            alertDialog.setTitle(resources.getString(R.string.ID_SYDALIO_TITLE_ERROR));
        }
        alertDialog.show();
    }

    /**
     * Root of the draft overlay window; showOverlay, toggleOverlay and removeOverlay use its
     * non-null state as "overlay open".
     */
    public ViewGroup contentRoot = null;
    /**
     * Root of the issue-creation overlay; addIssueOverlay and removeIssueOverlay use it the same
     * way.
     */
    public ViewGroup rootView = null;

    /**
     * True only when the database knows the language and lookupString, without local fallback,
     * returns a non-empty value; fillMissingStrings uses it to avoid queueing keys already
     * translated.
     */
    private boolean hasNonEmptyTranslation(String key, String langCode) {
        if (database.hasLanguage(langCode)) {
            String translation = lookupString(key, -1, langCode, false);
            if (translation != null && !translation.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Like hasNonEmptyTranslation, but an empty stored value also counts as present;
     * isBaseLanguageKey builds on it.
     */
    private boolean hasTranslation(String key, String langCode) {
        return database.hasLanguage(langCode) && (lookupString(key, -1, langCode, false) != null);
    }

    /**
     * True when saveLastMauTime never stored a timestamp (the -1 default) or when the stored time
     * falls in another calendar month or year than now; e.g. month 4 of one year against month 4
     * of the next year differs in year and gives true. Reached through runTryRefresh.
     */
    private boolean shouldSendMau() {
        long lastMau = AppStore.preferences.getLong("SydalioLastMAU", -1);
        if (lastMau < 0) {
            //never sent the first time
            return true;
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(System.currentTimeMillis());
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(lastMau);
        boolean send = !(first.get(Calendar.MONTH) == second.get(Calendar.MONTH) && first.get(Calendar.YEAR) == second.get(Calendar.YEAR));
        Logger2.debug("should send Mau now month: %s last month: %s , result : %s", second.get(Calendar.MONTH), first.get(Calendar.MONTH), send);
        return send;
    }

    /**
     * Synchronized on the manager and run in a fixed order: ViewPump chain, enabled state, hosts,
     * timers, plural names, log level, settings database, then manifest options only when settings
     * loaded and the SDK is enabled. initDone is set only after every step ran without throwing,
     * so a later call returns early unless AppStore.isReinitAllowed() allows another run.
     */
    private synchronized void initSdk(Context context) {
        Logger2.verbose("Sydalio _init");
        if (initDone && !AppStore.isReinitAllowed()) {
            Logger2.warn("Sydalio.init called twice.");
            return;
        }

        appStore = new AppStore(context);

        // Interceptors already registered with ViewPump are captured before it is rebuilt and
        // re-added after Sydalio's four, so ViewPump.init does not drop them and Sydalio's
        // interceptors come first in the chain.
        List<Interceptor> customInterceptors = ViewPump.get().interceptors();

        ViewPump.Builder viewPumpBuilder = ViewPump.builder();

        viewPumpBuilder
                .addInterceptor(new InflationInterceptor())
                .addInterceptor(new ViewInterceptor())
                .addInterceptor(new WidgetInterceptor())
                .addInterceptor(new ResourceInterceptor());

        for (int i = 0; i < customInterceptors.size(); i++) {
            viewPumpBuilder.addInterceptor(customInterceptors.get(i));
        }

        ViewPump.init(viewPumpBuilder.build());

        // Toggles through setSdkEnabled when sdkEnabled differs from isSydalioEnabled(), so both agree
        // before any settings are read.
        if(sdkEnabled != isSydalioEnabled()){
            // setSdkEnabled also clears initDone and sets the log level to INFO or ASSERT; the
            // SydalioLogLevel read below can set the level again.
            setSdkEnabled((!sdkEnabled));
        }

        Logger2.info("Version: %s", Sydalio.getVersion());

        allowedHosts = new ArrayList<>();

        allowedHosts.add("allowed-host.example");
        allowedHosts.add("dev-host.example");

        // Both timers are rebuilt on every run, replacing any earlier instances and their pending
        // countdowns.
        missingTimer = new MissingTranslationTimer(10 * 1000, this);
        mauTimer = new PinDialogTimer(5 * 1000, this);

        pluralForms = new HashMap<>();
        pluralForms.put(Sydalio.PluralRule.Zero, "zero");
        pluralForms.put(Sydalio.PluralRule.One, "one");
        pluralForms.put(Sydalio.PluralRule.Two, "two");
        pluralForms.put(Sydalio.PluralRule.Few, "few");
        pluralForms.put(Sydalio.PluralRule.Many, "many");
        pluralForms.put(Sydalio.PluralRule.Other, "other");

        // Debuggable builds turn on WebView remote debugging; the call is posted to mainHandler so
        // it runs on the main thread instead of the init thread.
        if (this.context != null && ((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }, 0);
        }

        // Reads SydalioLogLevel from application meta-data; when the bundle exists but the entry
        // does not, null is passed to Logger2.setLogLevel, and any exception leaves the level as
        // it was.
        try {
            PackageManager pm = this.context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle savedInstanceState = info.metaData;
            if (savedInstanceState != null) {
                String setting = savedInstanceState.getString("SydalioLogLevel");
                if (setting != null) {
                    Logger2.info("Sydalio Setting found: %s value: %s", "SydalioLogLevel", setting);
                }
                Logger2.setLogLevel(setting);
            }
        } catch (Exception ex) {
            Logger2.debug("Error getting loglevel. %s", ex.getMessage());
        }
        Logger2.debug("LogLevel: %d", Logger2.getLogLevel());

        // Replaces the placeholder database with one built on the stored context; its loaded flag
        // decides below whether full setup runs.
        database = new SydalioSettings(this.context);

        // Check for Key
        getTranslation("Sydalio_DBTest_1337", null);

        if (AppStore.getPluginModules() != null) {
            for (PluginModule module : AppStore.getPluginModules()) {
                Logger2.info("Plugin version: %s Module: '%s'", module.version, module.name);
            }
        }

        if (!AppStore.modulesUseSameVersion() || !AppStore.sdkMatchesPluginVersion()) {
            if (AppStore.getPluginModules() != null) {
                Logger2.warn("All Modules should use the same Sydalio plugin version!");
            }
            Logger2.warn("Sydalio SDK version and Sydalio plugin version should be equal!");
        }

        // Full setup runs only when settings loaded and sdkEnabled is true. Missing settings
        // schedule the error dialog; loaded settings with sdkEnabled false skip both, while the
        // gesture hooks below are registered in every case.
        boolean hasSettings = database.loaded;
        if (hasSettings && sdkEnabled) {
            // Restores draft mode from the persisted isInDraftMode preference; setActive only acts
            // on a change.
            setActive(isInDraftMode());
            missingKeys = new ArrayList<>();
            // missingKeys starts with "main"; SydalioUpdateGroups entries are trimmed and added
            // once each, e.g. "main, ui ,ui" leaves ["main", "ui"].
            missingKeys.add("main");
            keys = new ArrayList<>();

            // Looked up by application id first and by package name only when that yields null;
            // fillMissingStrings stops early while it stays null.
            this.currentLanguage = AppStore.lookup(AppStore.getApplicationId());
            if (this.currentLanguage == null) {
                this.currentLanguage = AppStore.lookup(context.getApplicationContext().getPackageName());
            }

            if (!isDraftMode() && !AppStore.isDebuggerConnected()) {
                Logger2.info("Strings will NOT be uploaded. Neither the debugger is connected nor the app is in draft mode!");
            }
            Logger2.verbose("App is in debug mode: %s", AppStore.isDebuggerConnected());
            Logger2.verbose("App is in showIdMode: %s", draftMode2);
            Logger2.verbose("App is in draftMode: %s", draftMode);

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                if (savedInstanceState != null) {
                    String groupsFromManifest = savedInstanceState.getString("SydalioUpdateGroups");
                    if (groupsFromManifest != null && groupsFromManifest.length() > 0) {
                        String[] groupList = groupsFromManifest.split(",");
                        for (String group : groupList) {
                            group = group.trim();
                            if (!missingKeys.contains(group)) {
                                missingKeys.add(group);
                            }
                        }
                        Logger2.info("Sydalio Setting found: %s value: %s", "SydalioUpdateGroups", groupsFromManifest);
                    }
                }
            } catch (Exception ex) {
                Logger2.debug("Error trying to read SydalioUpdateGroups. %s", ex.getMessage());
            }

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                if (savedInstanceState != null) {
                    String languageFromManifest = savedInstanceState.getString("SydalioUpdateLanguages");
                    if (languageFromManifest != null && languageFromManifest.length() > 0) {
                        // Same parsing for SydalioUpdateLanguages into keys, which starts empty;
                        // e.g. "de, fr ,de" gives ["de", "fr"].
                        String[] languageList = languageFromManifest.split(",");
                        for (String language : languageList) {
                            language = language.trim();
                            if (!keys.contains(language)) {
                                keys.add(language);
                            }
                        }
                        Logger2.info("Sydalio Setting found: %s value: %s", "SydalioUpdateLanguages", languageFromManifest);
                    }
                }
            } catch (Exception ex) {
                Logger2.debug("Error trying to read SydalioUpdateLanguages. %s", ex.getMessage());
            }

            // Runs after the database is loaded because applyStoredLanguage switches the locale
            // only for a language database.hasLanguage accepts.
            applyStoredLanguage();
            // Reset to the default host before reading SydalioHost, so a re-run without that
            // entry does not keep an earlier host; a failed read also falls back to the default.
            this.baseUrl = "https://sdkapicdn.sydalio.com";

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                if (savedInstanceState != null) {
                    String host = savedInstanceState.getString("SydalioHost");
                    if (host != null) {
                        Logger2.info("Sydalio Setting found: %s value: %s", "SydalioHost", host);
                        this.baseUrl = host;
                    }
                }
            } catch (Exception ex) {
                //Don't show any warning on this one.
                this.baseUrl = "https://sdkapicdn.sydalio.com";
            }

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                if (savedInstanceState != null) {
                    // The SydalioProxyHost value is stored in apiKey; a failed read leaves apiKey
                    // null.
                    String host = savedInstanceState.getString("SydalioProxyHost");
                    if (host != null) {
                        Logger2.info("Sydalio Setting found: %s value: %s", "SydalioProxyHost", host);
                        this.apiKey = host;
                    }
                }
            } catch (Exception ex) {
                //Don't show any warning on this one.
                this.apiKey = null;
            }

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                if (savedInstanceState != null) {
                    // Bundle.getBoolean gives false for a missing key, so an absent
                    // SydalioTranslateWebViews entry sets draftMode3 to false; the next three
                    // flag reads behave the same way.
                    Boolean coverage = savedInstanceState.getBoolean("SydalioTranslateWebViews");
                    if (coverage != draftMode3) {
                        draftMode3 = coverage;
                        Logger2.info("Sydalio Setting found: %s value: %s", "SydalioTranslateWebViews", coverage);
                    }
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            }

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                if (savedInstanceState != null) {
                    Boolean coverage = savedInstanceState.getBoolean("SydalioListenOnLayoutChange");
                    if (coverage != listenOnLayoutChange) {
                        listenOnLayoutChange = coverage;
                        Logger2.info("Sydalio Setting found: %s value: %s", "SydalioListenOnLayoutChange", coverage);
                    }
                }
            } catch (Exception ex) {
            }

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                if (savedInstanceState != null) {
                    Boolean coverage = savedInstanceState.getBoolean("SydalioLogGetString");
                    if (coverage != isUpdating) {
                        isUpdating = coverage;
                        Logger2.info("Sydalio Setting found: %s value: %s", "SydalioLogGetString", coverage);
                    }
                }
            } catch (Exception ex) {
            }

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                if (savedInstanceState != null) {
                    Boolean logError = savedInstanceState.getBoolean("SydalioLogPrintError");
                    if (logError != Logger2.isPrintErrorEnabled()) {
                        Logger2.info("Sydalio Setting found: %s value: %s", "SydalioLogPrintError", logError);
                        Logger2.setPrintErrorEnabled(logError);
                    }
                }
            } catch (Exception ex) {
            }

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                // Unlike the flag reads above, this one checks containsKey first, so a manifest
                // without SydalioInitialUpdate keeps the current static value instead of forcing
                // it to false.
                if (savedInstanceState != null && savedInstanceState.containsKey("SydalioInitialUpdate")) {
                    Boolean dbTest = info.metaData.getBoolean("SydalioInitialUpdate");
                    Logger2.info("Sydalio Setting found: %s value: %s", "SydalioInitialUpdate", dbTest);
                    initialUpdate = dbTest;
                }
            } catch (Exception ex) {
            }

            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle savedInstanceState = info.metaData;
                // Guarded by containsKey like SydalioInitialUpdate, so draftModeEnabled keeps its
                // value when the entry is absent.
                if (savedInstanceState != null && savedInstanceState.containsKey("SydalioDraftModeEnabled")) {
                    Boolean dbTest = info.metaData.getBoolean("SydalioDraftModeEnabled");
                    Logger2.info("Sydalio Setting found: %s value: %s", "SydalioDraftModeEnabled", dbTest);
                    draftModeEnabled = dbTest;
                }
            } catch (Exception ex) {
            }

            // React Native or Flutter apps without a custom integration always get collectAll set
            // to true, and SydalioSkipAllowStrings is not read for them.
            if (!AppStore.hasCustomIntegration() && (AppStore.isReactNative() || AppStore.isFlutter())) {
                collectAll = true;
                Logger2.info("Skipping allow strings because vanilla React Native or Flutter app");
            } else {
                try {
                    PackageManager pm = this.context.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle savedInstanceState = info.metaData;
                    if (savedInstanceState != null) {
                        Boolean skipAllowStrings = savedInstanceState.getBoolean("SydalioSkipAllowStrings");
                        if (skipAllowStrings != collectAll) {
                            collectAll = skipAllowStrings;
                            Logger2.info("Sydalio Setting found: %s value: %s", "SydalioSkipAllowStrings", skipAllowStrings);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            Logger2.verbose("Current Language: %s", AppStore.currentLanguage);
        } else if (!hasSettings) {
            // With no settings loaded, the error dialog is scheduled on the main thread through
            // initializeLater, using the context AppStore currently reports.
            initializeLater(AppStore.getCurrentContext());
        }

        // The swipe detector needs one finger when AppStore reports simple gestures and two
        // otherwise; its paired callback below toggles the draft overlay.
        if (AppStore.usesSimpleGesture()) {
            gestureListeners.add(new SwipeGestureDetector(1));
        } else {
            gestureListeners.add(new SwipeGestureDetector(2));
        }

        // Paired by index with the detector just added; dispatchTouchEvent runs it when that
        // detector's consumeSwipe returns true.
        gestureCallbacks.add(new ResultCallback<Object>() {
            @Override
            public void onResult(Object replacedText) {
                Logger2.debug("Executing gesture callback - toggleOverlay");
                callToggleOverlay(SydalioManager.this);
            }
        });

        Logger2.verbose("_init done");
        // Set last, so isInitialized and init's wait loop report success only after every step
        // above completed.
        initDone = true;
    }

    /**
     * Returns true when it asked showOverlay to open the overlay and false when it removed it;
     * showOverlay can still decline, e.g. outside draft mode, while this reports true.
     */
    private boolean toggleOverlay() {

        if (contentRoot != null) {
            removeOverlay();
            return false;
        } else {
            showOverlay();
            return true;
        }
    }

    /**
     * Depth-first, pre-order walk: the callback sees each view before its children, and children
     * in index order; recursion depth equals the depth of the view tree.
     */
    private void walkViews(View view, boolean shouldCollect, ResultCallback<View> callback) {
        callback.onResult(view);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                walkViews(child, shouldCollect, callback);
            }
        }
    }

    /**
     * Opens the issue form as its own overlay window at the top of the screen. Confirm sends the
     * title and description to the issue endpoint and then closes the form, Cancel only closes it,
     * both through callResetState. A second call while rootView is set only logs.
     */
    private void addIssueOverlay() {
        if (rootView != null) {
            Logger2.debug("Create Issue Overlay is already active! Can't add!");
            return;
        }

        int layoutParamsType = 0;
        // Below API 26 the window type comes from getWindowType; from API 26 on
        // TYPE_APPLICATION_OVERLAY is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParamsType = getWindowType();
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        final Context appContext = this.context.getApplicationContext();

        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = (ViewGroup) inflater.inflate(R.layout.sydalio_issue_creation_overlay, null);

        final WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        final EditText titleEditText = (EditText) rootView.findViewById(R.id.sydalio_edit_text_title);
        final EditText descriptionEditText = (EditText) rootView.findViewById(R.id.sydalio_edit_text_description);

        Button cancelButton = (Button) rootView.findViewById(R.id.sydalio_button_cancel_issue);
        Button confirmButton = (Button) rootView.findViewById(R.id.sydalio_button_confirm_issue);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callResetState(SydalioManager.this);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = titleEditText.getText().toString();
                final String desc = descriptionEditText.getText().toString();

                // When filterEnabled is true the request runs on the handler thread, so the form
                // closes before the server answers.
                createJiraIssue(title, desc);

                callResetState(SydalioManager.this);
            }
        });

        try {
            if (wm != null) {
                wm.addView(rootView, params);
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            Logger2.debug("Error adding issue overlay : %s", e);
        }
    }

    /**
     * Stores context and resources only while they are still null, so the first non-null context
     * wins. A null argument is logged and ignored; a non-Application context is replaced by its
     * application context before being stored.
     */
    private void setContext(Context context) {
        if (context == null) {
            Logger2.debug("The given context was null.");
            return;
        }
        if (this.context == null) {
            this.context = !(context instanceof Application) ? context.getApplicationContext() : context;
            Logger2.debug("Context set.");
        }
        if (resources == null) {
            resources = this.context.getResources();
            Logger2.debug("Resources set.");
        }
    }

    /**
     * TextViews get setHint directly; other views are tried through a reflective
     * setHint(CharSequence), and any failure is only logged.
     */
    public static void setHintText(View view, CharSequence warning) {
        if (view instanceof TextView) {
            ((TextView)view).setHint(warning);
        } else {
            //compatibility, but slow.
            try {
                Method txtSetHintMethod = view.getClass().getMethod("setHint", CharSequence.class);
                txtSetHintMethod.invoke(view, warning);
            } catch (Exception ex) {
                Logger2.error("Sydalio: SetHint error (1). Contact support and/or use @NoSydalio for your class");
            }
        }
    }

    /**
     * Normalizes the requested languages, appends the database, current and device languages when
     * absent, then adds zh-Hant for zh-Hant-HK and the base code of each regional code. Outside
     * draft mode only languages the database has are returned; in draft mode the full list is.
     * E.g. requested ["de-AT"], database "en", current "de-AT", device "fr" gives ["de-AT", "en",
     * "fr", "de"] before filtering.
     */
    private List<String> buildValidLangKeyList(List<String> languageList) {
        ArrayList<String> langKeysList = new ArrayList<String>();
        if (languageList != null && languageList.size() > 0) {
            for (String langKey : languageList) {
                String langKeyReplace = AppStore.normalizeLanguage(langKey);
                langKeysList.add(langKeyReplace);
            }
        }

        if (!langKeysList.contains(database.language)) {
            langKeysList.add(database.language);
        }
        if (!langKeysList.contains(AppStore.currentLanguage)) {
            langKeysList.add(AppStore.currentLanguage);
        }
        if (!langKeysList.contains(AppStore.deviceLanguage)) {
            langKeysList.add(AppStore.deviceLanguage);
        }

        ArrayList<String> addKeys = new ArrayList();
        for (String langKey : langKeysList) {
            // "zh-Hant-HK" also needs its mapped "zh-Hant" entry
            if (langKey.equals("zh-Hant-HK")) {
                String val = "zh-Hant";
                // zh-Hant is replaced by its entry in AppStore.languageMapping when one exists.
                if (AppStore.languageMapping.containsKey(val)) {
                    val = AppStore.languageMapping.get(val);
                }
                if (!addKeys.contains(val)) {
                    addKeys.add(val);
                }
            }

            // add the base language of region-specific codes
            int index = langKey.indexOf("-");
            if (index > 0) {
                String shortKey = langKey.substring(0, index);
                // A base code is added once even when several regional codes share it, e.g. de-AT
                // and de-CH together add a single de.
                if (!langKeysList.contains(shortKey) && !addKeys.contains(shortKey)) {
                    addKeys.add(shortKey);
                }
            }
        }

        // Derived codes go after the others, so the order is requested, database, current, device,
        // then derived.
        langKeysList.addAll(addKeys);
        if (!isDraftMode()) {
            ArrayList<String> local = new ArrayList<String>();
            for (String key : langKeysList) {
                if (database.hasLanguage(key)) {
                    local.add(key);
                }
            }
            return local;
        }
        return langKeysList;
    }

    /**
     * A repeated call with the current value does nothing, so the overlay is removed only on a
     * change from true to false.
     */
    private void setActive(boolean value) {
        if (draftMode == value)
            return;
        draftMode = value;
        if (!value) {
            removeOverlay();
        }
    }

    /**
     * Suffix match on the host, so a subdomain passes when its parent domain is listed, e.g. host
     * "sdkapicdn.sydalio.com" matches the entry "sydalio.com". allowedHosts must be non-null
     * before this is called.
     */
    private boolean isAllowedHost(String urlString) {
        String host = "";
        try {
            URL url = new URL(urlString);
            host = url.getHost();
        } catch (MalformedURLException e) {
            // A malformed URL leaves host empty, and an empty host only ends with an empty
            // allowedHosts entry.
            Logger2.error("Error 163 - Could not build url from host: %s", urlString, e);
        }
        for (String allowedHost : allowedHosts) {
            if (host.endsWith(allowedHost))
                return true;
        }

        return false;
    }

    /**
     * Opens the draft menu as a system overlay window; it needs no open overlay, draft mode and
     * the draw-over-apps permission. The menu offers screen capture under a tag picked from the
     * server list or typed in, issue creation and exit; the tag list loads in the background and
     * is put into the spinner on the main thread.
     */
    private void showOverlay() {
        if (contentRoot != null) {
            Logger2.debug("Overlay is already active! Can't add!");
            return;
        }

        if (!isDraftMode()) {
            Logger2.debug("Overlay will only be added in draftmode!");
            return;
        }

        int currentApiVersion = Build.VERSION.SDK_INT;

        // Without the permission the settings screen is opened from the current activity and the
        // method returns, so the overlay must be toggled again after the user grants it.
        if (!Settings.canDrawOverlays(context)) {
            Logger2.error("Could not create draft menu overlay. You need to manually activate the settings permission: 'ACTION_MANAGE_OVERLAY_PERMISSION'.");

            Activity activity_ = AppStore.getCurrentActivity();
            if (activity_ != null) {
                activity_.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            }
            return;
        }

        final Context context_ = context.getApplicationContext();

        if (context_ == null) {
            Logger2.error("Could not retrieve appropriate context. Not showing draftmenu!");
        } else {
            LayoutInflater inflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentRoot = (ViewGroup) inflater.inflate(R.layout.sydalio_overlay, null);

            WindowManager windowManager = (WindowManager) context_.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams;

            // FLAG_NOT_TOUCH_MODAL together with FLAG_WATCH_OUTSIDE_TOUCH lets touches outside the
            // menu reach the app underneath while the menu itself stays interactive.
            layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    currentApiVersion < Build.VERSION_CODES.O ? getWindowType() : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


            final EditText screenNameEditText = contentRoot.findViewById(R.id.sydalio_screen_name_edit_text);
            screenNameEditText.setText("");
            final Spinner screenTagSpinner = (Spinner) contentRoot.findViewById(R.id.sydalio_spinner_screentag_select);

            // On API 30 the spinner gets its own touch handling unless AppStore reports the extra access
            final boolean performClick = !(currentApiVersion == Build.VERSION_CODES.R && AppStore.hasAllFilesAccess());

            if (!performClick) {
                ListView ListView = new ListView(contentRoot.getContext());

                Resources.Theme theme = context_.getTheme();
                int blue = context_.getResources().getColor(R.color.sydalio_blue, theme);
                ListView.setBackgroundColor(blue);

                // This listener consumes down and up events on the spinner; all other actions go
                // on to the spinner's own handling.
                screenTagSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_UP) {
                            return true;
                        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }

            // The adapter starts empty and is filled by the loadScreenTags callback; the spinner
            // stays hidden until selectScreenName is tapped.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context_, R.layout.sydalio_spinner_item);
            dataAdapter.setDropDownViewResource(R.layout.sydalio_spinner_dropdown_item);
            screenTagSpinner.setAdapter(dataAdapter);
            screenTagSpinner.setVisibility(View.GONE);
            // Picking a tag copies it into the name field, which the confirm button prefers over
            // the spinner selection.
            screenTagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    String selected = parent.getItemAtPosition(position).toString();
                    screenNameEditText.setText(selected);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            final View draftCaptureScreenMenu = contentRoot.findViewById(R.id.sydalio_draft_capture_screen_menu);

            draftCaptureScreenMenu.setVisibility(View.GONE);

            Button openCaptureScreenMenu = (Button) contentRoot.findViewById(R.id.sydalio_button_open_capture_screen_menu);
            openCaptureScreenMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    draftCaptureScreenMenu.setVisibility(View.VISIBLE);
                }
            });

            Button cancelCapture = (Button) contentRoot.findViewById(R.id.sydalio_button_cancel_capture);
            cancelCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    draftCaptureScreenMenu.setVisibility(View.GONE);
                }
            });


            Button selectScreenName = (Button) contentRoot.findViewById(R.id.sydalio_button_select_screen_name);
            selectScreenName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectScreenName.setVisibility(View.GONE);
                    screenTagSpinner.setVisibility(View.VISIBLE);
                    if (performClick) {
                        screenTagSpinner.performClick();
                    } else {
                        // Perform content touch for spinner
                        MotionEvent motionEvent = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis() + 100,
                                MotionEvent.ACTION_UP, 0, 0, 0);
                        screenTagSpinner.dispatchTouchEvent(motionEvent);
                    }
                }
            });

            Button btnConfirm = (Button) contentRoot.findViewById(R.id.sydalio_button_confirm_capture);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty typed name wins over the spinner choice. With neither, tagName
                    // is null, captureScreenshotNoCheck only logs that no tag was supplied, and
                    // the callback is never called.
                    Spinner screenTagSpinner = (Spinner) contentRoot.findViewById(R.id.sydalio_spinner_screentag_select);
                    String tagName = screenTagSpinner.getSelectedItem() != null ? (String) screenTagSpinner.getSelectedItem() : null;
                    String screenNameText = screenNameEditText.getText().toString();
                    if (!screenNameText.equals("")) {
                        tagName = screenNameText;
                    }
                    final String selectedTag = tagName;
                    ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {
                            String message;
                            if (success) {
                                message = "Successfully uploaded screenshot for tag: " + selectedTag + "!";
                            } else {
                                message = "Failed to upload screenshot!";
                            }

                            Logger2.debug(message);

                            // The toast is posted to the main handler because this callback runs
                            // on the upload executor's thread.
                            SydalioManager.runPostDelayed(SydalioManager.this, new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(SydalioManager.getContext(SydalioManager.this).getApplicationContext(), message,
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }, 0L);
                        }
                    };

                    // AppStore.isFullCapture() is passed as sendAll; the public captureScreenshot
                    // path checks the draft, debug and UI-test conditions again before capturing.
                    captureScreenshot(tagName, null, AppStore.isFullCapture(), callback);
                }
            });

            Button exit = (Button) contentRoot.findViewById(R.id.sydalio_button_exit);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeOverlay();
                }
            });

            Button createIssue = (Button) contentRoot.findViewById(R.id.sydalio_button_create_issue);
            createIssue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addIssueOverlay();
                }
            });

            // Called on the loadScreenTags executor thread. The adapter is changed only inside the
            // posted runnable, and contentRoot is checked again there because the overlay may
            // close between the two steps.
            ResultCallback<List<String>> callback = new ResultCallback<List<String>>() {
                @Override
                public void onResult(List<String> screentags) {
                    Logger2.debug("loadScreentags result %s, size %s", screentags, (screentags != null ? screentags.size() : null));
                    if (screentags == null) {
                        Logger2.debug("Screen Tag List returned null!");
                        return;
                    }
                    if (contentRoot == null) {
                        Logger2.debug("Overlay not found!");
                        return;
                    }

                    SydalioManager.runPostDelayed(SydalioManager.this, new Runnable() {
                        @Override
                        public void run() {
                            if (contentRoot == null) {
                                return;
                            }
                            Spinner screentagSpinner = (Spinner) contentRoot.findViewById(R.id.sydalio_spinner_screentag_select);
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) screentagSpinner.getAdapter();
                            adapter.clear();
                            for (String screentag : screentags) {
                                adapter.add(screentag);
                            }
                        }
                    }, 0L);

                }
            };
            loadScreenTags(callback);


            // A missing window manager is forced into the same catch, so both failures log the
            // permission hint.
            try {
                if (null != windowManager)
                    windowManager.addView(contentRoot, layoutParams);
                else
                    throw new Exception();
            } catch (Exception e) {
                Logger2.debug("Error adding overlay : %s", e);

                Logger2.error("Could not create draft menu overlay. You might need to add the permission: 'android.permission.SYSTEM_ALERT_WINDOW' to your manifest.");
            }
        }
    }

    /**
     * Posts showNotInitializedError with invocation 1 to the main handler, so the dialog is built
     * on the main thread rather than the init thread.
     */
    private void initializeLater(final Context context) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SydalioManager.runInitialize(SydalioManager.this, context, 1);
            }
        }, 0L);
    }

    /**
     * Fetches the project's screen tags with a signed GET on a one-off executor. The callback gets
     * a list, possibly empty, after a 200 reply, and null when the status differs, the URL or
     * stream fails, or the body is not a JSON array.
     */
    private void loadScreenTags(final ResultCallback<List<String>> callback) {
        Logger2.debug("loadScreenTags called");
        ExecutorService executorService2 = Executors.newSingleThreadExecutor();
        executorService2.execute(new Runnable() {
            @Override
            public void run() {
                SydalioManager manager = SydalioManager.this;
                if (manager == null) {
                    Logger2.warn("Loading screen tags aborted.");
                    return;
                }

                String urlString = SydalioManager.getBaseUrl(manager) + "/v3/mobile-apps/sdk/" + SydalioManager.getInstance(manager).appId + "/screenTag";
                JSONObject json = new JSONObject();
                // Unix time in seconds. The same string brackets the params JSON in the HMAC input
                // and goes in the timestamp header, so both must use this one value.
                String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
                String paramstring = json.toString();
                Logger2.debug("paramstring : %s", paramstring);
                String hmac = AppStore.computeHmac(timestamp + paramstring + timestamp, SydalioManager.getInstance(manager).secret);

                ArrayList<String> screenTagResults = null;
                try {
                    // The empty JSON object is URL-encoded into the params query, while the HMAC
                    // above covers the unencoded string.
                    urlString += "?params=" + URLEncoder.encode(paramstring, "UTF-8");
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("timestamp", timestamp);
                    connection.setRequestProperty("hmac", hmac);


                    int responseCode = connection.getResponseCode();

                    // A 200 body must be a JSON array of strings; each element becomes one tag, in
                    // array order.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Logger2.debug("parsing screenTags...");
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String inputLine;
                        StringBuffer response = new StringBuffer();

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine).append('\n');
                        }

                        Logger2.debug("response %s", response.toString());
                        JSONArray jsonResponse = new JSONArray(response.toString());
                        screenTagResults = new ArrayList<>();

                        final int n = jsonResponse.length();

                        for (int i = 0; i < n; ++i) {
                            Logger2.debug("screenTag %s", jsonResponse.getString(i));
                            screenTagResults.add(jsonResponse.getString(i));
                        }

                    } else {

                        StringBuilder stringBuilder = new StringBuilder();
                        // Error bodies are delivered on the error stream
                        InputStream errorStream = connection.getErrorStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : connection.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        String response = stringBuilder.toString();
                        connection.disconnect();
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (Exception e) {
                            Logger2.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                        }

                        if (jsonResponse == null) {
                            Logger2.error("Error 167 - Failed to parse json response. (%s)", response);
                        } else {
                            String responseMsg = null;
                            try {
                                responseMsg = jsonResponse.getString("message");
                            } catch (JSONException e) {
                                Logger2.debug("Error doesn't contain a message. (%s)", response);
                            }
                            String errorMessage = (responseMsg == null ? "No message found" : responseMsg);
                            Logger2.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", errorMessage, responseCode);
                        }
                    }

                    connection.disconnect();
                } catch (MalformedURLException e) {
                    Logger2.error("Error 169 - MalformedURLException %s", e, e);
                } catch (IOException e) {
                    Logger2.error("Error 170 - IOException %s", e, e);
                } catch (Exception e) {
                    Logger2.error("Error 171 - Exception %s", e, e);
                } finally {
                    if (callback != null) {
                        callback.onResult(screenTagResults);
                    }
                }
            }
        });
        // shutdown lets the one submitted task finish and then ends the executor's thread; every
        // call builds a fresh executor.
        executorService2.shutdown();
    }

    /**
     * Shows the not-initialized dialog; the third argument is its retry counter.
     */
    public static void runInitialize(SydalioManager manager, Context context, int mode) {
        manager.showNotInitializedError(context, mode);
    }

    public static void runPostDelayed(SydalioManager manager, Runnable runnable, long delay) {
        manager.postDelayed(runnable, delay);
    }

    public static void runUploadScreenshot(SydalioManager manager, List views, String tag, List ids, boolean flag, String extra, ResultCallback callback) {
        manager.captureScreenshot(views, tag, ids, flag, extra, callback);
    }

    /**
     * syncMissingTranslations uses this to repeat a failed proxy request against the base URL.
     */
    public static void runLoadTranslations(SydalioManager manager, List first, List second, String value, SydalioCallback callback) {
        manager.updateTranslations(first, second, value, callback);
    }

    /**
     * Returns shouldSendMau's answer; nothing is sent here.
     */
    public static boolean runTryRefresh(SydalioManager manager) {
        return manager.shouldSendMau();
    }

    /**
     * Changes draftMode through setActive(boolean), which also removes the draft overlay when
     * turning it off.
     */
    public static void runSetActive(SydalioManager manager, boolean value) {
        manager.setActive(value);
    }

    /**
     * Posts a summary and description with device id, SDK version and chosen language to the issue
     * endpoint; on a 200 it uploads a screenshot under the tag the server returns and toasts the
     * outcome. Requires database.ready, and runs on the handler thread when filterEnabled is true,
     * otherwise on the caller's thread.
     */
    private void createJiraIssue(final String summary, final String description)
    {
        if(!database.ready)
        {
            Logger2.error("Trying to request an issue tag before DB is ready");
            return;
        }
        Runnable proc = new Runnable() {
            public void run() {
                String tag;
                String jiraIssue;

                String strUrl = "v3/mobile-apps/sdk/" + SydalioManager.getInstance(SydalioManager.this).appId + "/createJiraIssue";
                Map params = new HashMap();
                Map<String, Map<String, Integer>> jiraConfig = new HashMap();

                params.put("did", AppStore.deviceId);
                params.put("sdkVersion", Sydalio.getSdkVersion());
                params.put("summary", summary);
                params.put("description", description);
                // The language is the SydalioLanguage preference written by setLanguage, or the
                // device language when none is stored.
                params.put("languageName", AppStore.preferences.getString("SydalioLanguage", AppStore.deviceLanguage));

                String url = getBaseUrl(SydalioManager.this) + "/" + strUrl;

                JSONObject m = new JSONObject();
                // Values become JSON by type: lists keep only String items, maps of maps keep only
                // String-to-Integer entries, and any other value is put as it is.
                for (Object key : params.keySet()) {
                    try {
                        Object value = params.get((String) key);
                        if (value instanceof List) {
                            JSONArray list = new JSONArray();
                            for (Object item : (List) value) {
                                if (item instanceof String) {
                                    list.put(item);
                                }
                            }
                            value = list;
                        } else if (value instanceof HashMap) {
                            JSONObject map = new JSONObject();
                            for (Object item : ((HashMap) value).keySet()) {
                                if (item instanceof String && ((HashMap) value).get(item) instanceof HashMap) {
                                    JSONObject inMap = new JSONObject();
                                    HashMap in = (HashMap) ((HashMap) value).get(item);
                                    for (Object inItem : in.keySet()) {
                                        if (inItem instanceof String && in.get(inItem) instanceof Integer) {
                                            inMap.put(( String ) inItem, (Integer) in.get(inItem));
                                        }
                                    }
                                    map.put(( String) item, inMap);
                                }
                            }
                            m.put(( String ) key, map);
                            continue;
                        }

                        m.put(( String ) key, value);
                    } catch (JSONException e) {
                        Logger2.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e );
                        continue;
                    }
                }
                String paramString = m.toString();
                Logger2.verbose("Report Issue paramString: " + paramString);
                // The same fixed string brackets the body in the HMAC input and is sent as the
                // timestamp header; the two must stay identical.
                String t = "213374411";
                String ht = AppStore.computeHmac(t + paramString + t, SydalioManager.getInstance(SydalioManager.this).secret);
                int responseCode = -1;
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("timestamp", t);
                    con.setRequestProperty("hmac", ht);
                    con.setDoOutput(true);
                    // Fixed-length streaming needs the exact byte count, so the same
                    // default-charset getBytes() conversion is used for the length and for the
                    // write.
                    con.setFixedLengthStreamingMode(paramString.getBytes().length);
                    OutputStream os = con.getOutputStream();
                    os.write(paramString.getBytes());
                    os.flush();
                    responseCode = con.getResponseCode();
                    Logger2.info("Report Issue Server code :", Integer.toString(responseCode));
                    if (responseCode == 200) {
                        // read the response
                        String line;
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        String response = sb.toString();
                        Logger2.info("Report Issue Server response : %s", response);
                        JSONObject result = null;

                        try {
                            result = new JSONObject(response);
                        } catch (Exception ex) {
                            Logger2.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", ex.getLocalizedMessage(), responseCode, ex);
                        }
                        tag = result.getString("tag");
                        jiraIssue = result.getString("jiraIssue");
                        Logger2.info(String.format("Created issue"), jiraIssue);
                        // The screenshot is uploaded under the tag from the response with sendAll
                        // false; captureScreenshot still requires draft mode, a debugger or
                        // running UI tests.
                        SydalioManager.this.captureScreenshot(tag, null, false, new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean success) {
                                final String message = (success ? ("Successfully created issue: " + jiraIssue + "!") : "Failed to upload screenshot!");
                                Logger2.debug(message);
                                SydalioManager.runPostDelayed(SydalioManager.this, new Runnable() {
                                    public void run() {
                                        Toast.makeText(SydalioManager.getContext(SydalioManager.this).getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                }, 0);
                            }
                        });
                    } else {
                        // Any status other than 200 is reported with this fixed title and message,
                        // whatever the server sent.
                        DialogInterface.OnClickListener al = null;
                        String title = "Error Creating Jira Issue";
                        String message = "ERROR: Jira is not connected. Please add your jira credentials to your Sydalio project settings.";
                        new android.app.AlertDialog.Builder(AppStore.getCurrentActivity())
                                .setTitle(title)
                                .setMessage(message)
                                .setNegativeButton(android.R.string.ok, al)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    con.disconnect();
                } catch (MalformedURLException ex) {
                    Logger2.error("Error 169 - MalformedURLException %s - StatusCode %d", ex, responseCode, ex);
                } catch (IOException ex) {
                    Logger2.error("Error 170 - IOException %s - StatusCode %d", ex, responseCode, ex);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    Logger2.error("Error 171 - Exception %s - StatusCode %d", ex, responseCode, ex);
                }
            }
        };

        if (filterEnabled) {
            executeAsync(proc);
        } else {
            proc.run();
        }
    }

    /**
     * commit writes synchronously, so the flag is stored before setSdkEnabled changes the
     * in-memory state.
     */
    private void saveEnabledState(boolean newState) {
        SharedPreferences.Editor sp = AppStore.preferences.edit();
        sp.putBoolean("SydalioIsEnabled", newState);
        sp.commit();
    }

    /**
     * Posts to one HandlerThread created on first use at display priority. Tasks run one after
     * another in post order, so a long network request delays the next posted task.
     */
    private void executeAsync( Runnable run )
    {
        if (handlerThread == null || handler == null)
        {
            handlerThread = new HandlerThread("Sydalio", Process.THREAD_PRIORITY_DISPLAY);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        handler.postDelayed(run, 0);
    }


    /**
     * Scans the app's generated string, plural and array classes for every locale the asset
     * manager lists and the database knows, and queues values that differ from both the
     * root-locale and base-language values. Returns false without scanning unless currentLanguage
     * is set, settings are loaded and draft mode or a debugger is on; returns true after any scan,
     * even one that found nothing. The scan runs under the translationCache lock, and a send is
     * queued afterwards when the cache is non-empty.
     */
    private boolean fillMissingStrings()
    {
        Logger2.debug("fillMissingStringsFromLocalStrings");
        Logger2.debug("base language %s", database.baseLanguage);

        if (currentLanguage == null || !database.loaded || !(isDraftMode() || AppStore.isDebuggerConnected())) {
            Logger2.debug("fillMissingStringsFromLocalStrings aborting - debugger connected %s ", AppStore.isDebuggerConnected());
            return false;
        }

        Class T_string = null, T_plurals = null, T_array = null;

        synchronized (translationCache) {

            boolean skip = true;

            // currentLanguage serves as the package of the R classes, e.g. a package a.b gives
            // a.b.R$string.
            String classPath = currentLanguage + ".R$string";
            try {
                T_string = Class.forName(classPath);
                skip = false;
            } catch (ClassNotFoundException ignored) {}


            //get Plurals
            classPath = currentLanguage + ".R$plurals";
            try {
                T_plurals = Class.forName(classPath);
                skip = false;
            } catch (ClassNotFoundException ignored) {}


            //get Arrays
            classPath = currentLanguage + ".R$array";
            try {
                T_array = Class.forName(classPath);
                skip = false;
            } catch (ClassNotFoundException ignored) {}

            // skip stays true only when all three classes are missing; finding any one of them is
            // enough to scan.
            if(skip)
            {
                Logger2.warn("Could not find any translatable Resources! You might need to check proguard settings in the Sydalio documentation.");
                return false;
            }

            final Resources res = resources;
            final AssetManager mgr = res.getAssets();
            final DisplayMetrics metrics = res.getDisplayMetrics();
            Configuration baseConfig = res.getConfiguration();
            // A copy of the configuration is changed, so the app's own Resources keep their
            // locale.
            Configuration conf = new Configuration(baseConfig);
            AppStore.setConfigurationLocale(conf, AppStore.toLocale(database.baseLanguage));

            //get baseLanguageMap
            Resources baseLanguageResources = AppStore.createContext(context,conf).getResources();
            // The base-language and root-locale values are collected first; a locale value equal
            // to either one is treated as not translated and is not queued.
            HashMap<String, String> baseLanguageMap = collectOverrides(baseLanguageResources, T_string, T_plurals, T_array);

            //get RootMap
            AppStore.setConfigurationLocale(conf, new Locale("")); //set it to empty
            Resources rootMapResources = AppStore.createContext(context,conf).getResources();
            HashMap<String, String> rootMap = collectOverrides(rootMapResources,  T_string, T_plurals, T_array);
            HashMap<String, HashMap<String, String>> allLanguagesMap = new HashMap(); //get a map to store all the local stuff we collect

            // AppStore.splitLocale yields a short code, a long code and a script; only locales
            // whose long code the database has are scanned.
            for (String l : mgr.getLocales())
            {
                String list[] = AppStore.splitLocale(l);
                String lang_short = list[0];
                String lang_long = list[1];
                String script = list[2];

                if(!database.hasLanguage(lang_long))
                    continue;
                Configuration resConf = new Configuration( res.getConfiguration() );

                // Locales without a script create the per-short-code map that script locales
                // compare against, so a script locale queues only values that differ from its
                // plain sibling. If getLocales lists the script locale first or no sibling exists,
                // the comparison value is empty.
                if (script == null)
                {
                    AppStore.setConfigurationLocale(resConf, new Locale(l));
                    allLanguagesMap.put(lang_short, new HashMap<String, String>());
                }
                else {
                    AppStore.setConfigurationLocale(resConf, AppStore.toLocale(lang_long));
                }

                Resources localizedStrings = AppStore.createContext(context, resConf).getResources();
                Logger2.debug("going over local strings for locale : " + l + " lang long: " + lang_long);
                HashMap<String, String> missingTranslations = new HashMap<String, String>();

                if(T_string != null) {
                    for(Field f : T_string.getFields())
                    {
                        String key = f.getName();
                        int id = 0;

                        try
                        {
                            // An "ID_SYDALIO_OVERRIDE_<key>" string resource, when present, is
                            // used instead of the R field's id.
                            String newKey = "ID_SYDALIO_OVERRIDE_" + key;
                            id = localizedStrings.getIdentifier(newKey, "string", context.getPackageName());
                            // When the entry name behind the field's id differs from the field
                            // name, id is zeroed and the key is skipped.
                            if(id == 0) {
                                id = f.getInt(T_string);
                                String realKey = localizedStrings.getResourceEntryName(id);
                                if(!key.equals(realKey)) {
                                    id = 0;
                                }
                            }
                        }
                        catch (IllegalAccessException ex1)
                        {
                            id = localizedStrings.getIdentifier(key, "string", context.getPackageName());
                        }
                        catch (Exception e)
                        {
                            id = 0;
                        }

                        if(id != 0)
                        {
                            boolean hasNonEmpty = hasNonEmptyTranslation(key, lang_long);
                            // Plain locales are read even when the database already has a value,
                            // so their sibling map is complete; script locales skip keys that
                            // already have a non-empty value.
                            if(!hasNonEmpty || script == null) {
                                String v = "";
                                try {
                                    v = localizedStrings.getString(id);
                                }catch (Resources.NotFoundException e)
                                {
                                    Logger2.debug(e.toString());
                                    Logger2.debug("Exception trying to get String with key(4) : %s and id : %s for locale : %s - %s", key, id, lang_long, e.getMessage());
                                }
                                String overrideString = null;
                                // An AppStore override replaces the resource value before any
                                // comparison.
                                overrideString = AppStore.getOverride(lang_long, key, database.baseLanguage);

                                if(overrideString != null) {
                                    v = overrideString;
                                }
                                String vR = rootMap.get(key);
                                String v0 = baseLanguageMap.get(key);

                                HashMap<String, String> langMap = allLanguagesMap.get(lang_short);
                                String vS = langMap != null ? langMap.get(key) : null;
                                vS = vS == null ? "" : vS;

                                vR = vR == null ? "" : vR;
                                v0 = v0 == null ? "" : v0;
                                // For the base language both comparison values are emptied, so
                                // every non-empty included base string is a candidate.
                                if(lang_long.contentEquals(database.baseLanguage)) {
                                    vR = "";
                                    v0 = "";
                                }

                                // E.g. root "Hello", base "Hello", German "Hallo": the German
                                // value differs from both, so it is queued unless the key is
                                // excluded or the database already has a non-empty German value.
                                if(!v.contentEquals(vR) && !v.contentEquals(v0)) {
                                    if (script == null)
                                    {
                                        if(!AppStore.isKeyIncluded(key)) {
                                            continue;
                                        }
                                        langMap.put(key, v);
                                        if (hasNonEmpty) {
                                            continue;
                                        }
                                    }
                                    else{
                                        // The empty branch means: go on to queue only when the
                                        // value differs from the plain sibling and the key is
                                        // included; otherwise skip.
                                        if(!v.contentEquals(vS) && AppStore.isKeyIncluded(key))
                                        {
                                        }
                                        else{
                                            continue;
                                        }
                                    }

                                    missingTranslations.put(key, v);
                                }
                            }
                        }
                    }
                }
                
                //get plurals
                if(T_plurals != null){
                    for(Field f : T_plurals.getFields())
                    {
                        String key = f.getName();
                        int id = 0;
                        try{
                            id = f.getInt(T_plurals);
                            String realKey = localizedStrings.getResourceEntryName(id);
                            if(!key.equals(realKey)) {
                                id = 0;
                            }
                        }
                        catch (IllegalAccessException ex1)
                        {
                            id = localizedStrings.getIdentifier(key, "plurals", context.getPackageName());
                        }
                        catch(Exception e)
                        {
                            id  = 0;

                        }
                        if(id != 0){
                            HashSet<Sydalio.PluralRule> ss = new HashSet<Sydalio.PluralRule>();
                            // Quantities are tried in this order and only the first one mapping to
                            // a rule not seen yet is read; e.g. if PluralRules gave Other for 0,
                            // One for 1 and Other for the rest, only 0 and 1 would be read.
                            int [] all = new int[]{0,1,2,3,4,5,10,11,12,13,14,15,50,100,101,1000,1001,9999,-1};

                            for (int t = 0; t < all.length; t++) {
                                int i = all[t];
                                Sydalio.PluralRule pR = PluralRules.getPluralRule(i, lang_long, lang_short);
                                if(!ss.contains(pR)) {
                                    ss.add(pR);
                                }else{
                                    continue;
                                }

                                // Plural keys take the form name[form], e.g. "apples[few]", using
                                // the names in pluralForms.
                                String keyPlural = key + "[" + pluralForms.get(pR) + "]";
                                
                                boolean hasNonEmpty = hasNonEmptyTranslation(keyPlural, lang_long);
                                if(hasNonEmpty && script != null)
                                    continue;

                                String v = "";
                                try {
                                    v = localizedStrings.getQuantityString(id, i);
                                }catch (Resources.NotFoundException e)
                                {
                                    Logger2.debug(e.toString());
                                    Logger2.debug("Exception trying to get String with key(5) : %s and id : %s for locale : %s - %s", key, id, lang_long, e.getMessage());
                                }
                                String overrideString = null;
                                overrideString = AppStore.getOverride(lang_long, keyPlural, database.baseLanguage);

                                if (overrideString != null) {
                                    v = overrideString;
                                }
                                String vR = rootMap.get(keyPlural);
                                String v0 = baseLanguageMap.get(keyPlural);

                                HashMap<String, String> langMap = allLanguagesMap.get(lang_short);
                                String vS = langMap != null ? langMap.get(keyPlural) : null;
                                vS = vS == null ? "" : vS;

                                vR = vR == null ? "" : vR;
                                v0 = v0 == null ? "" : v0;
                                if (lang_long.contentEquals(database.baseLanguage)) {
                                    vR = "";
                                    v0 = "";
                                }

                                if (!v.contentEquals(vR) && !v.contentEquals(v0)) {
                                    if (script == null) {
                                        if(!AppStore.isKeyIncluded(key)) {
                                            continue;
                                        }

                                        if (langMap != null) {
                                            langMap.put(keyPlural, v);
                                        }
                                        if (hasNonEmpty) {
                                            continue;
                                        }
                                    } else {
                                        if (!v.contentEquals(vS) && AppStore.isKeyIncluded(key))
                                        {

                                        } else {
                                            continue;
                                        }
                                    }
                                    missingTranslations.put(keyPlural, v);
                                }
                            }
                        }
                    }
                }
                
                //get arrays
                if(T_array != null){
                    for(Field f : T_array.getFields()){
                        String key = f.getName();
                        int id = 0;

                        // Arrays are filtered by key before any lookup, unlike strings and
                        // plurals.
                        if (!AppStore.isKeyIncluded(key)) {
                            continue;
                        }

                        try{
                            id = f.getInt(T_array);
                            String realKey = localizedStrings.getResourceEntryName(id);
                            if(!key.equals(realKey)) {
                                id = 0;
                            }
                        }
                        catch (IllegalAccessException ex1)
                        {
                            id = localizedStrings.getIdentifier(key, "array", context.getPackageName());
                        }
                        catch(Exception e)
                        {
                            id  = 0;

                        }
                        if(id != 0){
                            String[] v = null;
                            try {
                                v = localizedStrings.getStringArray(id);
                            }catch (Resources.NotFoundException e)
                            {
                                Logger2.debug(e.toString());
                                Logger2.debug("Exception trying to get StringArray with key(6) : %s and id : %s for locale : %s - %s", key, id, AppStore.getResourceLocale(localizedStrings).getLanguage(), e.getMessage());
                            }
                            if(v != null){
                                for(int i = 0; i < v.length; i++){
                                    // Each element is keyed by its index, e.g. "planets[2]" for
                                    // the third item.
                                    String keyArray = key + "[" + i + "]";
                                    boolean hasNonEmpty = hasNonEmptyTranslation(keyArray, lang_long);
                                    if(hasNonEmpty && script != null)
                                        continue;

                                    String vR = rootMap.get(keyArray);
                                    String v0 = baseLanguageMap.get(keyArray);

                                    HashMap<String, String> langMap = allLanguagesMap.get(lang_short);
                                    String vS = langMap != null ? langMap.get(keyArray) : null;
                                    vS = vS == null ? "" : vS;

                                    vR = vR == null ? "" : vR;
                                    v0 = v0 == null ? "" : v0;
                                    if(lang_long.contentEquals(database.baseLanguage)) {
                                        vR = "";
                                        v0 = "";
                                    }

                                    String temp = v[i];

                                    String overrideString = AppStore.getOverride(lang_long, keyArray, database.baseLanguage);

                                    // Without an override the resource element itself is compared.
                                    if(overrideString == null){
                                        overrideString = temp;
                                    }

                                    if(overrideString != null && !overrideString.contentEquals(vR) && !overrideString.contentEquals(v0)){
                                        if (script == null)
                                        {
                                            if(!AppStore.isKeyIncluded(key)) {
                                                continue;
                                            }
                                            if(langMap != null) {
                                                langMap.put(keyArray, overrideString);
                                            }
                                            if (hasNonEmpty) {
                                                continue;
                                            }
                                        }
                                        else{
                                            if(!overrideString.contentEquals(vS) && AppStore.isKeyIncluded(key)){

                                            }else{
                                                continue;
                                            }
                                        }

                                        missingTranslations.put(keyArray, overrideString);
                                    }
                                }
                            }
                        }
                    }
                }
                // Only non-empty results are stored, and each one replaces whatever the cache
                // already held for that long code, including entries from storeMissingEntry.
                if (missingTranslations != null && !missingTranslations.isEmpty()) {
                    translationCache.put(lang_long, missingTranslations);
                }
            }
        }
        // Checked after the lock is released; queueMissingTranslations locks the manager, not the
        // cache.
        if( translationCache.size() > 0)
        {
            queueMissingTranslations();
        }
        return true;
    }
    public boolean started = false;
    public boolean mappingMode = false;

    /**
     * A text found on screen with its key (empty or null when none is known) and its screen bounds
     * in pixels. The short constructor sets position and size to -1, as used for screen labels
     * that have no view.
     */
    public class CollectedString {
        public int x;
        public int y;
        public int width;
        public int height;
        public String key;
        public String value;

        public CollectedString(String key, String value) {
            this.x = -1;
            this.y = -1;
            this.width = -1;
            this.height = -1;
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "" +
                    CollectedString.class.getSimpleName() + System.getProperty("line.separator") +
                    "key : " + key + System.getProperty("line.separator") +
                    "value : " + value + System.getProperty("line.separator") +
                    "x : " + x + System.getProperty("line.separator") +
                    "y : " + y + System.getProperty("line.separator") +
                    "width : " + width + System.getProperty("line.separator") +
                    "height : " + height;
        }

        public CollectedString(String key, String value, int x, int y, int width, int height) {
            this.key = key;
            this.value = value;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private void saveDraftMode() {
        SharedPreferences.Editor editor = AppStore.preferences.edit();
        editor.putBoolean("isInDraftMode", isInDraftMode());
        editor.commit();
    }

    /**
     * Every delayed task in this class goes to the main looper, whatever thread posts it.
     */
    private void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * apply writes in the background; shouldSendMau reads the value back from the same
     * preferences.
     */
    private void saveLastMauTime() {
        long lastMauTime = System.currentTimeMillis();

        SharedPreferences sharedPreferences = AppStore.preferences;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("SydalioLastMAU", lastMauTime);
        editor.apply();
    }

    /**
     * Sends a multipart POST with the PNG bytes as part "file" and the JSON metadata as part
     * "stringBody", signed with an HMAC over timestamp + JSON + timestamp. Runs on a one-off
     * executor; the callback gets true only for a 200 and false for other failures, but is skipped
     * when the tag or positions are null.
     */
    private void uploadScreen(final String screenTag, final List<CollectedString> stringPositions, final ScreenshotData screenshotData, final boolean useOCR, final ResultCallback<Boolean> resultCallback) {
        Logger2.debug("uploadScreen called with parameters screenTag: %s, screenshotData: %s", screenTag, screenshotData);

        ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                SydalioManager thisSydalioManager = SydalioManager.this;
                // SydalioManager.this and the three inputs print as 1 or 0 in that order, so
                // "110" in the log means stringPositions was null.
                if (thisSydalioManager == null || screenTag == null || stringPositions == null) {
                    Logger2.warn("Uploading screen aborted. " +
                            (thisSydalioManager != null ? 1 : 0) +
                            (screenTag != null ? 1 : 0) +
                            (stringPositions != null ? 1 : 0));
                    return;
                }
                boolean useOCR_local = useOCR;

                String boundary = "***" + System.currentTimeMillis() + "***";

                boolean success = false;
                HashMap<String, Object> params = new HashMap<>();

                String serverURL = getBaseUrl(thisSydalioManager);

                params.put("stringPositions", stringPositions);
                params.put("screenTag", screenTag);
                // OCR is requested when draftMode2 is off and either active or the caller's flag
                // is set; captureScreenshot passes its hasOffsetCorrectionSet argument as that
                // flag.
                params.put("useOCR", (!getSkipTranslation(thisSydalioManager) && (thisSydalioManager.active || useOCR_local)));
                params.put("deviceModel", AppStore.deviceModel);
                params.put("platform", AppStore.platform);
                // In draftMode2 the operating-system field gets the suffix shown, marking ID-mode
                // uploads.
                params.put("operatingSystem", AppStore.operatingSystem + (getSkipTranslation(thisSydalioManager) ? " - [Sydalio ID Mode]" : ""));
                params.put("bundleVersion", AppStore.bundleVersion);
                String lang = AppStore.deviceLanguageLong;

                // fall back to a language the project knows
                if (!SydalioManager.getInstance(thisSydalioManager).hasLanguage(lang)) {
                    // A Hong Kong traditional device falls back to zh-Hant, or to the name
                    // languageMapping gives it. If that is still unknown, the short device language
                    // and then the project default are tried.
                    if (AppStore.deviceLanguageLong.equals("zh-Hant-HK")) {
                        if (AppStore.languageMapping.containsKey("zh-Hant"))
                            lang = AppStore.languageMapping.get("zh-Hant");
                        else
                            lang = "zh-Hant";
                    }

                    if (!SydalioManager.getInstance(thisSydalioManager).hasLanguage(lang)) {
                        lang = AppStore.deviceLanguage;
                        if (!SydalioManager.getInstance(thisSydalioManager).hasLanguage(lang))
                            lang = SydalioManager.getInstance(thisSydalioManager).baseLanguage;
                    }
                }
                params.put("deviceLanguageLong", lang);
                params.put("width", screenshotData.width);
                params.put("height", screenshotData.height);

                String strUrl = serverURL + "/v3/mobile-apps/sdk/" + SydalioManager.getInstance(thisSydalioManager).appId + "/uploadScreenshot";

                JSONObject jsonParams = new JSONObject();
                for (String key : params.keySet()) {
                    try {
                        Object value = params.get(key);
                        // Only String and CollectedString items survive; a CollectedString sends
                        // its key when non-empty, otherwise its text when non-empty, plus x, y,
                        // width and height.
                        if (value instanceof List) {
                            JSONArray jsonArray = new JSONArray();
                            for (Object object : (List<Object>) value) {
                                JSONObject jsonObject;
                                if (object instanceof String) {
                                    jsonArray.put(object);
                                } else if (object instanceof CollectedString) {
                                    jsonObject = new JSONObject();
                                    CollectedString cltString = (CollectedString) object;
                                    if (null != cltString.key) {
                                        if (!cltString.key.isEmpty()) {
                                            jsonObject.put("key", cltString.key);
                                        }
                                    }
                                    jsonObject.put("x", cltString.x);
                                    jsonObject.put("y", cltString.y);
                                    jsonObject.put("width", cltString.width);
                                    jsonObject.put("height", cltString.height);
                                    if ((null == cltString.key || cltString.key.isEmpty())) {
                                        if (!cltString.value.isEmpty()) {
                                            jsonObject.put("text", cltString.value);
                                        }
                                    }
                                    jsonArray.put(jsonObject);
                                }
                            }
                            value = jsonArray;
                        }
                        jsonParams.put(key, value);
                    } catch (JSONException e) {
                        Logger2.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                    }
                }
                Logger2.debug("params as JSON : %s", jsonParams);

                String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
                String paramsStr = jsonParams.toString();

                Logger2.verbose("params as JSON : %s", paramsStr);

                String stringToMac = timestamp + paramsStr + timestamp;

                Logger2.debug("stringToMac : %s", stringToMac);

                String hmac = AppStore.computeHmac(stringToMac, SydalioManager.getInstance(thisSydalioManager).secret);

                int responseCode;
                try {
                    URL url = new URL(strUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("timestamp", timestamp);
                    connection.setRequestProperty("hmac", hmac);

                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream outputStream = connection.getOutputStream();

                    String fileParamName = "file";
                    String filename = "screenshot.png";
                    String fileType = "image/png";

                    // The body opens with a CRLF before the first boundary; each part has its
                    // headers, an empty line and its content, and the closing boundary ends with
                    // two dashes.
                    outputStream.write("\r\n".getBytes());
                    outputStream.write(("--" + boundary + "\r\n").getBytes());
                    outputStream.write(("Content-Disposition: form-data; name=\"" + fileParamName + "\";filename=\"" + filename + "\"" + "\r\n").getBytes());
                    outputStream.write(("Content-Type: " + fileType + "\r\n").getBytes());
                    // The image part also carries its own Content-Length equal to the byte count
                    // of the PNG data.
                    outputStream.write(("Content-Length: " + screenshotData.bytes.length + "\r\n").getBytes());
                    outputStream.write("\r\n".getBytes());
                    outputStream.write(screenshotData.bytes);
                    outputStream.write("\r\n".getBytes());

                    String paramName = "stringBody";
                    outputStream.write(("--" + boundary + "\r\n").getBytes());
                    outputStream.write(("Content-Disposition: form-data; name=\"" + paramName + "\"" + "\r\n").getBytes());
                    outputStream.write("\r\n".getBytes());
                    outputStream.write((paramsStr).getBytes());
                    outputStream.write("\r\n".getBytes());
                    outputStream.write(("--" + boundary + "--\r\n").getBytes());

                    outputStream.flush();

                    responseCode = connection.getResponseCode();
                    Logger2.debug("response code %s", responseCode);

                    if (responseCode != 200) {
                        StringBuilder sb = new StringBuilder();
                        // error responses carry their body on the error stream
                        InputStream errorStream = connection.getErrorStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : connection.getInputStream()));
                        String output;
                        while ((output = br.readLine()) != null) {
                            sb.append(output);
                        }
                        String response = sb.toString();
                        connection.disconnect();

                        JSONObject createdObj = null;
                        try {
                            createdObj = new JSONObject(response);
                        } catch (Exception je) {
                            Logger2.error("Error 166 - Exception while parsing response. (%s)", je.getLocalizedMessage(), je);
                        }
                        if (null == createdObj) {
                            Logger2.error("Error 167 - Failed to parse json response. (%s)", response);
                        } else {
                            String errorMessage = null;
                            try {
                                errorMessage = createdObj.getString("message");
                            } catch (JSONException jo) {
                                Logger2.debug("Error doesn't contain a message. (%s)", response);
                            }
                            Logger2.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", (errorMessage == null) ? "No message found" : errorMessage, responseCode);
                        }
                    } else {
                        success = true;
                    }
                    connection.disconnect();

                } catch (MalformedURLException e) {
                    Logger2.error("Error 169 - MalformedURLException %s", e, e);
                } catch (IOException e) {
                    Logger2.error("Error 170 - IOException %s", e, e);
                } catch (Exception e) {
                    Logger2.error("Error 171 - Exception %s", e, e);
                } finally {
                    if (resultCallback != null) {
                        resultCallback.onResult(success);
                    }
                }
            }

        });
        uploadExecutor.shutdown();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still get the same instance.
     */
    public static synchronized SydalioManager getInstance() {
        if (null == instance) {
            instance = new SydalioManager();
        }
        return instance;
    }

    public static void accessSaveLastMauTime(SydalioManager manager) {
        manager.saveLastMauTime();
    }

    private int getWindowType() {
        return 2002;
    }

    /**
     * Collects text positions from each root view, adds screen-label keys present in the base
     * language (without positions), and parses extra positions from the ALStringPositions array of
     * a JSON string, then hands it all to uploadScreen with a screenshot of the same views. A null
     * or empty tag stops before anything is collected.
     */
    private void captureScreenshot(final List<View> views, final String screenTag, final List<String> screenLabels, final boolean hasOffsetCorrectionSet, final String stringPositions, ResultCallback<Boolean> resultCallback) {
        Logger2.debug("captureScreenshotOfView called with parameters screenTag: %s", screenTag);
        ResultCallback<Boolean> callback = resultCallback;
        if (screenTag == null || screenTag.isEmpty()) {
            Logger2.error("No Label supplied! Supply a screen label to upload a screenshot.");
            return;
        }
        try {
            List<CollectedString> textPositions = new ArrayList<>();

            // collect string positions from all views
            for (View view : views) {
                textPositions.addAll(collectStringsInView(view));
            }

            Logger2.debug("number of stringPositions found %s", textPositions.size());

            if (null != screenLabels) {
                for (String key : screenLabels) {
                    if (null != key) {
                        if (!key.isEmpty() && isBaseLanguageKey(key)) {
                            textPositions.add(new CollectedString(key, getTranslation(key, null)));
                        }
                    }
                }
            }

            if (null != stringPositions) {
                try {
                    JSONObject dataObj = new JSONObject(stringPositions);
                    JSONArray json = dataObj.getJSONArray("ALStringPositions");

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        String key = null;
                        try {
                            key = jsonObject.getString("key");
                            // Keys that are empty or absent from the base language become null, so
                            // the entry is sent as plain text with its position.
                            key = (key.isEmpty() || !isBaseLanguageKey(key)) ? null : key;
                        } catch (JSONException e) {
                            key = null;
                        }
                        String value = jsonObject.getString("value");
                        int x = jsonObject.getInt("x");
                        int y = jsonObject.getInt("y");
                        int width = jsonObject.getInt("width");
                        int height = jsonObject.getInt("height");

                        // In draftMode2 only entries whose key survived are kept; outside it every
                        // entry is kept, keyed or not.
                        boolean baseKeyFoundWithinDraftMode = draftMode2 && key != null && isBaseLanguageKey(key);

                        if (!draftMode2 || baseKeyFoundWithinDraftMode) {
                            textPositions.add(new CollectedString(key, value, x, y, width, height));
                        }
                    }
                } catch (JSONException e) {
                    Logger2.error("Error Parsing string positions: %s - Error: %s", stringPositions, e.toString());
                }
            }

            // AppStore.takeScreenshot runs on the current thread; captureScreenshotNoCheck makes
            // that the main thread.
            uploadScreen(screenTag, textPositions, AppStore.takeScreenshot(views), hasOffsetCorrectionSet, callback);
        } catch (Exception ex) {
            Logger2.debug("Exception while capturing screenshot : %s", ex);
        }
    }

    /**
     * Reads the static enabled flag that updateTranslations clears after its first run, not
     * sdkEnabled.
     */
    public static boolean accessIsEnabled(SydalioManager manager) {
        return manager.isEnabled();
    }

    /**
     * Only refreshes AppStore's language through update().
     */
    public static void accessUpdate(SydalioManager manager) {
        manager.update();
    }

	/**
	 * Requests translations for every group in every language, sends the missing-string cache
	 * along, and feeds a 200 reply to database.readResponse. With the database disabled the
	 * callback gets false at once; otherwise the work runs on the handler thread or inline, and
	 * the callback is called once from the finally block.
	 */
	private synchronized void updateTranslations(final List<String> groups, final List<String> languages, final String serverURL, final SydalioCallback callback) {
        if(database.enabled) {

            Logger2.debug("update called with parameters groups: %s and languages: %s", groups, languages);
            final SydalioManager manager = this;
            Runnable updateRunnable = new Runnable() {
                // Set through setCallback on the anonymous class; it shadows the parameter of the
                // same name and holds the same object.
                SydalioCallback callback;

                public Runnable setCallback(SydalioCallback callback) {
                    this.callback = callback;
                    return this;
                }

                @Override
                public void run() {
                    boolean success = false;
                    //Check parameters for defaults
                    List<String> groups2 = null;
                    List<String> languages2 = null;

                    // A passed group list is copied, but without one missingKeys itself is used;
                    // the language list is always rebuilt by buildLanguageListOf, so additions
                    // below never reach the caller's list.
                    if (groups != null && groups.size() > 0) {
                        groups2 = new ArrayList<>();
                        groups2.addAll(groups);
                    } else {
                        groups2 = getMissingKeys(manager);
                    }
                    if (languages != null && languages.size() > 0)
                        languages2 = buildLanguageListOf(SydalioManager.this, languages);
                    else
                        languages2 = buildLanguageListOf(SydalioManager.this, getKeys(manager));

                    Logger2.verbose("update will execute with groups: %s and languages: %s", groups2, languages2);

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // check if there are missing translations
                    boolean addRequestData = false;
                    // Languages that appear only in the cache are added to the request, e.g.
                    // cached entries for "it" when only "de" was asked for make the request cover
                    // "it" too.
                    synchronized (getTranslationCache(manager)) {
                        if (getTranslationCache(manager).size() > 0) {
                            JSONObject missingEntries = new JSONObject();
                            try {
                                for (Map.Entry<String, HashMap<String, String>> entry : getTranslationCache(manager).entrySet()) {
                                    HashMap<String, String> value = entry.getValue();
                                    JSONObject missingKeys = new JSONObject();
                                    for (Map.Entry<String, String> keyEntry : value.entrySet()) {
                                        // Null cached values are sent as empty strings.
                                        missingKeys.put(keyEntry.getKey(), keyEntry.getValue() != null ? keyEntry.getValue() : "");
                                    }
                                    missingEntries.put(entry.getKey(), missingKeys);
                                    if (!languages2.contains(entry.getKey())) {
                                        languages2.add(entry.getKey());
                                        Logger2.verbose("Add missing string lang which was not requested = " + entry.getKey());
                                    }
                                }
                            } catch (JSONException e) {
                                Logger2.error("Error 164 - Error preparing Missing Strings. %s", e.getLocalizedMessage(), e);
                            }
                            params.put("missingEntries",missingEntries);

                            Logger2.verbose("missing json %s", missingEntries);

                            addRequestData = true;
                        }
                    }

                    HashMap<String, HashMap<String, Integer>> requestedDataHash = new HashMap<>();

                    for (String language : languages2) {
                        HashMap<String, Integer> langHash = new HashMap<>();

                        for (String group : groups2) {
                            Integer datetime = 0;

                            // In draft mode every group is requested with 0; otherwise the
                            // datetime the database stores for that group and language is sent.
                            if (!isDraftMode())
                                datetime = getInstance(SydalioManager.this).lookupGroupDatetime(group, language);

                            langHash.put(group, datetime);
                        }

                        requestedDataHash.put(language, langHash);
                    }

                    params.put("requestedData", requestedDataHash);

                    // When debugMode holds and callIsAllowedHost rejects the server URL, device data is
                    // added and the request turns into a POST.
                    if(manager.debugMode && !callIsAllowedHost(manager, serverURL))
                        addRequestData = true;

                    if(isDraftMode()) {
                        params.put("returnDraft", true);
                        addRequestData = true;
                    }

                    //add RequestData to Body
                    if(addRequestData) {
                        params.put("deviceModel", AppStore.deviceModel);
                        params.put("genuine", AppStore.genuine);
                        params.put("platform", AppStore.platform);
                        params.put("operatingSystem", AppStore.operatingSystem);
                        params.put("bundleIdentifier", AppStore.bundleIdentifier);
                        params.put("bundleVersion", AppStore.bundleVersion);
                        params.put("did", AppStore.deviceId);
                        params.put("deviceLanguage", AppStore.deviceLanguage);
                        params.put("deviceLanguageLong", AppStore.deviceLanguageLong);
                        params.put("deviceLocale", AppStore.deviceLocale);
                        params.put("sdkVersion", Sydalio.getSdkVersion());
                    }

                    String hostURL = serverURL + "/v4/mobile-apps/sdk/" + getInstance(manager).appId;

                    HttpURLConnection urlConnection = null;
                    URL url = null;

                    HashMap<String, Object> sendParams = params;

                    // missingEntries is already a JSONObject and is put as it is; requestedData is
                    // converted from nested maps, keeping only String-to-Integer entries.
                    JSONObject bodyObject = new JSONObject();
                    for (String key : sendParams.keySet()) {
                        try {
                            Object value = sendParams.get(key);
                            if(value instanceof List) {
                                JSONArray jsonArray = new JSONArray();
                                for(Object obj : (List<?>) value) {
                                    if(obj instanceof String)
                                        jsonArray.put(obj);
                                }
                                value = jsonArray;
                            }else if(value instanceof HashMap<?,?>) {
                                JSONObject jsonObject = new JSONObject();
                                for(Object hashKey: ((HashMap<?,?>)value).keySet()) {
                                    if (hashKey instanceof String && ((HashMap) value).get(hashKey) instanceof HashMap<?, ?>) {
                                        JSONObject newObject = new JSONObject();
                                        HashMap<?,?> valueHashMap = (HashMap<?, ?>) ((HashMap) value).get(hashKey);
                                        for (Object valueKey : valueHashMap.keySet()) {
                                            if (valueKey instanceof String && valueHashMap.get(valueKey) instanceof Integer ) {
                                                newObject.put((String)valueKey, (Integer) valueHashMap.get(valueKey));
                                            }
                                        }
                                        jsonObject.put((String)hashKey, newObject);
                                    }
                                }
                                value = jsonObject;
                            }

                            bodyObject.put(key, value);
                        } catch (JSONException e) {
                            Logger2.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                        }
                    }

                    JSONObject requestedData = null;

                    ArrayList<String> keys = null;

                    // The languages in requestedData are re-inserted in sorted order, e.g. fr, de,
                    // en become de, en, fr.
                    try {
                        requestedData = bodyObject.getJSONObject("requestedData");

                        keys = new ArrayList<>();

                        Iterator <String> it = requestedData.keys();
                        while(it.hasNext()){
                            keys.add(it.next().toString());
                        }
                        Collections.sort(keys);

                        JSONObject modifiedRequestedData = new JSONObject();
                        for (String valueKey : keys) {
                            modifiedRequestedData.put(valueKey, requestedData.get(valueKey));
                        }

                        bodyObject.put("requestedData", modifiedRequestedData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    String inputStr2 = bodyObject.toString();

                    // The fixed string bracketing the body here must equal the timestamp header
                    // set below, or the HMAC will not match.
                    String stringWithTime = "213374411" + inputStr2 + "213374411";

                    final String hashValue = AppStore.computeHmac(stringWithTime, getInstance(manager).secret);

                    // POST is used only when extra data rides in the body: missing entries, the
                    // debugMode case, or draft mode. Otherwise the body goes URL-encoded into the
                    // params query and the device fields move to headers.
                    boolean usePost = addRequestData;

                    // POST also sets addRequestData for missing entries, so any cache content
                    // forces a POST.
                    int responseCode = -1;

                    try {
                        // The URL-encoded body goes into the params query, while the HMAC covers
                        // the unencoded string.
                        if (!usePost)
                            hostURL = hostURL + "?params=" + java.net.URLEncoder.encode(inputStr2, "UTF-8");

                        url = new URL(hostURL);

                        Logger2.verbose("sydalio host url '%s'", hostURL);

                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod(usePost ? "POST" : "GET");
                        // Asking for gzip explicitly means the connection does not decompress for
                        // us, so the gzip content encoding is handled below.
                        urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("timestamp", "213374411");
                        urlConnection.setRequestProperty("hmac", hashValue);
                        urlConnection.setRequestProperty("lastversion", Integer.toString(getInstance(manager).lastVersion));
                        if (usePost) {
                            urlConnection.setDoOutput(true);
                            urlConnection.setFixedLengthStreamingMode(inputStr2.getBytes().length);
                            OutputStream os = urlConnection.getOutputStream();
                            os.write(inputStr2.getBytes());
                            os.flush();
                        } else {
                            urlConnection.setRequestProperty("deviceModel", AppStore.deviceModel);
                            urlConnection.setRequestProperty("genuine", AppStore.genuine);
                            urlConnection.setRequestProperty("platform", AppStore.platform);
                            urlConnection.setRequestProperty("operatingSystem", AppStore.operatingSystem);
                            urlConnection.setRequestProperty("bundleIdentifier", AppStore.bundleIdentifier);
                            urlConnection.setRequestProperty("bundleVersion", AppStore.bundleVersion);
                            urlConnection.setRequestProperty("did", AppStore.deviceId);
                            urlConnection.setRequestProperty("deviceLanguage", AppStore.deviceLanguage);
                            urlConnection.setRequestProperty("deviceLanguageLong", AppStore.deviceLanguageLong);
                            urlConnection.setRequestProperty("deviceLocale", AppStore.deviceLocale);
                            urlConnection.setRequestProperty("sdkVersion", Sydalio.getSdkVersion());
                        }
                        responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            JsonResponseReader reader2 = null;

                            if ((urlConnection.getContentEncoding() != null) && urlConnection.getContentEncoding().equals("gzip")) {
                                GZIPInputStream gzipInput = new GZIPInputStream(urlConnection.getInputStream());
                                InputStreamReader reader = new InputStreamReader(gzipInput, "UTF-8");
                                reader2 = new JsonResponseReader(reader);
                            } else {
                                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
                                reader2 = new JsonResponseReader(reader);
                            }

                            // readResponse consumes the stream into the database, and its result
                            // decides success.
                            success = getInstance(manager).readResponse(reader2);

                            if (success) {
                                Logger2.debug("Response content length (in Bytes): %d", reader2.getContentLength());

                                // When draft access is no longer granted after the reply is read,
                                // draft mode is switched off and the draft cache cleared.
                                if (manager.isDraftMode() && !SydalioManager.this.hasDraftAccess()) {
                                    runSetActive(manager, false);
                                    getInstance(manager).clearDraftCache();
                                }

                                // After a POST the app language is refreshed through update().
                                if (usePost)
                                    accessUpdate(manager);
                            }

                            // This static flag is one-shot: the first 200 response runs
                            // callStartSearchKeys once, whether or not parsing succeeded.
                            if (SydalioManager.isFillMissingStringsPending()) {
                                SydalioManager.setFillMissingStringsPending(false);
                                callStartSearchKeys(SydalioManager.this);
                            }
                        } else {
                            StringBuilder sb = new StringBuilder();
                            // error responses carry their body in the error stream
                            InputStream errorStream = urlConnection.getErrorStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : urlConnection.getInputStream()));
                            String inputLine;
                            while ((inputLine = br.readLine()) != null) {
                                sb.append(inputLine);
                            }
                            String bodyString = sb.toString();
                            urlConnection.disconnect();
                            JSONObject responseJson = null;
                            try {
                                responseJson = new JSONObject(bodyString);
                            } catch (Exception e) {
                                Logger2.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), responseCode, e);
                            }

                            if (responseJson == null) {
                                Logger2.error("Error 167 - Failed to parse json response. (%s, StatusCode = %d)", bodyString, responseCode);
                            } else {
                                String errorMessage = null;
                                try {
                                    errorMessage = responseJson.getString("message");
                                } catch (JSONException e) {
                                    Logger2.verbose("Error doesn't contain a message. (%s, StatusCode = %d)", bodyString, responseCode);
                                }
                                Logger2.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", (errorMessage == null ? "No message found" : errorMessage), responseCode);
                            }
                            success = false;
                        }

                        urlConnection.disconnect();
                    } catch (MalformedURLException exception) {
                        Logger2.error("Error 169 - MalformedURLException %s - StatusCode %d", exception, responseCode, exception);
                    } catch (IOException ex) {
                        Logger2.error("Error 170 - IOException %s - StatusCode %d", ex, responseCode, ex);
                        ex.printStackTrace();
                    } catch (Exception e) {
                        Logger2.error("Error 171 - Exception %s - StatusCode %d", e, responseCode, e);
                    } finally {
                        if (SydalioManager.isEnabled()) {
                            SydalioManager.setEnabled(false);
                            Logger2.info("%sinitialized!", success ? "successfully " : "");
                        }

                        if (callback != null)
                            callback.onComplete(success);
                    }
                }
            }.setCallback(callback);

            if (filterEnabled) {
                executeAsync(updateRunnable);
            } else {
                updateRunnable.run();
            }
        }else {
            if(callback != null)
                callback.onComplete(false);
        }
    }

	/**
	 * The returned runnable is also the lock and wait object shared by init() and the init thread.
	 */
	public static Runnable getInitRunnable(SydalioManager manager)
	{
		return manager.initRunnable;
	}

	/**
	 * Closes only the issue overlay; the draft overlay stays open.
	 */
	public static void callResetState(SydalioManager manager)
	{
		manager.removeIssueOverlay();
	}

	/**
	 * Runs fillMissingStrings on the calling thread, which is the handler thread when reached from
	 * updateTranslations.
	 */
	public static void callStartSearchKeys(SydalioManager manager)
	{
		manager.fillMissingStrings();
	}

	/**
	 * The argument is the server URL that updateTranslations checks.
	 */
	public static boolean callIsAllowedHost(SydalioManager manager, String apiKey)
	{
		return manager.isAllowedHost(apiKey);
	}

	public static boolean callToggleOverlay(SydalioManager manager)
	{
		return manager.toggleOverlay();
	}

	/**
	 * sets the default locale and applies it to the app and activity resources
	 */
	private void setDeviceLocale(Locale locale)
	{
		// The JVM default locale changes first, so applyStoredLanguage and setLanguage compare
		// against it afterwards.
		Locale.setDefault(locale);
		context.getApplicationContext().getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		AppStore.setConfigurationLocale(configuration, locale);
		// this.context is already set, so initContext only swaps in the locale context's resources
		// for later lookups.
		initContext(AppStore.createContext(context, configuration));

		// When AppStore can reach the current activity's wrapper, its base resources get the new
		// locale too.
		ContextWrapper wrapper = AppStore.getActivityWrapper();
		Resources activityResources;
		if (wrapper != null)
		{
			activityResources = wrapper.getBaseContext().getResources();
			Configuration activityConfiguration = activityResources.getConfiguration();
			AppStore.setConfigurationLocale(activityConfiguration, locale);
			initContext(AppStore.updateConfiguration(wrapper, activityResources, activityConfiguration));
		}
		else
			activityResources = null;

		Logger2.error("setDeviceLocale :  defLocale " + Locale.getDefault()
				+ " activity locale " + (activityResources != null ? AppStore.getResourceLocale(activityResources) : " failed to access ")
				+ " appCxt locale " + AppStore.getResourceLocale(resources));
	}

	/**
	 * Compares after AppStore.normalizeLanguage on both sides; a null on either side gives false.
	 */
	private boolean isBaseLanguage(String language)
	{
		return isSameLanguage(language, database.baseLanguage);
	}

	public static boolean isCollectAll(SydalioManager manager)
	{
		return manager.collectAll;
	}
	
	/**
	 * internal function
	 * takes the key/value pair and puts it into the cache and the serialize queue
	 */
	private boolean storeMissingEntry(final String language, String key, final String value)
	{

		// do we store into database?
		if(!isDraftMode() && !AppStore.isDebuggerConnected())
			return false;

		// draft mode for key ? if not, we bail out here
		if(!draftMode && !AppStore.isKeyIncluded(key))
			return false;

		// we only store when missing entries are collected and
		// if the language is allowed
		if(!database.collect)  
			return false;
 
		// Only languages the database knows are cached; with draft mode off, a key must also pass
		// AppStore.isKeyIncluded above.
		if(!database.hasLanguage(language))
			return false;
		
		// some sanity checks
		if(key == null)
		{
			return false;
		}

		try
		{
			// check overall key length
			int l = key.getBytes("UTF-8").length;
			// Keys are measured in UTF-8 bytes, not characters, against maxKeyBytes (997): a
			// 500-character key of two-byte characters is 1000 bytes and is rejected.
			if(l > maxKeyBytes)
			{
				Logger2.warn("You are using an ID that is to large to be uploaded to Sydalio since the maximum ID length is %d Bytes while yours is %d. Please shorten the ID: %s", maxKeyBytes, l, key);
				return false;
			}

			// if key == text and the key is longer than recommended we log the info
			else
			{
				// Only an info log; a key that equals its text and is over recommendedKeyBytes (20) bytes
				// is still stored.
				if (
						key.equals(value) &&
						l > recommendedKeyBytes
						)
					Logger2.info("Key %s is the same as the source text and contains whitespace or is a longer string than recommended. This can lead to localisation errors. Please consider using a shorter key for this text", key);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// new line terminators are removed from the key
		String sep = System.getProperty("line.separator");
		// Line separators are stripped, e.g. "a\nb" where the separator is "\n" becomes "ab"; a
		// key made only of separators is rejected.
		if(key.contains(sep))
		{
			key = key.replace(sep, "");
			if (key.isEmpty())
			{
				Logger2.info("storeMissingEntry key %s only consists of a new line, this is not supported", key);
				return false;
			}
			else
			{
				Logger2.info("storeMissingEntry key %s contains a new line, this is not supported, please use single line keys", key);
			}
		}

		synchronized (translationCache)
		{
			HashMap<String, String> map = translationCache.get(language);
			if(map == null)
			{
				map = new HashMap<String, String>();
				translationCache.put(language, map);
			}

			// now store
			if(!map.containsKey(key))
			{
				Logger2.debug("storeMissingEntry storing now : language %s, key %s, value %s, collect : %s", language, key, value, database.collect);
				map.put(key, value);
			}
			else
			{
				return false;
			}
		}

		// The first new entry starts the ten-second countdown and later ones join it, so entries
		// stored within that window go out in one request.
		queueMissingTranslations();

		return true;
	}

	public static boolean isFillMissingStringsPending() {
		return cacheFlagDefault;
	}

	public static boolean setFillMissingStringsPending(boolean enabledStatus) {
		cacheFlagDefault = enabledStatus;
		return cacheFlagDefault;
	}

	public static boolean getSkipTranslation(SydalioManager manager){return manager.draftMode2;}

	/**
	 * Returns the translation of a key for the given language
	 */
	private String getStringForLanguage(String key, int id, final String language)
	{
		// localFallback true makes lookupString return the key itself when draftMode2 is on.
		return lookupString(key, id, language, true);
	}

	public static Resources getResources(SydalioManager manager)
	{
		return manager.resources;
	}

	/**
	 * Reads the app resource by id, or looks the key up as a string resource name when id is 0 or
	 * less; any failure or unknown name returns the key itself.
	 */
	private String getLocalString(String key, int id)
	{
		if (key.equals("mealSwap.error.chatText"))
			logDebugState("getStringLocal","1243");

		String result = key;


		try
		{
			if(id <= 0)
			{
				id = resources.getIdentifier(key, "string", context.getPackageName());
			}

			if(id > 0)
			{
				result =  resources.getString(id);
			}
		}
		catch(Exception e)
		{
			// fall back to the key
		}

		if (key.equals("mealSwap.error.chatText"))
			Logger2.debug("getStringLocal returning: " + result);

		return result;
	}

	/**
	 * Reads one key for one language: in draft mode from the cached translation record, otherwise
	 * through database.lookupTranslation. With the database disabled it returns getLocalString;
	 * with localFallback and draftMode2 it returns the key. Null means the database has no entry,
	 * including a draft-mode key with no cached record.
	 */
	private String lookupString(String key, int id, final String language, boolean localFallback)
	{
		if (key.equals("mealSwap.error.chatText"))
			logDebugState("getStringWithLanguage", "1079");

		if(localFallback && draftMode2)
				return key;

		String translatedString = null;

		// should we _not_ use the database and just return the local string
		if(!database.enabled)
			return getLocalString(key, id);

		if (isDraftMode())
		{
			SydalioSettings.CachedTranslation ct = database.getCachedTranslation(key, language);

			if (ct != null)
			{
				// With useDraftValues the order is draft, translated, draft fallback, then
				// fallback, skipping empty values; e.g. an empty draft and translated "Hallo"
				// gives "Hallo". Without it only translated and then fallback are used, and the
				// fallback is returned even when empty.
				if (useDraftValues)
				{
					if (ct.draftValue != null && ct.draftValue.length() > 0)
						translatedString = ct.draftValue;
					else if (ct.translatedValue != null && ct.translatedValue.length() > 0)
						translatedString = ct.translatedValue;
					else if (ct.draftFallbackValue != null && ct.draftFallbackValue.length() > 0)
						translatedString = ct.draftFallbackValue;
					else
						translatedString = ct.fallbackValue;
				}
				else
				{
					translatedString = null;
					if (ct.translatedValue != null && ct.translatedValue.length() > 0)
						translatedString = ct.translatedValue;
					else
						translatedString = ct.fallbackValue;
				}
			}
		}
		else
		{
			translatedString = database.lookupTranslation(key, language);
		}

		if (key.equals("mealSwap.error.chatText"))
			Logger2.debug("SydalioHF getStringWithLanguage returning: " + translatedString);

		return translatedString;
	}

	public static boolean callToggleOverlayCheck(SydalioManager manager)
	{
		return manager.toggleOverlay();
	}
	
	/**
	 * get translated string from the database or getString from resources
	 */
	private String getStringForKey(String key, String value, int id)
	{
		if (key != null && key.equals("mealSwap.error.chatText"))
		{
			draftMode3 = true;
			logDebugState("getString", "1277");
		}

		if(key == null)
		{
			Logger2.info("A null key was used: "+value);
			return null;
		}

		// In draftMode2 the key is returned before newline stripping or any lookup.
		if (draftMode2)
			return key;

		// keys must not contain a newline
		String sep = System.getProperty("line.separator");
		if(sep != null && key.contains(sep))
		{
			key = key.replace(sep, "");
			Logger2.info("storeMissingEntry key %s contains a new line, this is not fully supported, please use single line keys", key);
		}

		// A key made only of line separators is empty here and yields an empty string.
		if(key.isEmpty())
			return "";
				
		// With the database disabled or the SDK off, only app resources are consulted.
		if(!database.enabled || !sdkEnabled)
		{
			return getLocalString(key, id);
		}
		
		if(value == null)
			value = "";

		String translatedString = null;

		String targetLanguage = AppStore.currentLanguage;
		String defLanguage = AppStore.deviceLanguage;
		String baseLanguage = database.baseLanguage;
		
		// E.g. current language de-AT with no entry and device language de with "Hallo" returns
		// "Hallo"; the base language is tried only when both come back null or empty.
		translatedString = getStringForLanguage(key, id, targetLanguage);

		// zh-Hant-HK falls back to zh-Hant
		if ((translatedString == null || translatedString.isEmpty()) && targetLanguage.equals("zh-Hant-HK"))
		{
			if (key.equals("mealSwap.error.chatText"))
				Logger2.debug("SydalioHF value null, trying zh-Hant-HK");

			translatedString = getStringForLanguage(key, id, AppStore.languageMapping.containsKey("zh-Hant") ? AppStore.languageMapping.get("zh-Hant") : "zh-Hant");
		}

		// if we have nothing for the current language, we try the device language
		if(!defLanguage.contentEquals(targetLanguage) && (translatedString == null || translatedString.isEmpty()))
		{
			if (key.equals("mealSwap.error.chatText"))
				Logger2.debug("SydalioHF value null, trying deviceLanguage");

			translatedString = getStringForLanguage(key, id, defLanguage);
		}

		// then the base language
		if (translatedString == null || translatedString.isEmpty())
		{
			if (key.equals("mealSwap.error.chatText"))
				Logger2.debug("SydalioHF value null, trying baseLanguage");

			translatedString = getStringForLanguage(key, id, baseLanguage);
		}

		// missing covers null and empty results, missingInDatabase only null, so an empty stored
		// value falls back to the resource or the given value but is not recorded as missing.
		boolean missing = translatedString == null || translatedString.isEmpty();
		boolean missingInDatabase = translatedString == null;

		// lets check if we have a value in the resources
		boolean foundValue = false;
		if(missing)
		{
			try
			{
				if(id <= 0)
				{
					id = resources.getIdentifier(key, "string", context.getPackageName());
				}

				if(id > 0)
				{
					translatedString = resources.getString(id);
					foundValue = true;
				}
			}
			catch(Exception e)
			{
				foundValue = false;
			}

			// if we still have an empty value, use the given value
			if(translatedString == null || translatedString.isEmpty())
			{
				translatedString = value;
			}

			// the given value is used, so store it as missing entry
			if(missingInDatabase && !value.isEmpty() && value.equals(translatedString))
			{
				// E.g. key "title" with value "Welcome", no database entry and no resource stores
				// base: {title: Welcome}; when a resource exists and differs from value, that text
				// is returned and nothing is stored.
				storeMissingEntry(baseLanguage, key, value);
			}
		}

		// if we still have empty translated string, default to the key
		if(translatedString.isEmpty() && !foundValue)
		{
			if (draftMode3) {
				Logger2.debug("SydalioHF getString line 1371, translatedString was not found in DB and it was not found in resources: " + key);
			}
			translatedString = key;
		}
		
		if (draftMode3)
		{
			Logger2.debug("getString called - key: '%s' value: '%s'", key, translatedString);
		}

		// a value starting with "@string/" references another key
		if(translatedString.startsWith("@string/"))
		{
			// "@string/" has eight characters, so the rest is the referenced name, e.g.
			// "@string/ok" gives "ok", which is resolved again through getTranslation.
			String ref = translatedString.substring(8);
			if (draftMode3)
			{
				Logger2.debug("String with reference found: key : %s, value : %s", key, translatedString);
			}
			
			if(!ref.equals(key))
			{
				String value2 = getTranslation(ref,null);
				// When the referenced key comes back as its own name, meaning nothing was found,
				// the "@string/" value is kept.
				if (!ref.equals(value2))
					translatedString = value2;
			}

			// a key referencing itself is resolved from the local resources
			else
			{
				translatedString = getLocalString(key, id);
			}
		}


		if (key.equals("mealSwap.error.chatText"))
		{
			Logger2.debug("SydalioHF, getString AlInternal 1391 returning final value: "+translatedString);
			draftMode3 = false;
		}

		return translatedString;
	}

	public static Context getContext(SydalioManager manager)
	{
		return manager.context;
	}

	public static MissingTranslationTimer getMissingTimer(SydalioManager manager)
	{
		return manager.missingTimer;
	}

	public static String getBaseUrl(SydalioManager manager)
	{
		return manager.baseUrl;
	}

	/**
	 * Replaces each %{name} with its value in map order, e.g. "You have %{n} items" with {n=3}
	 * gives "You have 3 items".
	 */
	private String replacePlaceholders(String value, Map<String,String> placeholders)
	{
		for(Map.Entry<String,String> entry : placeholders.entrySet())
		{
			value = value.replace("%{"+entry.getKey()+"}", entry.getValue());
		}

		return value;
	}

	public static List getKeys(SydalioManager manager)
	{
		return manager.keys;
	}

	/**
	 * 
	 * Collect overrides
	 * 
	 * @return HashMap<String,String>
	 *
	 */
	private HashMap<String,String> collectOverrides(
			Resources resources,
			Class localString,
			Class localPluralString,
			Class localArray)
	{
		// Builds one key-to-value map from a single Resources: strings under their name, plurals
		// under name[form] for each distinct rule, arrays under name[index]. fillMissingStrings
		// calls it for the base-language and root locales and compares each scanned locale against
		// both.
		HashMap<String,String> result = new HashMap<String,String>();

		String key2 = "";
		int intValue = 0;

		//
		//
		// STRINGS
		if (localString != null)
		{
			for(Field field : localString.getFields())
			{
				String key = field.getName();
				intValue = 0;

				try
				{
					// An ID_SYDALIO_OVERRIDE_ resource takes precedence over the field's own
					// string.
					String fullKey = "ID_SYDALIO_OVERRIDE_" + key;
					intValue = resources.getIdentifier(fullKey, "string", context.getPackageName());
					if (intValue == 0) {
						intValue = field.getInt(localString);
						key2 = resources.getResourceEntryName(intValue);
						if (!key.equals(key2))
							intValue = 0;
					}
				}
				catch(IllegalAccessException iae)
				{
					intValue = resources.getIdentifier(key, "string", context.getPackageName());
				}
				catch(Exception e)
				{
					continue;
				}

				if (intValue != 0)
				{
					String result2 = "";

					try
					{
						result2 = resources.getString(intValue);
					}
					catch (Resources.NotFoundException nfe)
					{
						Logger2.error(nfe.toString());
						Logger2.error("Exception trying to get String with key(1) : %s and id : %s for locale : %s - %s", key, intValue, AppStore.getResourceLocale(resources).getLanguage(), nfe.getMessage());
						result2 = "";
					}

					if (!AppStore.isKeyIncluded(key))
						continue;

					result.put(key, result2);
				}
			}
		}


		// ////////////// //
		// PLURAL STRINGS //
		// ////////////// //

		if (localPluralString != null)
		{
			for(Field field : localPluralString.getFields())
			{
				String key = field.getName();
				intValue = 0;

				// getting the identifier by using java reflection
				try
				{
					int id = field.getInt(localPluralString);
					key2 = resources.getResourceEntryName(id);
					if (!key.equals(key2))
						intValue = 0;
					else
						intValue = id;
				}
				catch (Resources.NotFoundException nfe)
				{
					intValue = 0;
				}
				catch(IllegalAccessException iae)
				{
					intValue = resources.getIdentifier(key, "plurals", context.getPackageName());
				}
				catch(Exception e)
				{
					intValue = 0;
					continue;
				}

				if (intValue != 0)
				{
					// sample quantities, one string is collected per plural rule
					int[] keys = new int[] {0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 50, 100, 101, 1000, 1001, 9999, -1};

					HashSet<Sydalio.PluralRule> obtainedRules = new HashSet<Sydalio.PluralRule>();
					for (int quantity : keys)
					{
						// The plural rule comes from the locale of the given Resources, whereas
						// fillMissingStrings passes the scanned locale's codes.
						Sydalio.PluralRule pushRule = PluralRules.getPluralRule(quantity, AppStore.getResourceLocale(resources).toLanguageTag(), AppStore.getResourceLocale(resources).getLanguage());
						if (obtainedRules.contains(pushRule))
							continue;
						obtainedRules.add(pushRule);

						key2 = key+"["+ pluralForms.get(pushRule) +"]";
						String result2 = "";

						try
						{
							result2 = resources.getQuantityString(intValue, quantity);
						}
						catch (Resources.NotFoundException nfe)
						{
							Logger2.error(nfe.toString());
							Logger2.error("Exception trying to get String with key(2) : %s and id : %s for locale : %s - %s", key, intValue, AppStore.getResourceLocale(resources).getLanguage(), nfe.getMessage());
							result2 = "";
						}

						if (!AppStore.isKeyIncluded(key))
							continue;


						result.put(key2, result2);
					}
				}
			}
		}

		// string arrays, every item is stored under key[index]
		if (localArray != null)
		{
			for(Field field : localArray.getFields())
			{
				String key = field.getName();

				if (!AppStore.isKeyIncluded(key))
					continue;

				intValue = 0;
				// getting the id of an array
				try
				{
					intValue = field.getInt(localArray);
					key2 = resources.getResourceEntryName(intValue);
					if (!key.equals(key2))
						intValue = 0;
				}
				catch(IllegalAccessException iae)
				{
					intValue = resources.getIdentifier(key, "array", context.getPackageName());
				}
				catch(Exception e){continue;}

				if(intValue != 0)
				{
					String[] result2 = null;

					try
					{
						result2 = resources.getStringArray(intValue);
					}
					catch (Resources.NotFoundException nfe)
					{
						Logger2.error(nfe.toString());
						Logger2.error("Exception trying to get StringArray with key(3) : %s and id : %s for locale : %s - %s", key, intValue, AppStore.getResourceLocale(resources).getLanguage(), nfe.getMessage());
						result2 = null;
					}


					if(result2 != null)
					{
						for(int i=0,max=result2.length;i<max;i++)
						{
							key2 = key+"["+i+"]";
							String value = result2[i];
							// Null elements are skipped, so their index gets no entry.
							if(value != null)
							{
								result.put(key2, value);
							}
						}
					}
				}
			}
		}

		return result;
	}

	public static List getMissingKeys(SydalioManager manager)
	{
		return manager.missingKeys;
	}

	/**
	 * collects the items of a menu and of its submenus
	 */
	private List<MenuItem> collectMenuItems(Menu menu)
	{
		// Depth-first: an item is followed directly by its submenu items, e.g. A, A1, A2, B for A
		// with submenu A1 and A2; collectStringsInView matches navigation rows to this order.
		List<MenuItem> items = new ArrayList<MenuItem>();
		for(int i = 0;i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			items.add(item);
			if(item.hasSubMenu())
				items.addAll(collectMenuItems(item.getSubMenu()));
		}
		return items;
	}

	public static HashMap<String, HashMap<String, String>> getTranslationCache(SydalioManager manager)
	{
		return manager.translationCache;
	}

	public static CollectedString createCollectedString(SydalioManager manager, String key, String value, View view)
	{
		return manager.collectString(key, value, view);
	}

	/**
	 * creates a CollectedString with the screen position and size of the view
	 */
	private CollectedString collectString(String key, String value, View view)
	{
		int[] location = new int[2];
		// The position is the view's top-left corner on screen and the size its laid-out width and
		// height, both 0 before layout.
		view.getLocationOnScreen(location);
		int width = view.getWidth();
		int height = view.getHeight();
		int x = location[0];
		int y = location[1];
		return new CollectedString(key, value, x, y, width, height);
	}

	/**
	 * Chooses the draft-first order in lookupString while draft mode is on.
	 */
	public boolean useDraftValues = false;
    public ViewGroup overlayContainer = null;

    /**
     * Same as localizeMenu with the start log turned off.
     */
    public void localizeBottomNavigationMenu(int resId, Menu menu) {
        Logger2.debug("localize BottomNavigationMenu!");
        localizeMenu(resId, menu, false);
    }

    /**
     * Persisted draft flag, which can differ from draftMode; captureScreenshotWithTag accepts
     * either one.
     */
    private boolean isInDraftMode() {
        return AppStore.preferences.getBoolean("isInDraftMode", false);
    }

    /**
     * Defaults to true, so with no stored value the SDK counts as enabled.
     */
    private boolean isSydalioEnabled() {
        return AppStore.preferences.getBoolean("SydalioIsEnabled", true);
    }

    /**
     * Walks the view tree and records texts, hints, action-menu titles and bottom-navigation
     * labels with their screen bounds, using the key from the view's tags when the base language
     * has it and an empty key otherwise. In draftMode2, texts are kept only when the database maps
     * them back to a key. Because parents come before children, tags set here on navigation drawer
     * rows are read when the same walk reaches those rows.
     */
    private List<CollectedString> collectStringsInView(final View rootView) {
        if (rootView == null) {
            Logger2.error("collectStringsInView failed : view is null!");
            return null;
        }

        final List<CollectedString> collectedStringList = new ArrayList<>();
        try {
            walkViews(rootView, true, new ResultCallback<View>() {
                @Override
                public void onResult(View currentView) {
                    // Meeting a Compose host view sets active, which makes uploadScreen ask for
                    // OCR.
                    boolean isAndroidCompose = currentView.getClass().getName().contains("AndroidComposeView");
                    if (isAndroidCompose) {
                        setActive(SydalioManager.this, true);
                    }

                    // Check if current View is a TextView
                    boolean isTextView = currentView instanceof TextView;
                    String tag = null;
                    tag = (String) currentView.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY);
                    boolean skipTranslation = getSkipTranslation(SydalioManager.this);
                    if (skipTranslation) {
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            // Views that are not TextViews are tried through a reflective
                            // getText(); a failure is logged and the view is skipped.
                            CharSequence text = isTextView ? textView.getText() : (CharSequence) currentView.getClass().getMethod("getText").invoke(currentView);
                            if (text != null) {
                                // findKeyForValue maps the trimmed text back to a key in
                                // database.language; the text is then sent as both key and value.
                                if (getInstance(SydalioManager.this).findKeyForValue(text.toString().trim(), getInstance(SydalioManager.this).language) != null) {
                                    String value = text.toString().trim();
                                    collectedStringList.add(createCollectedString(SydalioManager.this, value, value, currentView));
                                }
                            }
                        } catch (Exception e) {
                            Logger2.info("Screenshot Text Show Id Mode Exception: " + e.toString());
                        }
                    }
                    else if (tag != null && callCheckTranslation(SydalioManager.this, tag)) {
                        Logger2.verbose("collect String from %s, tag for SYDALIO_TEXT_STRINGID_KEY is %s", currentView, tag);
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            CharSequence text = isTextView ? textView.getText() : (CharSequence) currentView.getClass().getMethod("getText").invoke(currentView);
                            if (text == null)
                                text = "";
                            collectedStringList.add(createCollectedString(SydalioManager.this, tag, text.toString(), currentView));
                        } catch (Exception e) {
                            Logger2.error("Screenshot Text with key Exception: " + e.toString());
                        }
                    }
                    else {
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            // Views without a matching tag contribute text only when they are
                            // TextViews.
                            CharSequence text = isTextView ? textView.getText() : null;
                            if (text != null) {
                                CollectedString collectedString = createCollectedString(SydalioManager.this, "", text.toString(), currentView);
                                collectedStringList.add(collectedString);
                            }
                        } catch (Exception e) {
                            Logger2.error("Screenshot Text without key Exception: " + e.toString());
                        }
                    }

                    String hintTag = null;
                    hintTag = (String) currentView.getTag(R.id.SYDALIO_HINT_STRINGID_KEY);
                    // Hints inside a TextInputLayout take the parent's bounds, so the position
                    // covers the whole field.
                    boolean isTextInputLayoutPresent = AppStore.classMatches(currentView.getParent().getClass(), "TextInputLayout");
                    if (hintTag != null && callCheckTranslation(SydalioManager.this, hintTag)) {
                        Logger2.verbose("collect String from %s, tag for SYDALIO_HINT_STRINGID_KEY is %s", currentView, hintTag);
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            CharSequence text = isTextView ? textView.getHint() : (CharSequence) currentView.getClass().getMethod("getHint").invoke(currentView);
                            if (text == null)
                                text = "";
                            collectedStringList.add(isTextInputLayoutPresent ? createCollectedString(SydalioManager.this, hintTag, text.toString(), (View) currentView.getParent()) : createCollectedString(SydalioManager.this, hintTag, text.toString(), currentView));
                        } catch (Exception e) {
                            Logger2.error("Screenshot Hint with key Exception: " + e.toString());
                        }
                    }
                    else {
                        TextView textView = isTextView ? (TextView) currentView : null;
                        try {
                            CharSequence text = isTextView ? textView.getHint() : null;
                            if (text != null) {
                                CollectedString collectedString = isTextInputLayoutPresent ? createCollectedString(SydalioManager.this, "", text.toString(), (View) currentView.getParent()) : createCollectedString(SydalioManager.this, "", text.toString(), currentView);
                                collectedStringList.add(collectedString);
                            }
                        } catch (Exception e) {
                            Logger2.error("Screenshot Hint without key Exception: " + e.toString());
                        }
                    }

                    // Titles are read from the private fields mItemData.mTitle and
                    // mTitleCondensed; when those fields cannot be read, the title is not
                    // collected.
                    if ((currentView.getClass().getSimpleName().equals("ActionMenuItemView"))) {

                        int menuId;
                        String entryName;
                        MenuItemMetadata stringMetadata;
                        try {
                            menuId = currentView.getId();
                            entryName = getResources(SydalioManager.this).getResourceEntryName(menuId);
                            stringMetadata = AppStore.metadata.lookup(entryName);
                            if ((stringMetadata != null) && (stringMetadata.titleKey() != null)) {
                                String title = null;
                                try {
                                    // Access the MenuItemImpl object
                                    Field mItemDataField = currentView.getClass().getDeclaredField("mItemData");
                                    mItemDataField.setAccessible(true);
                                    Object MenuItemImpl = mItemDataField.get(currentView);

                                    // Access the 'mTitle' field of the MenuItemImpl object
                                    Field mFullTitleField = MenuItemImpl.getClass().getDeclaredField("mTitle");
                                    mFullTitleField.setAccessible(true);
                                    title = mFullTitleField.get(MenuItemImpl).toString();
                                }
                                catch (Exception e) {
                                }
                                if (title != null) {
                                    collectedStringList.add(createCollectedString(SydalioManager.this, stringMetadata.titleKey(), title, currentView));
                                }
                            }

                            if (stringMetadata != null) {
                                if (stringMetadata.titleCondensedKey() != null) {
                                    String title = null;
                                    try {
                                        // Access the MenuItemImpl object
                                        Field mItemDataField = currentView.getClass().getDeclaredField("mItemData");
                                        mItemDataField.setAccessible(true);
                                        Object MenuItemImpl = mItemDataField.get(currentView);

                                        // Access the 'mTitleCondensed' field of the MenuItemImpl object
                                        Field mFullTitleField = MenuItemImpl.getClass().getDeclaredField("mTitleCondensed");
                                        mFullTitleField.setAccessible(true);
                                        title = mFullTitleField.get(MenuItemImpl).toString();
                                    }
                                    catch (Exception e) {}
                                    if (title != null) {
                                        collectedStringList.add(createCollectedString(SydalioManager.this, stringMetadata.titleCondensedKey(), title, currentView));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Check if current View is a NavigationMenuView (Material Design)
                    if (currentView instanceof NavigationMenuView) {
                        try {
                            NavigationMenuView navigationMenuView = (((NavigationMenuView) currentView));
                            // The parent must be a NavigationView. Rows are matched to menu items
                            // in order, one item taken per NavigationMenuItemView or TextView row,
                            // so the collectMenuItems order must line up with the adapter
                            // positions.
                            Menu menu = ((NavigationView) (navigationMenuView.getParent())).getMenu();
                            List<MenuItem> items = collectMenuItems(menu);

                            for (int i = 0; i < ((NavigationMenuView) currentView).getChildCount(); i++) {
                                RecyclerView.ViewHolder viewHolder = ((NavigationMenuView) currentView).findViewHolderForAdapterPosition(i);
                                if (viewHolder != null) {
                                    View menuItemView = viewHolder.itemView; // If it's a TextView (means that is a submenu)
                                    TextView menuItemTitleTextView = null;
                                    MenuItem menuItem = null;
                                    if (menuItemView instanceof NavigationMenuItemView) {
                                        menuItem = items.remove(0);
                                        for (int j = 0; j < ((NavigationMenuItemView) menuItemView).getChildCount(); j++) {
                                            View child = ((NavigationMenuItemView) menuItemView).getChildAt(j);
                                            if (child instanceof TextView) {
                                                menuItemTitleTextView = (TextView) child;
                                            }
                                        }
                                    } else if (menuItemView instanceof TextView) {
                                        menuItem = items.remove(0);
                                        menuItemTitleTextView = (TextView) menuItemView;
                                    }

                                    if (menuItemTitleTextView != null && menuItem != null) {
                                        int menuId = menuItem.getItemId();
                                        String entryName = getResources(SydalioManager.this).getResourceEntryName(menuId);
                                        MenuItemMetadata stringMetadata = AppStore.metadata.lookup(entryName);
                                        menuItemTitleTextView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, stringMetadata
                                                .titleKey());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // tab titles
                    if (currentView.getClass().getSimpleName().equals("BottomNavigationItemView")) {
                        String buttonLargeTitle, buttonSmallTitle;
                        int menuId;
                        String entryName;
                        MenuItemMetadata stringMetadata;
                        try {
                            menuId = currentView.getId();
                            entryName = getResources(SydalioManager.this).getResourceEntryName(menuId);
                            stringMetadata = AppStore.metadata.lookup(entryName);
                            if (stringMetadata != null) {
                                if (stringMetadata.titleKey() != null) {
                                    buttonLargeTitle = null;
                                    try {
                                        // Access the mLargeLabel TextView object
                                        Field mLargeLabelField = currentView.getClass().getDeclaredField("mLargeLabel");
                                        mLargeLabelField.setAccessible(true);
                                        TextView mLargeLabel = (TextView) mLargeLabelField.get(currentView);
                                        buttonLargeTitle = mLargeLabel.getText().toString();
                                    }
                                    catch (Exception e) {
                                    }
                                    if (buttonLargeTitle != null) {
                                        collectedStringList.add(createCollectedString(SydalioManager.this, stringMetadata.titleKey(), buttonLargeTitle, currentView));
                                    }
                                }

                                if (stringMetadata.titleCondensedKey() != null) {
                                    buttonSmallTitle = null;
                                    try {
                                        // Access the mSmallLabel TextView object
                                        Field mSmallLabelField = currentView.getClass().getDeclaredField("mSmallLabel");
                                        mSmallLabelField.setAccessible(true);
                                        TextView mSmallLabel = (TextView) mSmallLabelField.get(currentView);
                                        buttonSmallTitle = mSmallLabel.getText().toString();
                                    }
                                    catch (Exception e) {
                                    }
                                    if (buttonSmallTitle != null) {
                                        collectedStringList.add(createCollectedString(SydalioManager.this, stringMetadata.titleCondensedKey(), buttonSmallTitle, currentView));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            });
        } catch (Exception e) {
            Logger2.error("Exception while collecting strings : %s", e);
        }

        return collectedStringList;
    }

    // sync methods
    private synchronized boolean queueMissingTranslations() {
        Logger2.verbose("Queue send missing Translations.");
        // Returns false while a countdown is pending, so entries queued during those ten seconds
        // ride on the running timer; otherwise cancel and start restart the full ten seconds.
        if (busy) {
            Logger2.info("Already queued...");
            return false;
        }

        busy = true;
        missingTimer.cancel();
        missingTimer.start();
        return true;
    }

    public static List getMenuItems(SydalioManager applanmanager, Menu menu) {
        return applanmanager.collectMenuItems(menu);
    }

    public static List buildLanguageListOf(SydalioManager sydalio, List languageList) {
        return sydalio.buildValidLangKeyList(languageList);
    }

    /**
     * Skips the mode check of captureScreenshotWithTag. From a background thread the capture is
     * posted to the main thread; on the main thread it runs at once, with the root views taken
     * from AppStore.getRootViews when it runs.
     */
    private void captureScreenshotNoCheck(String screenTag, List<String> stringList, boolean isUpdate, String filename, ResultCallback<Boolean> callback) {
        Logger2.info("captureScreenshotNoCheck called with parameters screenTag: %s", screenTag);
        if (screenTag != null && !screenTag.isEmpty()) {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runUploadScreenshot(SydalioManager.this, AppStore.getRootViews(), screenTag, stringList, isUpdate, filename, callback);
                    }
                }, 0L);
            } else {
                captureScreenshot(AppStore.getRootViews(), screenTag, stringList, isUpdate, filename, callback);
            }
            return;
        }
        Logger2.warn("No tag supplied! Supply a screen tag to upload a screenshot.");
    }

    /**
     * Sets each item's title and condensed title from the keys AppStore.metadata records for this
     * menu resource, recursing into submenus with the same resId. Items without metadata keep
     * their title; items with an id of 0 or less are only logged.
     */
    public void localizeMenu(int resId, Menu menu, boolean logStart) {
        if (logStart) {
            Logger2.debug("localize Menu!");
        }
        String menuEntryName = resources.getResourceEntryName(resId);
        boolean isEnabled = database.enabled;
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() > 0) {
                String itemEntryName = resources.getResourceEntryName(item.getItemId());
                if (itemEntryName == null) {
                    Logger2.warn("Could not find menuId!");
                }
                MenuItemMetadata metadata = AppStore.metadata.lookupMenuItem(menuEntryName, itemEntryName);
                if (metadata == null) {
                    Logger2.warn("Could not find menu metadata for: " + menuEntryName + " with id: " + itemEntryName);
                } else {
                    String titleKey = metadata.titleKey();
                    String titleCondensedKey = metadata.titleCondensedKey();
                    if (titleKey != null) {
                        item.setTitle(getTranslation(titleKey, ""));
                    }
                    if (titleCondensedKey != null) {
                        item.setTitleCondensed(getTranslation(titleCondensedKey, ""));
                    }
                }
                if (item.hasSubMenu()) {
                    localizeMenu(resId, item.getSubMenu(), false);
                }
            } else {
                Logger2.error("Menu item with title : '%s' has no id! Sydalio can translate menus only if each item has a different id - rebuild your project and review your gradle logs or Sydalio documentation.",
                        item.getTitle());
            }
        }
    }

    /**
     * false removes the key instead of storing false; isLocalConverted reads it with default
     * false, so both give the same answer.
     */
    public void setLocalConverted(boolean converted) {
        SharedPreferences.Editor editor = AppStore.preferences.edit();
        if (converted) {
            editor.putBoolean("isLocalConverted", converted);
        } else {
            editor.remove("isLocalConverted");
        }
        editor.commit();
    }

    /**
     * Retitles the activity from its manifest label (the activity label, else the application
     * label) and tags the toolbar's first child with the label's resource name so
     * collectStringsInView reports it. Stops early when that child is missing or already tagged,
     * or no label exists.
     */
    public void setNativeActionBar(Activity activity, Toolbar toolbar) {
        View childAt;
        try {
            childAt = toolbar.getChildAt(0);
            if (childAt == null || childAt.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY) != null) {
                return;
            }
        } catch (Exception e) {
            Logger2.warn("Sydalio: setNativeActionBar failed. ", e);
            return;
        }
        int labelRes = -1;
        try {
            try {
                labelRes = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
            } catch (Exception e) {}
            if (labelRes <= 0) {
                try {
                    labelRes = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).labelRes;
                } catch (Exception e) {}
            }
            if (labelRes <= 0) {
                return;
            }
            setActivityTitle(activity, labelRes);
            if (childAt instanceof TextView) {
                childAt.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName(labelRes));
            }
        } catch (Exception e) {
            Logger2.warn("Sydalio: setNativeActionBar failed. ", e);
        }
    }

    /**
     * With translation on, the array is assembled from name[index] keys by getStringArrayForKey;
     * otherwise the resource array is returned.
     */
    public String[] getStringArray(int resId) {
        if (database.enabled && sdkEnabled) {
            return getStringArrayForKey(resources.getResourceEntryName(resId), resId);
        }
        return resources.getStringArray(resId);
    }

    /**
     * Switches the locale only when a stored language exists, differs from the JVM default and is
     * in the database; AppStore.refreshLanguage runs in every case.
     */
    public void applyStoredLanguage() {
        String storedLanguage = AppStore.preferences.getString("SydalioLanguage", null);
        if (storedLanguage != null) {
            String language = AppStore.normalizeLanguage(storedLanguage);
            Locale locale = AppStore.toLocale(language);
            if (!locale.equals(Locale.getDefault()) && database.hasLanguage(language)) {
                Logger2.info("Sydalio stored language preference found, setting locale to %s from %s.", locale,
                        Locale.getDefault());
                setDeviceLocale(locale);
            }
        }
        AppStore.refreshLanguage();
    }

    /**
     * Feeds the host activity's touch events into draft-mode gestures; does nothing unless the
     * database is enabled and draft access is granted. A down event with exactly the required
     * pointer count starts the PIN timer and any up stops it, so e.g. in multi-touch mode four
     * fingers must stay down for five seconds. Every event also reaches each swipe detector.
     */
    public void dispatchTouchEvent(MotionEvent event, Activity activity) {
        if (database.enabled && hasDraftAccess()) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                // the PIN dialog opens once the required number of fingers touch the screen
                int requiredPointers = !AppStore.isSingleTouchMode() ? 4 : 1;
                if (event.getPointerCount() == requiredPointers) {
                    PinDialogTimer timer = mauTimer;
                    if (!timer.running) {
                        timer.startWithActivity(activity);
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                mauTimer.stop();
            }
            for (int i = 0; i < gestureListeners.size(); i++) {
                GestureListener listener = gestureListeners.get(i);
                listener.onGesture(event);
                // consumeSwipe resets the detector's match count on every call, so it is asked
                // exactly once per event.
                if (listener.consumeSwipe()) {
                    gestureCallbacks.get(i).onResult(null);
                }
            }
        }
    }

    /**
     * Button text comes from getString with no default; an exception is printed and null is
     * returned instead of the builder.
     */
    public AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, int resId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(getString(resId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Translates the hint with the current hint as fallback value, then tags the view with the
     * resource name so collectStringsInView reports the key; the reflective path skips the tag
     * when it fails.
     */
    public void localizeHint(View view, int resId) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence hint = textView.getHint();
            textView.setHint(getString(resId, hint != null ? hint.toString() : ""));
        } else {
            try {
                CharSequence hint = (CharSequence) view.getClass().getMethod("getHint").invoke(view);
                view.getClass().getMethod("setHint", CharSequence.class).invoke(view, getString(resId, hint != null ? hint.toString() : ""));
            } catch (Exception e) {
                Logger2.error("Error localizing view (hint) : %s", e.toString());
                e.printStackTrace();
                return;
            }
        }
        view.setTag(R.id.SYDALIO_HINT_STRINGID_KEY, resources.getResourceEntryName(resId));
    }

    /**
     * Sets the negative button through getString; null is returned when that throws.
     */
    public androidx.appcompat.app.AlertDialog.Builder setCompatDialogButton(androidx.appcompat.app.AlertDialog.Builder builder, int resId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setNegativeButton(getString(resId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void localizeWebView(WebView view) {
        WebViewLocalizer.localize(view);
    }

    /**
     * Translates the text with the current text as fallback value and tags the view with the
     * resource name.
     */
    public void localizeText(TextView view, int resId) {
        CharSequence text = view.getText();
        view.setText(getString(resId, text != null ? text.toString() : ""));
        view.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resources.getResourceEntryName(resId));
    }

    /**
     * Routes by toolbar class; other objects are ignored.
     */
    public void setToolbarTitle(Object toolbar, Object title) {
        if (toolbar instanceof androidx.appcompat.widget.Toolbar) {
            setSupportActionBarTitle((androidx.appcompat.widget.Toolbar) toolbar, title);
        } else if (toolbar instanceof Toolbar) {
            setNativeActionBarTitle((Toolbar) toolbar, title);
        }
    }

    /**
     * An Integer is a string resource id, translated and tagged on the toolbar's second child; a
     * CharSequence is set as it is.
     */
    public void setActionBarSubtitle(Toolbar toolbar, Object subtitle) {
        try {
            View childAt = toolbar.getChildAt(1);
            if (subtitle instanceof Integer) {
                toolbar.setSubtitle(getString(((Integer) subtitle).intValue(), ""));
                if (childAt instanceof TextView) {
                    childAt.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY,
                            context.getResources().getResourceEntryName(((Integer) subtitle).intValue()));
                }
            } else if (subtitle instanceof CharSequence) {
                toolbar.setSubtitle((CharSequence) subtitle);
            }
        } catch (Exception e) {
            Logger2.warn("Sydalio: setActionBarSubtitle failed. ", e);
        }
    }
    public static final String SYDALIO_LANG_KEY = "SydalioLanguage";

    /**
     * Persists the new state, clears initDone so initSdk no longer returns early, and sets the log
     * level to INFO when enabling or ASSERT when disabling. Passing the current value only logs.
     */
    public void setSdkEnabled(boolean enabledIn)
    {
        if( sdkEnabled == enabledIn )
        {
            Logger2.info( "Sydalio is already " + ( enabledIn ? "enabled." : "disabled." ) );
            return;
        }

        saveEnabledState( enabledIn );

        initDone = false;
        sdkEnabled = enabledIn;

        if( enabledIn )
        {
            Logger2.setLogLevel(Log.INFO);
            Logger2.info( "Sydalio is now enabled." );

            if( !initDone )
                Logger2.info( "Call Sydalio.init(Context c) to initialize Sydalio." );
        }
        else
        {
            Logger2.info( "Sydalio is now disabled." );
            Logger2.setLogLevel( Log.ASSERT );
        }
    }

    /**
     * AppCompat counterpart of setNativeActionBar, with the same label lookup order and tagging.
     */
    public void tagSupportActionBar( AppCompatActivity activity, androidx.appcompat.widget.Toolbar toolbar )
    {
        try
        {
            View titleView = toolbar.getChildAt( 0 );
            if( titleView == null )
                return;
            Object currentTag = titleView.getTag( R.id.SYDALIO_TEXT_STRINGID_KEY );
            if( currentTag != null )
                return;

            int resourceId1;
            int resourceId2 = -1;
            try
            {
                ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo( activity.getComponentName(), 0 );
                resourceId2 = activityInfo.labelRes;
            }
            catch( Exception ignored )
            {
            }

            resourceId1 = resourceId2;
            if( resourceId1 <= 0 )
            {
                try
                {
                    ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo( activity.getPackageName(), 0 );
                    resourceId1 = applicationInfo.labelRes;
                }
                catch( Exception ignored )
                {
                }
            }

            if( resourceId1 <= 0 )
                return;

            setActivityTitle( activity, resourceId1 );

            if( titleView instanceof TextView )
                titleView.setTag( R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName( resourceId1 ) );

        }
        catch( Exception e )
        {
            Logger2.error( "Sydalio: setSupportActionBar failed. ", e );
        }
    }

    /**
     * AppCompat counterpart of setActionBarSubtitle: Integers are translated and tagged on the
     * second child, CharSequences set as they are.
     */
    public void applySupportSubtitle( androidx.appcompat.widget.Toolbar toolbar, Object value )
    {
        try
        {
            View titleView = toolbar.getChildAt( 1 );
            if( value instanceof Integer )
            {
                toolbar.setSubtitle( getString( (Integer)value, "" ) );
                if( titleView instanceof TextView )
                    titleView.setTag( R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName( (Integer)value ) );
            }
            else if( value instanceof CharSequence )
                toolbar.setSubtitle( (CharSequence)value );
        }
        catch( Exception e )
        {
            Logger2.error( "Sydalio: setSupportActionBarSubtitle failed. ", e );
        }
    }

    /**
     * Integers are treated as string resource ids and translated; objects that are not Activities
     * are ignored after the text is resolved.
     */
    public void setActivityTitle( Object activityObject, Object value )
    {
        CharSequence text;
        if( value instanceof Integer )
            text = getString( (Integer)value, "" );
        else if( value instanceof CharSequence )
            text = (CharSequence)value;
        else
        {
            Logger2.warn( "activitySetTitle: id is not int or CharSequence" );
            return;
        }

        Activity activity = null;
        if( activityObject instanceof AppCompatActivity )
            activity = (AppCompatActivity)activityObject;
        else if( activityObject instanceof Activity )
            activity = (Activity)activityObject;
        else
            return;

        activity.setTitle( text );
    }

    /**
     * Logs init and enabled state together with the database's own state dump; the second argument
     * is inserted into the message as plain text.
     */
    public void logDebugState( String method, String lineNumber )
    {
        String msg = "Method: %s\n" +
                "Line: %s\n" +
                "Local init complete: %s\n" +
                "Enabled: %s";

        String initOk = "Yes";
        String sydalioEnabled = "Yes";

        if( !initDone )
            initOk = "No";
        if( !sdkEnabled )
            sydalioEnabled = "No";

        msg = String.format( msg, method, lineNumber, initOk, sydalioEnabled);

        if(database != null)
            database.logState();
        else
            msg = msg + "\n this.database is null";

        Logger2.log( msg );
    }

    public void filterMenu( Object inflater, int resId, Menu menu )
    {
        // Menus from SydalioMenuInflater are skipped here; menus from any other inflater are
        // localized.
        if( inflater instanceof SydalioMenuInflater )
            return;

        prepareMenu( resId, menu );
    }

    /**
     * Acts only on matching pairs: an AppCompat toolbar with an AppCompatActivity, or a platform
     * toolbar with any Activity.
     */
    public void applyToolbarSetup( Object containerObject, Object toolbarObject )
    {
        if( toolbarObject instanceof androidx.appcompat.widget.Toolbar && containerObject instanceof AppCompatActivity )
            tagSupportActionBar( (AppCompatActivity)containerObject, (androidx.appcompat.widget.Toolbar)toolbarObject );
        else if( toolbarObject instanceof android.widget.Toolbar && containerObject instanceof Activity )
            setNativeActionBar( (Activity)containerObject, (android.widget.Toolbar)toolbarObject );
    }

    /**
     * Null clears the stored override without touching the locale, so it takes effect on restart.
     * Otherwise the code is normalized, mapped through languageMapping, checked against the
     * database, stored and applied; a code whose mapped form the database lacks returns false and
     * stores nothing.
     */
    public boolean setLanguage( String language )
    {
        if( language == null )
        {
            // reset global override
            SharedPreferences.Editor editor = AppStore.preferences.edit();
            editor.remove( SYDALIO_LANG_KEY );
            editor.apply();

            Logger2.debug( "Language has been reset and will revert to system language on restart.");

            return true;
        }

        //Helper for incompatibilities in android language formats
        String parsedLanguage = AppStore.normalizeLanguage(language);
        String mappedLanguage = AppStore.languageMapping.get(parsedLanguage);

        if(mappedLanguage!=null && !mappedLanguage.isEmpty())
        {
            parsedLanguage = mappedLanguage;
        }

        Logger2.debug( "Language change requested with %s, was parsed to %s",language, parsedLanguage);
        if( !database.hasLanguage( parsedLanguage ))
        {
            Logger2.warn( "Language %s not supported! Please make sure the language has been added in the Sydalio dashboard!", parsedLanguage );
            return false;
        }

        String currentLanguage = AppStore.preferences.getString( SYDALIO_LANG_KEY, null );

        Locale locale = AppStore.toLocale(parsedLanguage);
        Logger2.debug( "Language change requested to locale %s",locale);

        // A different stored value or a default locale that no longer matches triggers the switch,
        // so an unchanged preference is applied again when Locale.getDefault() has moved.
        if( !parsedLanguage.equals( currentLanguage ) || !Locale.getDefault().equals( locale ) )
        {
            SharedPreferences.Editor editor = AppStore.preferences.edit();
            editor.putString( SYDALIO_LANG_KEY, parsedLanguage );
            editor.apply();

            setDeviceLocale( locale );
            AppStore.refreshLanguage();

            Logger2.debug( "Language changed to %s from %s", parsedLanguage, currentLanguage );
        }
        else
        {
            Logger2.debug( "Current language already is %s", parsedLanguage );
        }
        return true;
    }

    public void prepareMenu( int menuId, Menu menu )
    {
        localizeMenu( menuId, menu, true );
    }

    /**
     * Records the context and returns a SydalioMenuInflater around the given inflater; filterMenu
     * skips menus coming from it.
     */
    public MenuInflater wrapMenuInflater( Context context, MenuInflater inflater )
    {
        initContext( context );
        return new SydalioMenuInflater( context, inflater );
    }

    /**
     * Public entry with no extra positions argument.
     */
    public void captureScreenshot(String screenTag, final List<String> translationKeys, boolean sendAll, final ResultCallback<Boolean> callback )
    {
        captureScreenshotWithTag(screenTag, translationKeys, sendAll, null, callback);
    }


    /**
     * Allowed when the persisted or live draft flag is set, a debugger is attached or UI tests
     * run; otherwise only an error is logged and the callback is not called. The tag argument
     * reaches captureScreenshot as the JSON string of extra positions.
     */
    public void captureScreenshotWithTag( String screenTag, final List<String> translationKeys, boolean sendAll, String tag, final ResultCallback<Boolean> callback )
    {
        Logger2.debug( "captureScreenshot called with parameters screenTag: %s", screenTag );
        if(!isInDraftMode() && !isDraftMode() && !AppStore.isDebuggerConnected() && !AppStore.isRunningUiTests())
        {
            Logger2.error( "captureScreenshot can only be executed in draft mode or debug mode or while running UITests!" );
            return;
        }

        captureScreenshotNoCheck( screenTag, translationKeys, sendAll, tag, callback );
    }

    /**
     * With a proxy host in apiKey the request goes there first and is repeated against baseUrl on
     * failure, with the caller's callback only on that retry; without one baseUrl is used
     * directly.
     */
    public synchronized void syncMissingTranslations( List<String> keys, List<String> languages, SydalioCallback callback )
    {
        String url = this.apiKey;
        if( url != null )
        {
            SydalioManager manager = this;
            updateTranslations( keys, languages, url, new SydalioCallback()
            {
                @Override
                public void onComplete( boolean success )
                {
                    if( !success )
                    {
                        // retry against the base url
                        SydalioManager.runLoadTranslations( manager, keys, languages, SydalioManager.getBaseUrl( manager ), callback );
                    }
                    else if( callback != null )
                    {
                        callback.onComplete( true );
                    }
                }
            } );
        }
        else
        {
            updateTranslations( keys, languages, baseUrl, callback );
        }
    }

    //region LOCALIZE ALERT DIALOG

    public AlertDialog.Builder setAlertDialogTitle( AlertDialog.Builder builder, int id )
    {
        return builder.setTitle( getString( id, null ) );
    }

    public androidx.appcompat.app.AlertDialog.Builder setAppCompatDialogTitle( androidx.appcompat.app.AlertDialog.Builder builder, int id )
    {
        return builder.setTitle( getString( id, null ) );
    }

    public AlertDialog.Builder setAlertDialogMessage( AlertDialog.Builder builder, int id )
    {
        return builder.setMessage( getString( id, null ) );
    }

    public androidx.appcompat.app.AlertDialog.Builder setAppCompatMessage( androidx.appcompat.app.AlertDialog.Builder builder, int id )
    {
        return builder.setMessage( getString( id, null ) );
    }

    /**
     * Returns null instead of the builder when the lookup throws.
     */
    public androidx.appcompat.app.AlertDialog.Builder setAppCompatPositiveButton( androidx.appcompat.app.AlertDialog.Builder builder, int id, DialogInterface.OnClickListener onClickListener )
    {
        try
        {
            return builder.setPositiveButton( getString( id, null ), onClickListener );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    public AlertDialog.Builder setAlertDialogNegativeButton( AlertDialog.Builder builder, int id, DialogInterface.OnClickListener onClickListener )
    {
        try
        {
            return builder.setNegativeButton( getString( id, null ), onClickListener );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }
    //endregion

    public Handler getMainHandler()
    {
        return mainHandler;
    }

    public boolean hasDraftAccess()
    {
        // Both the server-granted flag and the manifest switch must be true.
        return database.draftAccess && draftModeEnabled;
    }

    /**
     * Id 0 logs and returns null. With settings loaded and the SDK on, the id's entry name is the
     * key and defaultString becomes the stored missing value; otherwise the plain resource is
     * returned.
     */
    public String getString( int id, String defaultString )
    {
        if( id == 0 )
        {
            Logger2.warn( "A null key was used: " + defaultString );
            return null;
        }

        if( database.loaded && sdkEnabled )
            return getStringForKey( resources.getResourceEntryName( id ), defaultString, id );
        else
            return resources.getString( id );
    }

    /**
     * Same split as getString, with the arguments formatted by formatString or by
     * Resources.getString.
     */
    public String getFormattedString( int id, String defaultString, Object... formatArgs )
    {
        if( id == 0 )
        {
            Logger2.warn( "A null key was used: " + defaultString );
            return null;
        }
        if( database.loaded && sdkEnabled )
            return formatString( resources.getResourceEntryName( id ), defaultString, id, formatArgs );
        else
            return resources.getString( id, formatArgs );
    }

    /**
     * Uses whichever getString(int, Object...) the object offers: Context, Resources, Fragment, or
     * a reflective method; null or a failed reflective call returns "id: " plus the id.
     */
    public String getStringFrom( Object context, int id, Object... formatArgs )
    {
        String error = "id: " + id;
        if( context == null )
            return error;

        if( context instanceof Context )
            return ( (Context)context ).getString( id, formatArgs );
        else if( context instanceof Resources )
            return ( (Resources)context ).getString( id, formatArgs );
        else if( context instanceof Fragment )
            return ( (Fragment)context ).getString( id, formatArgs );
        else
        {
            try
            {
                Method m = context.getClass().getMethod( "getString", int.class, Object[].class );
                return (String)m.invoke( context, id, formatArgs );
            }
            catch( Exception e )
            {
                return error;
            }
        }
    }

    /**
     * Resources are asked directly, any other object through a reflective getStringArray(int);
     * null or failure returns a one-element array naming the id.
     */
    public String[] getStringArrayFrom( Object context, int id )
    {
        String[] error = new String[]{ "id: = " + id };
        if( context == null )
            return error;

        if( context instanceof Resources )
            return ( (Resources)context ).getStringArray( id );
        else
        {
            try
            {
                Method m = context.getClass().getMethod( "getStringArray", int.class );
                return (String[])m.invoke( context, id );
            }
            catch( Exception e )
            {
                return error;
            }
        }
    }

    /**
     * Same dispatch as getStringFrom without format arguments.
     */
    public String getPlainStringFrom( Object context, int id)
    {
        String error = "id: " + id;

        if( context == null )
            return error;

        if( context instanceof Context )
            return ( (Context)context ).getString( id );
        else if( context instanceof Resources )
            return ( (Resources)context ).getString( id );
        else if( context instanceof Fragment )
            return ( (Fragment)context ).getString( id );
        else
        {
            try
            {
                Method m = context.getClass().getMethod( "getString", int.class );
                return (String)m.invoke( context, id );
            }
            catch( Exception e )
            {
                return error;
            }
        }
    }

    /**
     * Tries languages in the order current, zh-Hant for zh-Hant-HK, device, base; for each it
     * reads key[0], key[1] and so on until a lookup returns null, and takes the first language
     * with a non-empty element. E.g. "days[0]"="Mo", "days[1]"="Di" and no "days[2]" gives ["Mo",
     * "Di"]. Returns null when settings are not loaded or the SDK is off, and throws
     * NotFoundException when neither database nor resources have the array.
     */
    public String[] getStringArrayForKey( String key, int fallbackId )
    {

        String[] bundleStrings = null;
        if( !database.loaded || !sdkEnabled )
            return bundleStrings;

        List<String> strings = new ArrayList<>();
        List<String> localesOrdered = new ArrayList<>();

        localesOrdered.add( AppStore.currentLanguage );

        if( AppStore.currentLanguage.equals( "zh-Hant-HK" ) )
            localesOrdered.add( AppStore.languageMapping.containsKey( "zh-Hant" ) ? AppStore.languageMapping.get( "zh-Hant" ) : "zh-Hant" );

        localesOrdered.add( AppStore.deviceLanguage );
        localesOrdered.add( database.baseLanguage );

        for( String loc : localesOrdered )
        {
            boolean stringEmpty = true;
            int resultIndex = 0;
            String temp2;
            do
            {
                String arrayKey = key + "[" + resultIndex + "]";
                temp2 = lookupString( arrayKey, -1, loc, false );

                if( temp2 != null && temp2.startsWith( "@string/" ) )
                    temp2 = getTranslation( temp2.substring( 8 ), null );

                if( temp2 != null )
                {
                    strings.add( temp2 );
                    if( !temp2.isEmpty() )
                        stringEmpty = false;
                }

                resultIndex++;

            } while( temp2 != null );

            // A language whose elements are all empty is skipped and its partial list discarded.
            if( strings.size() == 0 || stringEmpty )
            {
                strings.clear();
                continue;
            }
            bundleStrings = strings.toArray( new String[0] );
            break;
        }

        if( bundleStrings == null )
        {
            if( fallbackId <= 0 )
                fallbackId = resources.getIdentifier( key, "array", context.getPackageName() );
            if( fallbackId <= 0 )
                throw new Resources.NotFoundException( "Could not find array for '" + key + "'!" );

            bundleStrings = resources.getStringArray( fallbackId );
        }

        // In draftMode2 each element becomes its own key, keeping the length found.
        if( draftMode2 )
        {
            //use keys instead
            bundleStrings = new String[bundleStrings.length];
            for( int i = 0; i < bundleStrings.length; i++ )
                bundleStrings[i] = key + "[" + i + "]";
        }
        return bundleStrings;
    }

    /**
     * Key-based entry with no resource id; a null default is treated as empty.
     */
    public String getTranslation( String key, String defaultString )
    {
        return getStringForKey( key, defaultString, -1 );
    }

    public boolean isSdkEnabled()
    {
        return sdkEnabled;
    }

    public boolean isDraftMode()
    {
        return draftMode;
    }

    public boolean isInitialized()
    {
        return initDone;
    }


    /**
     * A single non-empty Map argument switches to %{name} placeholders; otherwise String.format
     * runs in the locale of the current resources, e.g. "%d items" with 3 gives "3 items".
     * Formatting errors are logged and the unformatted text returned.
     */
    public String formatString( String key, String defaultString, int resourceId, Object... formatArgs )
    {
        if( key == null )
        {
            Logger2.warn( "A null key was used: " + defaultString );
            return null;
        }

        if( draftMode2 )
            return key;

        if(database.loaded && sdkEnabled)
        {
            String text = getStringForKey( key, defaultString, resourceId );

            boolean usePositionalFormat = true;
            try
            {
                if( formatArgs.length == 1 && formatArgs[0] != null && formatArgs[0] instanceof Map )
                {
                    Map values = (Map)formatArgs[0];
                    if(values.size() > 0)
                    {
                        text = replacePlaceholders( text, values );
                        usePositionalFormat = false;
                    }
                }
            }
            catch( Exception ex )
            {
                // ignore
            }

            try
            {
                if( usePositionalFormat && formatArgs.length > 0 )
                    text = String.format( AppStore.getResourceLocale( resources ), text, formatArgs );
            }
            catch( Exception e )
            {
                Logger2.error( "Error 160 - Error formatting string: %s", e.getLocalizedMessage(), e );
            }

            return text;
        }
        else
        {
            return getLocalString( key , resourceId );
        }
    }

    /**
     * Looks up key[form] first and falls back to the plain key when the result equals the plural
     * key, which is what getStringForKey returns when nothing is found; e.g. rule Few on "apples"
     * tries "apples[few]", then "apples".
     */
    public String formatPlural( String key, String defaultString, int resourceId, Sydalio.PluralRule rule, Object... formatArgs )
    {
        if( key == null )
        {
            Logger2.warn( "A null key was used: " + defaultString );
            return null;
        }
        if( database.loaded && sdkEnabled )
        {
            String pluralForm = pluralForms.get( rule );
            String pluralKey = key + "[" + pluralForm + "]";

            if( draftMode2 )
                return pluralKey;

            String translation = formatString( pluralKey, defaultString, -1, formatArgs );
            if( translation.equals(pluralKey) )
            {
                translation = formatString( key, defaultString, -1,  formatArgs );
            }
            return translation;
        }
        else
            return getLocalString(key , resourceId );
    }

    /**
     * Replaces each value in place with the database translation and returns the same map,
     * unchanged when settings are not loaded. A missing translation with a non-empty value keeps
     * the caller's value and, with storeMissing, is queued; entries with neither are removed after
     * the loop, outside the iteration. E.g. {de: {a: "Hi", b: null}} with de a = "Hallo" and b
     * missing gives {de: {a: "Hallo"}}.
     */
    public HashMap<String, HashMap<String, String>> resolveTranslations( HashMap<String, HashMap<String, String>> translations, boolean storeMissing )
    {
        if( !database.loaded )
            return translations;

        for( Map.Entry<String, HashMap<String, String>> languageEntry : translations.entrySet() )
        {
            String language = languageEntry.getKey();
            List<String> emptyKeys = new ArrayList<>();
            for( Map.Entry<String, String> entry : languageEntry.getValue().entrySet() )
            {
                String key = entry.getKey();
                String value = entry.getValue();
                String translation = getStringForLanguage( key, -1, language );
                if( translation == null && value != null )
                {
                    if( storeMissing )
                        storeMissingEntry( language, key, value );
                    translation = "";
                }
                if( translation == null || translation.length() == 0 )
                {
                    if( value != null && value.length() != 0 )
                    {
                        if( storeMissing )
                            storeMissingEntry( language, key, value );
                    }
                    else
                    {
                        // nothing to show for this key, drop it below
                        emptyKeys.add( key );
                        value = translation;
                    }
                }
                else
                {
                    value = translation;
                }
                entry.setValue( value );
            }
            for( String key : emptyKeys )
            {
                HashMap<String, String> languageMap = translations.get( languageEntry.getKey() );
                if( languageMap != null )
                    languageMap.remove( key );
            }
        }
        return translations;
    }

    /**
     * Blocks the caller until isInitialized() turns true or the init attempt has ended, whether
     * init runs on the background handler or inline. Under Robolectric background threads are switched off, so the init
     * runnable runs on this thread before the wait and the loop exits at once.
     */
    public void init( Context context )
    {
        Logger2.log( "Sydalio init" );


        if( AppStore.isRobolectric() )
        {
            Logger2.info( "Robolectric found -> disable background threads!" );
            filterEnabled = false;
        }

        if( context == null )
        {
            Logger2.error( "Error 162 - context can not be null" );
            return;
        }

        Logger2.setContext( context );

        // initContext stores the context before the init runnable reads it through getContext.
        initContext( context );

        // Reset before starting, so a flag left from an earlier attempt cannot end this wait
        // early.
        initAttemptFinished = false;
        if( filterEnabled == true )
            executeAsync( initRunnable );
        else
            initRunnable.run();

        // wait for initialization to finish before returning from here
        synchronized( initRunnable )
        {
            try
            {
                // The flags are checked under the lock the init thread holds while setting them,
                // so a notifyAll sent before this wait begins is not missed, and the loop covers
                // spurious wake-ups.
                while( !this.isInitialized() && !initAttemptFinished )
                    initRunnable.wait();
            }
            catch( InterruptedException intEx )
            {
                Logger2.info( "Init interrupted: " + intEx.getMessage() );

                // if we are still not initialized run the init here
                if( !this.isInitialized() )
                    initSdk( context );

            }
            catch( Exception e )
            {
                Logger2.error( "Error 173 - Sydalio initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage() );
            }
        }
    }

    public boolean isLocalConverted()
    {
        return AppStore.preferences.getBoolean( "isLocalConverted", false );
    }

    /**
     * Integers are translated and the first child tagged with the resource name; CharSequences are
     * set untouched and leave any earlier tag in place.
     */
    public void setNativeActionBarTitle( Toolbar toolbar, Object value )
    {
        try
        {
            View titleView = toolbar.getChildAt( 0 );
            if( value instanceof Integer )
            {
                toolbar.setTitle( getString( (Integer)value, "" ) );
                if( titleView instanceof TextView )
                    titleView.setTag( R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName( (Integer)value ) );
            }
            else if( value instanceof CharSequence )
                toolbar.setTitle( (CharSequence)value );
        }
        catch( Exception e )
        {
            Logger2.error( "Sydalio: setNativeActionBarTitle failed. ", e );
        }
    }

    /**
     * AppCompat counterpart of setNativeActionBarTitle.
     */
    public void setSupportActionBarTitle( androidx.appcompat.widget.Toolbar toolbar, Object value )
    {
        try
        {
            View titleView = toolbar.getChildAt( 0 );
            if( value instanceof Integer )
            {
                toolbar.setTitle( getString( (Integer)value, "" ) );
                if( titleView instanceof TextView )
                    titleView.setTag( R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName( (Integer)value ) );
            }
            else if( value instanceof CharSequence )
                toolbar.setTitle( (CharSequence)value );
        }
        catch( Exception e )
        {
            Logger2.error( "Sydalio: setSupportActionBarTitle failed. ", e );
        }
    }

    /**
     * Overload resolution sends the cast Toolbar to setActionBarSubtitle(Toolbar, Object), not
     * back to this method.
     */
    public void setActionBarSubtitle( Object toolbarObject, Object value )
    {
        if( toolbarObject instanceof androidx.appcompat.widget.Toolbar )
            applySupportSubtitle( (androidx.appcompat.widget.Toolbar)toolbarObject, value );
        else if( toolbarObject instanceof Toolbar )
            setActionBarSubtitle( (Toolbar)toolbarObject, value );
    }

  /**
   * Detects a vertical swipe by exactly requiredPointers fingers in draft mode. A pointer's swipe
   * counts when it moved more than 270 px vertically within 800 ms of its first sample without
   * standing still for over 100 ms; consumeSwipe reports true when the number of flagged trackers
   * equals requiredPointers.
   */
  public class SwipeGestureDetector implements GestureListener
  {
    /**
     * Keyed by pointer id and cleared whenever the finger count differs from requiredPointers.
     */
    public Map<Integer, TouchTracker> trackers;
    public int requiredPointers;
    public float minSwipeDistance;
    public long maxSwipeTime;
    public int matchCount = 0;
    public int activePointers; // active fingers on the screen

    public SwipeGestureDetector(int requiredPointers)
    {
      this.trackers = new HashMap<Integer, TouchTracker>();
      this.requiredPointers = requiredPointers;
      minSwipeDistance = 270;
      maxSwipeTime = 800;
      activePointers = 0;
    }

    /**
     * dt and dy are measured from the tracker's first sample; e.g. start at y=100, t=0 and a
     * sample at y=400, t=500 gives dy 300 > 270 and dt 500 < 800, so the flag is set if the
     * pointer never stood still too long. Once set, the flag stays.
     */
    private void trackPoint(int id, float x, float y, long time)
    {
      TouchTracker touchTracker = trackers.get(id);
      if (null == touchTracker)
      {
        touchTracker = new TouchTracker(new PointF(x, y), time);
        trackers.put(id, touchTracker);
      }

      touchTracker.update(x, y, time);

      float dt = time - touchTracker.startTime;
      float dy = Math.abs(y - touchTracker.startPoint.y);

      if (touchTracker.continuous && dt < maxSwipeTime && dy > minSwipeDistance)
      {
        Logger2.info("This is a swipe %s", Math.signum(y - touchTracker.startPoint.y));
        touchTracker.swipeDetected = true;
      }
    }

    /**
     * Down events raise the finger count before the check, while up and cancel lower it only after
     * this event's samples have been used.
     */
    @Override
    public void onGesture(MotionEvent event)
    {
      if(!isDraftMode())
      {
        Logger2.debug("not in draft mode, skipping gesture check");
        return;
      }

      boolean isPointerUp = false;
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      switch(action)
      {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
          ++activePointers;
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          isPointerUp = true;
          break;
        case MotionEvent.ACTION_CANCEL:
          isPointerUp = true;
          break;
      }

      // With any other number of fingers every tracker is dropped, so a swipe must be made with
      // exactly the required count; e.g. with two required, a third finger resets tracking.
      if(activePointers != requiredPointers)
      {
        if(isPointerUp && activePointers > 0)
        {
          --activePointers;
        }
        trackers.clear();
        return;
      }

      int historySize = event.getHistorySize();
      int pointerCount = event.getPointerCount();
      // Historical samples are replayed oldest first, then the current position, so moves batched
      // into one event are still measured.
      for(int i = 0; i < historySize; ++i)
      {
        for(int p = 0; p < pointerCount; ++p)
        {
          int id = event.getPointerId(p);
          float x = event.getHistoricalX(p, i);
          float y = event.getHistoricalY(p, i);
          long t = event.getHistoricalEventTime(i);
          trackPoint(id, x, y, t);
        }
      }

      for(int p = 0; p < pointerCount; ++p)
      {
        int id = event.getPointerId(p);
        float x = event.getX(p);
        float y = event.getY(p);
        long t = event.getEventTime();
        trackPoint(id, x, y, t);
      }

      if(isPointerUp)
      {
        int pointerIndex = event.getActionIndex();

        int id = -1;
        // The lifted pointer is found by action index; when that index is out of range, a tracked
        // id that no longer appears in the event is used.
        if(pointerIndex >= event.getPointerCount())
        {
          // corresponding tracker is no longer part of the event, look for it!
          for(Integer tracked : trackers.keySet())
          {
            if(event.findPointerIndex(tracked) < 0)
            {
              id = tracked;
            }
          }
        }
        else
        {
          id = event.getPointerId(pointerIndex);
        }

        if(activePointers > 0)
        {
          --activePointers;
        }

        if(!trackers.containsKey(id))
        {
          Logger2.debug("Error :  touchtracker not found!");
          return;
        }
        TouchTracker tr = trackers.get(id);
        float dt = event.getEventTime() - tr.startTime;
        float dy = Math.abs(event.getY() - tr.startPoint.y);
        Logger2.debug("  pointer %d: (%f,%f), continuous %s, ismatch %s, swipeTime %s, swipeDist %s",
          id, event.getX(), event.getY(), tr.continuous, tr.swipeDetected, dt, dy);
        // Removing the lifted pointer's tracker means consumeSwipe, asked right after, counts only
        // pointers still down, so a swipe is recognized on a move event while all fingers are
        // down.
        trackers.remove(id);
      }
    }

    /**
     * Outside draft mode the counters are reset and false returned. Setting activePointers to 0
     * after a match makes the next event clear the trackers, so one gesture fires once.
     */
    @Override
    public boolean consumeSwipe()
    {
        if(!isDraftMode())
        {
          matchCount = 0;
          activePointers = 0;
          return false;
        }

        for(Integer id : trackers.keySet())
        {
          TouchTracker tr = trackers.get(id);
          if(tr.swipeDetected)
          {
            matchCount++;
          }
        }

        // matchCount is reset on every call, so it reflects only the trackers present now; e.g.
        // one required pointer whose tracker is flagged gives 1 == 1 and true.
        int n = requiredPointers;
        int m = matchCount;
        matchCount = 0;

        if(n == m)
        {
          activePointers = 0;
          return true;
        }

        return false;
    }

  }

  /**
   * Per-pointer record of start point and time, last position, and whether the pointer kept moving
   * without standing still for more than maxStillTime (100 ms).
   */
  public class TouchTracker
  {
    public PointF startPoint;
    public long startTime;
    public long lastStableTime;
    public float lastX;
    public float lastY;
    public long maxStillTime;
    public boolean continuous;
    public boolean swipeDetected;

    public TouchTracker(PointF start, long time)
    {
      lastStableTime = -1;
      continuous = true;
      swipeDetected = false;

      this.startPoint = start;
      this.startTime = time;
      this.maxStillTime = 100;

      lastX = start.x;
      lastY = start.y;
    }

    /**
     * A repeated identical position starts a still period and any movement ends it; once a still
     * period lasts over 100 ms, continuous becomes false for good. The first update after
     * construction repeats the start point, so a still period begins at once and the next movement
     * clears it.
     */
    public void update(float x, float y, long time)
    {
      if(x == lastX && y == lastY)
      {
        if(lastStableTime < 0)
        {
          lastStableTime = time;
        }
      }
      else
      {
        lastStableTime = -1;
      }

      long dt = time - lastStableTime;
      if(lastStableTime > 0 && dt > maxStillTime)
      {
        continuous = false;
      }

      lastX = x;
      lastY = y;
    }
  }

  /**
   * One-shot timer whose interval equals its duration; when it finishes and the activity is still
   * alive it opens a PIN dialog on that activity's UI thread to toggle draft mode. running stays
   * true after the dialog opens until stop() runs, e.g. on the next pointer up.
   */
  public class PinDialogTimer extends CountDownTimer
  {
    public SydalioManager owner;
    /**
     * Weak, so a pending timer does not keep a destroyed activity reachable; onFinish returns when
     * it has been collected.
     */
    public WeakReference<Activity> activityRef;

    public boolean running;

    public PinDialogTimer(long millisInFuture, SydalioManager owner)
    {
      super(millisInFuture, millisInFuture);
      this.owner = owner;
      this.running = false;
    }

    @Override
    public void onTick(long arg0)
    {
    }

    public void stop()
    {
      running = false;
      cancel();
    }

    /**
     * cancel before start restarts the full countdown even if one was pending.
     */
    public void startWithActivity(Activity act)
    {
      running = true;
      activityRef = new WeakReference<Activity>(act);
      super.cancel();
      super.start();
    }

    @Override
    public void onFinish()
    {
      if (activityRef.get() == null)
      {
        return;
      }

      final Activity activity = activityRef.get();
      activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          final Dialog dialog = new Dialog(activity);

          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setContentView(R.layout.sydalio_login);

          // dialog title
          TextView tvtitle = (TextView) dialog.findViewById(R.id.sydalio_pin_title);
          tvtitle.setText(isDraftMode() ? "Disable Draft Mode" : "Enable Draft Mode");

          // ok : verify pin
          Button buttonOk = (Button) dialog.findViewById(R.id.sydalio_button_ok);
          buttonOk.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              final EditText etPassword = (EditText) dialog.findViewById(R.id.sydalio_password);
              final String password = etPassword.getText().toString();

              verifyPin(password, dialog);
            }
          });

          // abort : dismiss dialog
          Button buttonAbort = (Button) dialog.findViewById(R.id.sydalio_button_abort);
          buttonAbort.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              dialog.dismiss();
            }
          });

          // The draft overlay is removed before the dialog shows.
          removeOverlay();

          dialog.show();
          // The soft keyboard is requested visible at once for the PIN field.
          dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      });
    }

    /**
     * Compares the entry, ignoring case, with the first four characters of database.pinSource. A
     * match flips draft mode, clears the draft cache, closes the dialog, stops the timer and
     * notifies AppStore; a mismatch shows the wrong-PIN text, which fades out and back in once
     * over 400 ms.
     */
    private void verifyPin(String pw, Dialog dialog)
    {
      final String pin = getInstance(owner).pinSource.substring(0, 4);
      if (pw.equalsIgnoreCase(pin))
      {
        SydalioManager.runSetActive(owner, !owner.isDraftMode());
        getInstance(owner).clearDraftCache();
        dialog.dismiss();
        owner.mauTimer.stop();

        AppStore.onDraftModeChanged();
      } else {
        final EditText etPassword = (EditText) dialog.findViewById(R.id.sydalio_password);
        etPassword.clearAnimation();

        // make message visible
        final TextView message = (TextView) dialog.findViewById(R.id.sydalio_pin_text);
        message.setText(getContext(SydalioManager.this).getString(R.string.ID_SYDALIO_WRONG_PIN));

        // and let it blink
        Animation blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(200);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(1);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        message.startAnimation(blinkAnimation);
      }
    }
  }

    /**
     * Stores the context like setContext and, unlike it, takes the resources of a later context
     * too, so a context made for a new locale or an activity's context is used for lookups.
     */
    private void initContext(Context context) {
        // setContext only fills empty fields, so the resources swap below is what lets a later
        // context take effect.
        setContext(context);
        if (context != null && context != this.context) {
            resources = context.getResources();
        }
    }

    private boolean isBaseLanguageKey(String key) {
        return hasTranslation(key, database.baseLanguage);
    }

    private boolean isSameLanguage(String language, String otherLanguage) {
        return language != null && otherLanguage != null
                && AppStore.normalizeLanguage(language).equals(AppStore.normalizeLanguage(otherLanguage));
    }

    private void update() {
        AppStore.refreshLanguage();
    }

    /**
     * The non-empty translation the database holds for the key in the language of the default
     * locale (or its base language), or null; the facade falls back to the caller's resources.
     */
    public String getStoredTranslation(String key) {
        if (!initDone || !sdkEnabled || !database.loaded || !database.enabled || key == null) {
            return null;
        }
        String language = AppStore.normalizeLanguage(Locale.getDefault().toLanguageTag());
        String translation = lookupString(key, -1, language, false);
        // E.g. default locale de-AT with no non-empty value falls back to de; a code without a
        // dash gets a single lookup.
        int index = language.indexOf("-");
        if ((translation == null || translation.isEmpty()) && index > 0) {
            translation = lookupString(key, -1, language.substring(0, index), false);
        }
        return translation == null || translation.isEmpty() ? null : translation;
    }
}
