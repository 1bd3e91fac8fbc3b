package com.sydalio.android;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import internal.InflationInterceptor;
import internal.Logger2;
import internal.PluginModule;
import internal.ResourceInterceptor;
import internal.ViewInterceptor;
import internal.WidgetInterceptor;

import core.AppStore;
import core.ApplangaCallback;
import core.ResultCallback;

import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import sdk.settings.file.SettingsFileState;

public class SydalioManager {

    public static final Boolean TRUE_VALUE = Boolean.TRUE;

    public String currentLanguage;
    public Context context;
    public Resources resources;
    public List<String> keys;
    public List<String> missingKeys;
    public SydalioSettings database = new SydalioSettings(null);
    public HashMap<Sydalio.PluralRule, String> pluralForms = null;
    public boolean initialized = false;
    public boolean draftMode = false;
    public boolean draftMode2 = false;
    public boolean draftMode3 = false;
    public boolean debugMode = false;

    public static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public boolean enabled2 = true;
    public boolean active;
    public boolean filterEnabled = true;
    public boolean draftModeEnabled = true;

    public boolean busy = false;
    public static boolean cacheFlagDefault = true;
    public boolean listenOnLayoutChange = false;
    public boolean isUpdating = false;
    public static int batchSize = 997;
    public static int batchSize2 = 20;
    public boolean collectAll = false;

    public String baseUrl = "https://sdkapicdn.sydalio.com";
    public String apiKey = null;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public List<String> allowedHosts;
    public static SydalioManager instance;

    public MissingTranslationTimer missingTimer;
    public PinDialogTimer mauTimer;

    public AppStore appStore;
    public static boolean initialUpdate = true;

    /**
     * These static setters store the value and return the same value.
     */
    public static boolean setActive(SydalioManager sydalioManager, boolean active) {
        sydalioManager.active = active;
        return active;
    }

    public static boolean setTimerActive(SydalioManager sydalioManager, boolean active) {
        sydalioManager.busy = active;
        return active;
    }

    public static boolean setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        return isEnabled;
    }
    public final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            /* Lock execution of this block */
            synchronized (getPendingTask(SydalioManager.this)) {
                // Errors are logged and not rethrown, so run ends normally and the finally block
                // still executes.
                try {
                    SydalioManager.initialize(SydalioManager.this, getContext(SydalioManager.this));
                } catch (Exception e) {
                    Logger2.error("Error 172 - Sydalio initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage());
                } finally {
                    notifyAll(); /* Notify to resume waiting thread */
                }
            }
        }
    };

    public static void initialize(SydalioManager sydalioManager, Context context) {
        sydalioManager.initSdk(context);
    }

    public static SydalioSettings getInstance(SydalioManager sydalioManager) {
        return sydalioManager.database;
    }

    public static boolean callCheckTranslation(SydalioManager sydalioManager, String language) {
        return sydalioManager.checkTranslation(language);
    }

    public final HashMap<String, HashMap<String, String>> translationCache = new HashMap<>();

    public HandlerThread handlerThread = null;
    public Handler handler = null;

    public volatile boolean initDone = false;

    public static final String[] TAG_PREFIXES = {"applnga:", "aplnga:"};

    public interface GestureListener {
        boolean consumeSwipe();
        void onGesture(MotionEvent motionEvent);
    }

    public List<GestureListener> gestureListeners = new ArrayList<>();
    public List<ResultCallback<Object>> gestureCallbacks = new ArrayList<>();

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
                throw new Exception();
            }
        } catch (Exception e) {
            Logger2.debug("Error removing overlay : %s", e);
        }
        // contentRoot is cleared even when removeView fails or no WindowManager is available, so
        // the next toggleOverlay call shows a fresh overlay rather than trying to remove again.
        contentRoot = null;

        Logger2.debug("Removed Overlay!");
    }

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
        // rootView is cleared even when removal failed, so a later addIssueOverlay call is not
        // refused as already active.
        rootView = null;

        Logger2.debug("Removed Overlay!");
    }

    public class MissingTranslationTimer extends CountDownTimer {

        public SydalioManager sydalioManager;

        public MissingTranslationTimer(long millisInFuture, SydalioManager sydalioManager) {
            // Counts down from millisInFuture with a one-second tick; onTick does nothing, only
            // onFinish acts.
            super(millisInFuture, 1000);
            this.sydalioManager = sydalioManager;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            int count;
            // The size is read under the same lock that guards clearing, so it cannot interleave
            // with a concurrent clear.
            synchronized (getMissingTranslations(sydalioManager)) {
                count = getMissingTranslations(sydalioManager).size();
            }

            if (count > 0) {
                Logger2.verbose("Send missing Translations.");
                sydalioManager.syncMissingTranslations(null, null, new ApplangaCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        // The list is cleared only after a successful sync; on failure the entries
                        // stay for the next timer run.
                        if (success) {
                            synchronized (getMissingTranslations(sydalioManager)) {
                                Logger2.info("Updated missing Translations.");
                                getMissingTranslations(sydalioManager).clear();
                            }
                        }
                    }
                });
            }
            // busy is reset on every finish, including when nothing was pending and no sync
            // started.
            setTimerActive(sydalioManager, false);
        }
    }

    private void showNotInitializedError(Context context, int invocation) {
        Logger2.debug("showNotInitializedError called, count: " + invocation);
        if (context == null) {
            Logger2.error("Failed to show error dialog! count: " + invocation);
            // Retries only while invocation is at most 3, each time with a fresh
            // AppStore.getCurrentContext(); starting at 1 this gives at most four attempts.
            if (invocation <= 3) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callShowNotInitializedError(SydalioManager.this, AppStore.getCurrentContext(), invocation + 1);
                    }
                }, 2);
            }
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // NO_MEMORY_LEFT gives a dismissible dialog with an OK button; any other state gives a
        // non-cancelable dialog without buttons.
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

    public ViewGroup contentRoot = null;
    public ViewGroup rootView = null;

    /**
     * A translation counts only when the language is loaded and the lookup is neither null nor
     * empty; hasTranslation below also accepts an empty string.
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

    private boolean hasTranslation(String key, String langCode) {
        return database.hasLanguage(langCode) && (lookupString(key, -1, langCode, false) != null);
    }

    private boolean shouldSendMau() {
        long lastMau = AppStore.preferences.getLong("SydalioLastMAU", -1);
        // A negative stored value, including the -1 default for a missing key, means no MAU was
        // recorded yet, so it is sent.
        if (lastMau < 0) {
            //never sent the first time
            return true;
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(System.currentTimeMillis());
        Calendar second = Calendar.getInstance();
        boolean send = !(first.get(Calendar.MONTH) == second.get(Calendar.MONTH) && first.get(Calendar.YEAR) == second.get(Calendar.YEAR));
        Logger2.debug("should send Mau now month: %s last month: %s , result : %s", second.get(Calendar.MONTH), first.get(Calendar.MONTH), send);
        return send;
    }

    /**
     * Synchronized so concurrent calls run one after another; once initDone is set, later calls
     * return early unless AppStore.isReinitAllowed().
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

        // Toggles through setEnabled2 when enabled2 differs from isEnabled4(), so both agree
        // before any settings are read.
        if(enabled2 != isEnabled4()){
            setEnabled2((!enabled2));
        }

        Logger2.info("Version: %s", Sydalio.getVersion());

        allowedHosts = new ArrayList<>();

        allowedHosts.add("allowed-host.example");
        allowedHosts.add("dev-host.example");

        // The missing translation timer runs 10 s (10 * 1000 ms), the PinDialogTimer 5 s (5 * 1000
        // ms).
        missingTimer = new MissingTranslationTimer(10 * 1000, this);
        mauTimer = new PinDialogTimer(5 * 1000, this);

        // Maps each plural rule to its lowercase category name.
        pluralForms = new HashMap<>();
        pluralForms.put(Sydalio.PluralRule.Zero, "zero");
        pluralForms.put(Sydalio.PluralRule.One, "one");
        pluralForms.put(Sydalio.PluralRule.Two, "two");
        pluralForms.put(Sydalio.PluralRule.Few, "few");
        pluralForms.put(Sydalio.PluralRule.Many, "many");
        pluralForms.put(Sydalio.PluralRule.Other, "other");

        // WebView debugging is enabled only for apps built debuggable; when this.context is null
        // the step is skipped.
        if (this.context != null && ((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }, 0);
        }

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

        // Replaces the instance built with a null context in the field initializer;
        // database.loaded below is read from this new instance.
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

        // Full setup runs only when settings loaded and enabled2 is true. Missing settings
        // schedule the error dialog; loaded settings with enabled2 false skip both, while the
        // gesture hooks below are registered in every case.
        boolean hasSettings = database.loaded;
        if (hasSettings && enabled2) {
            setDraftModeActive(isInDraftMode());
            missingKeys = new ArrayList<>();
            // missingKeys starts with "main"; SydalioUpdateGroups entries are trimmed and added
            // once each, e.g. "main, ui ,ui" leaves ["main", "ui"].
            missingKeys.add("main");
            keys = new ArrayList<>();

            // Looks up by application id first and falls back to the package name when that
            // returns null.
            this.currentLanguage = AppStore.lookup(AppStore.getApplicationId());
            if (this.currentLanguage == null) {
                this.currentLanguage = AppStore.lookup(context.getApplicationContext().getPackageName());
            }

            if (!isDraftMode() && !AppStore.isDebugMode()) {
                Logger2.info("Strings will NOT be uploaded. Neither the debugger is connected nor the app is in draft mode!");
            }
            Logger2.verbose("App is in debug mode: %s", AppStore.isDebugMode());
            Logger2.verbose("App is in showIdMode: %s", draftMode2);
            Logger2.verbose("App is in draftMode: %s", initialized);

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
            scheduleNotInitializedError(AppStore.getCurrentContext());
        }

        // Each pass through initSdk appends one gesture listener and one callback, so a permitted
        // re-init leaves the earlier ones in the lists as well.
        if (AppStore.usesSimpleGesture()) {
            gestureListeners.add(new SwipeGestureDetector(1));
        } else {
            gestureListeners.add(new SwipeGestureDetector(2));
        }

        gestureCallbacks.add(new ResultCallback<Object>() {
            @Override
            public void onResult(Object replacedText) {
                Logger2.debug("Executing gesture callback - toggleOverlay");
                accessToggleOverlay(SydalioManager.this);
            }
        });

        Logger2.verbose("_init done");
        // initDone is volatile and set last, so a thread that reads it as true also sees the work
        // above; it is set even when settings failed to load.
        initDone = true;
    }

    private boolean toggleOverlay() {

        // Returns true when the overlay was shown and false when it was removed.
        if (contentRoot != null) {
            removeOverlay();
            return false;
        } else {
            showOverlay();
            return true;
        }
    }

    /**
     * Pre-order, depth-first: the callback gets each view before its children; shouldCollect is
     * passed down unchanged.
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

    private void addIssueOverlay() {
        if (rootView != null) {
            Logger2.debug("Create Issue Overlay is already active! Can't add!");
            return;
        }

        int layoutParamsType = 0;
        // Before Android O the window type comes from getWindowType(); from O on, overlay windows
        // added by an app must use TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParamsType = getWindowType();
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Inflation and the WindowManager use the application context, so the overlay is not tied
        // to an Activity.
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
                resetState(SydalioManager.this);
            }
        });

        // Confirm creates the issue from the current field text before resetting; cancel only
        // resets.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = titleEditText.getText().toString();
                final String desc = descriptionEditText.getText().toString();

                createIssue(SydalioManager.this, title, desc);

                resetState(SydalioManager.this);
            }
        });

        // A failed addView is only logged; rootView keeps the inflated view either way.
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

    private void setContext(Context context) {
        if (context == null) {
            Logger2.debug("The given context was null.");
            return;
        }
        if (this.context == null) {
            // Only the first non-null context is stored, and anything other than an Application is
            // replaced by its application context; resources are taken once from that stored
            // context.
            this.context = !(context instanceof Application) ? context.getApplicationContext() : context;
            Logger2.debug("Context set.");
        }
        if (resources == null) {
            resources = this.context.getResources();
            Logger2.debug("Resources set.");
        }
    }

    /**
     * TextView subclasses take the direct call; other views are tried through a public
     * setHint(CharSequence) found by reflection, and a failure is only logged.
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
     * Builds the candidate languages: normalized requested languages, then database.language, the
     * current and the default language, each added once.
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
        if (!langKeysList.contains(AppStore.defaultLanguage)) {
            langKeysList.add(AppStore.defaultLanguage);
        }

        ArrayList<String> addKeys = new ArrayList();
        for (String langKey : langKeysList) {
            // "zh-Hant-HK" also needs its mapped "zh-Hant" entry
            if (langKey.equals("zh-Hant-HK")) {
                String val = "zh-Hant";
                // zh-Hant is replaced by its entry in AppStore.languageMappings when one exists.
                if (AppStore.languageMappings.containsKey(val)) {
                    val = AppStore.languageMappings.get(val);
                }
                if (!addKeys.contains(val)) {
                    addKeys.add(val);
                }
            }

            // add the base language of region-specific codes
            int index = langKey.indexOf("-");
            // index > 0 skips codes without a hyphen or with a leading one; only the part before
            // the first hyphen is used, so "de-AT" adds "de" and "zh-Hant-HK" adds "zh".
            if (index > 0) {
                String shortKey = langKey.substring(0, index);
                if (!langKeysList.contains(shortKey) && !addKeys.contains(shortKey)) {
                    addKeys.add(shortKey);
                }
            }
        }

        // Example: requested ["de-AT"], database "en", current "de-AT", default "en" gives
        // ["de-AT", "en", "de"].
        langKeysList.addAll(addKeys);
        // Outside draft mode only languages the database holds are returned, in the same order; in
        // draft mode every candidate is returned.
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
}
