/*
 * Application class that wires the process together at startup and keeps the results in static
 * fields read across the app. onCreate runs a fixed order: preference and key-value stores,
 * storage, study id and version, an outdated-database check that may reset everything, receivers
 * and lifecycle hooks, then initializeConfiguration, which builds AppComponents and
 * RepositoryProvider only when the configuration-downloaded flag is set. Until then appComponents
 * stays null unless the database check rebuilt it. Network changes connect or drop the web socket,
 * moving between background and foreground saves or loads the state cache, and the UAT time-travel
 * values are served from preferences.
 */
package com.thread.TURBO;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.services.CountryChecker;
import app.services.CountryPrefsWriter;
import app.services.LanguageManager;
import app.services.NetworkObserver;
import app.services.ParticipantSummarySync;
import app.services.WebSocketManager;
import app.session.LogoutManager;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import applogger.AppLogger;
import applogger.LogTags;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.receiver.AlertReceiver;
import com.thread.TURBO.utils.AbstractApplicationLifeCycleHelper;
import com.thread.TURBO.utils.BroadcastReceiverHelperKt;
import com.thread.TURBO.utils.DeviceDateFormatUtils;

import f2.SydalioCallback;

import kvstore.KeyValueStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.AppScopeHelper;

public class MainApp extends androidx.multidex.MultiDexApplication implements AppScopeHelper, SydalioCallback, androidx.work.Configuration.Provider {
    /**
     * Null until initComponents runs; each later call to initComponents replaces it with a new
     * instance.
     */
    public static AppComponents appComponents;

    public static Context appContext;
    public static RepositoryProvider repositoryProvider;
    public static com.thread.TURBO.utils.DeviceDateFormatUtils deviceDateFormatUtils;
    public static ArrayList<LanguageCountryModel.LanguagesBean> languages = new ArrayList<LanguageCountryModel.LanguagesBean>();

    public static StorageComponents storageComponents;
    private AbstractApplicationLifeCycleHelper lifeCycleHelper;
    private final BroadcastReceiver alertReceiver = new AlertReceiver();

    /**
     * Set from the study's about resource in initializeConfiguration; stays false when
     * configuration was never downloaded.
     */
    public static boolean manualStudyStart = false;
    /**
     * Read from preferences in initializeConfiguration, defaulting to false when the key is
     * missing.
     */
    public static boolean participantTriggerDay0Activated = false;
    public static boolean lifecycleReady = false;

    public static boolean trialActive = false;


    @Override
    public void onCreate() {
        super.onCreate();

        // The application context goes into the preference cache first, before the preference
        // reads that follow in this method.
        PreferenceCache.put(PrefKeys.appContext, getApplicationContext());

        KeyValueStore.getInstance(this).init();

        appContext = getApplicationContext();
        deviceDateFormatUtils = new DeviceDateFormatUtils();
        initSydalio();
        registerRxErrorHandler();
        // The stored language culture, defaulting to "en" when none is saved, is handed to the
        // pin-code screen during application start, before any activity is created.
        PinCodeActivity.module_language = PreferenceCache.getPreferences(true).getString("languageCulture", "en");
        initStorage();
        initStudy(); //init study id and version before initialising the components
        // Runs after appContext is assigned and the study is set because its reset branch calls
        // initComponents, which passes appContext on and reads the study's resources.
        clearOutdatedDatabase();
        BroadcastReceiverHelperKt.registerNotificationAlertReceiver(this, this.alertReceiver);
        // Losing the network arms the offline alert; getting it back cancels it.
        androidx.core.content.ContextCompat.registerReceiver(this, new com.thread.TURBO.receiver.NetChangeReceiver(),
                new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        // The helper must exist before onTrimMemory is called, since that method forwards to it
        // without a null check.
        this.initLifecycleHelper();
        initializeConfiguration();
        observeNetwork();
        // The observer only logs process pause, resume and destroy.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ProcessLifecycleObserver());
    }

    /**
     * Logs process-level lifecycle events; create, start and stop do nothing.
     */
    private static final class ProcessLifecycleObserver implements DefaultLifecycleObserver {
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            AppLogger.debug(LogTags.CONNECTIVITY, "LifecycleObserver Application onDestroy: ");
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            AppLogger.debug(LogTags.CONNECTIVITY, "LifecycleObserver Application onPause: ");
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            AppLogger.debug(LogTags.CONNECTIVITY, "LifecycleObserver Application onResume: ");
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
        }
    }

    private void initLifecycleHelper() {
        //Create new lifecycle helper
        this.lifeCycleHelper = new AbstractApplicationLifeCycleHelper(this) {
            @Override
            protected void applicationEnteredBackground() {
                // The same flag gates initComponents in initializeConfiguration, so this check
                // keeps the callback off appComponents when startup never built it.
                if (isConfigurationDownloaded()) {
                    AppLogger.debug("TURBO", "Detected application has entered the background.");
                    //Save current state of the cache manager
                    appComponents.getCacheManager(appContext).saveState();
                }
            }

            @Override
            protected void applicationEnteredForeground(Activity activity) {
                if (isConfigurationDownloaded()) {
                    AppLogger.debug("TURBO", "Detected application has entered the foreground.");
                    // Restarts the session-duration timer each time the app returns to the
                    // foreground, matching the call made during startup.
                    appComponents.getScheduleManager().updateStartTime("APP_SESSION_DURATION");
                    //Load new state of the cache manager
                    appComponents.getCacheManager(appContext).loadState();
                }
            }
        };
    }

    /**
     * Deletes the stored database and resets the app data when the saved app version
     * differs from the current one while a user is signed in.
     */
    private void clearOutdatedDatabase() {
        //Get last saved app version in the device.
        String appVersionFromPref = PreferenceCache.getOrDefault(PrefKeys.appVersion, null);

        //Check if the app version is empty or version code mismatch(due to app update) and current user is signed in on device.
        if ((TextUtils.isEmpty(appVersionFromPref) || !"1.0.33".equals(appVersionFromPref)) && PreferenceCache.getOrDefault(PrefKeys.isSignedIn, false)) {

            // Example: a saved version of "1.0.32" with a signed-in user reaches here, as does an
            // empty saved version; a signed-out user skips the whole block whatever version is
            // saved.
            String databasePathToDelete = this.getDatabasePath("turbo.db").getAbsolutePath();
            File file = new File(databasePathToDelete);
            // If the file is missing, or delete returns false, nothing is reset and only the
            // version below is written.
            if (file.exists()) {
                //Delete outdated database only if it is exists
                boolean success = file.delete();
                if (success) {
                    //The outdated database has been deleted
                    this.initStorage();
                    // The configurationDownloaded flag read later by initializeConfiguration lives
                    // in the getPreferences(true) store that is cleared below.
                    this.initComponents();
                    //Forcibly clear App Shared Preferences
                    PreferenceCache.getPreferences(true).edit().clear().apply();
                    //Forcibly clear App User Shared Preferences
                    PreferenceCache.getPreferences(false).edit().clear().apply();
                    //Force user logout
                    LogoutManager.getInstance().logout(this);
                }
            }
        }
        //Save the current app version, so the next start compares against it
        PreferenceCache.put(PrefKeys.appVersion, "1.0.33");
    }

    private void initSydalio() {
        // Sydalio is initialised and then updated with the application, before storage or
        // components exist.
        Sydalio.init(this);

        Sydalio.update(this);
    }

    private void initStorage() {
        // Replaces the static StorageComponents with a new one on each call, so the reset path in
        // clearOutdatedDatabase gets freshly built storage pieces instead of the cached ones.
        storageComponents = new StorageComponents();
        storageComponents.initStorage(this);
    }

    @Override
    public void onComplete(boolean success) {
    }

    public void initComponents() {
        // Builds a new AppComponents on every call, discarding any previous one; init needs
        // appContext and the resource provider, and RepositoryProvider is then given the api
        // client and the StudySession that init created.
        appComponents = new AppComponents();
        appComponents.init(appContext, storageComponents.getResourceProvider());
        repositoryProvider = new RepositoryProvider();
        repositoryProvider.init(storageComponents.getApiClient(), appComponents.getResourceManager());
    }

    /**
     * WorkManager starts on first use with the default configuration.
     */
    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language on every configuration change.
        Sydalio.applyStoredLanguage();
    }

    @Override
    public void onTerminate() {
        BroadcastReceiverHelperKt.unregisterBroadcastReceiver(this, this.alertReceiver);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(final int level) {
        AppLogger.debugFormat("TURBO", "onTrimMemory level: %s", level);
        // Forwarded to the lifecycle helper before the framework's own handling.
        this.lifeCycleHelper.handleOnTrimMemory(level);
        super.onTrimMemory(level);
    }

    private static void handleRxError(Throwable e) throws Exception {
        // Only the message is logged; the throwable is not rethrown.
        AppLogger.debug("UncaughtException from RxJava", e.getMessage());
    }

    private void observeNetwork() {
        // Observed on the process lifecycle owner, so updates follow the whole app rather than one
        // screen.
        new NetworkObserver(this).observe(ProcessLifecycleOwner
                .get(), connected -> observeNetworkConnectivity(connected));
    }

    private static void observeNetworkConnectivity(final Boolean connected) {
        //Reconnect the socket when connectivity is back, disconnect it when connectivity is lost.
        AppLogger.debug(LogTags.CONNECTIVITY, "MainApp observeNetworkConnectivity: "+connected);
        if (connected) {
            AppLogger.debug(LogTags.CONNECTIVITY, "MainApp isSocketDisconnected: "+WebSocketManager.INSTANCE.isConnectable());

            // Connects only when the manager reports it can connect and a socket URL is known;
            // with an empty URL nothing happens.
            if (WebSocketManager.INSTANCE.isConnectable() && !TextUtils.isEmpty(WebSocketManager.INSTANCE.getSocketUrl()))
                WebSocketManager.INSTANCE.connectSocket();
        } else {
            // The reason string is passed along to the socket manager.
            WebSocketManager.INSTANCE.disconnectSocket("NetworkConnectivity Lost ");
        }
    }

    /**
     * Sets a handler for errors that RxJava cannot deliver to a subscriber.
     */
    private void registerRxErrorHandler() {
        // Setting a handler replaces RxJava's default of sending undeliverable errors to the
        // thread's uncaught-exception handler, so such errors are logged instead of ending the
        // process.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> handleRxError(e));
    }

    private void initStudy() {
        // The study id is fixed; only the version comes from preferences.
        ResourcePathManager.studyId = "3f0aa4dd-6c94-4054-91fb-4103928f0709";

        //assigning the study version from the shared pref
        if (PreferenceCache.getPreferences(true).getString("studyVersion", "").isEmpty()) {
            // On first run, when no version is stored, the built-in version is set, saved
            // synchronously with commit and a participant summary refresh is started; later runs
            // read the saved version instead.
            ResourcePathManager.studyVersion = "b1b0b248-aa3b-4064-8f5f-0106d932be1b";
            PreferenceCache.getPreferences(true).edit().putString("studyVersion", "b1b0b248-aa3b-4064-8f5f-0106d932be1b").commit();
            ParticipantSummarySync.getInstance().refresh();
        } else {
            ResourcePathManager.studyVersion = PreferenceCache.getPreferences(true).getString("studyVersion", "");
        }
    }

    public boolean isConfigurationDownloaded() {
        // A missing key reads as false, so a fresh install counts as not downloaded.
        return PreferenceCache.getPreferences(true).getBoolean("configurationDownloaded", false);
    }

    public void initializeConfiguration() {
        if (isConfigurationDownloaded()) {
            // AppLogger is initialised before initComponents and the account sync below.
            AppLogger.init(appContext);
            this.initComponents();

            // Reads the account through appComponents, so it must run after initComponents.
            syncAccountSettings();

            appComponents.getScheduleManager().updateStartTime("APP_SESSION_DURATION");
            //for updating cache
            appComponents.getCacheManager(appContext).loadState();

            // The about resource is cast to StudyModel; manualStudyStart takes its value from it.
            StudyModel abourourStudyModel = ((StudyModel) storageComponents.getResourceProvider().getAboutResource().create(this));
            manualStudyStart = abourourStudyModel.isManualStudyStart();
            participantTriggerDay0Activated = PreferenceCache.getPreferences(true).getBoolean("isParticipantTriggerDay0Activated", false);
            // Log user device info
            try {
                //Deviceid and device info
                StringBuilder logMsgBuilder = new StringBuilder();
                // Any exception while collecting device info is caught and printed, so building
                // this log message cannot stop startup.
                logMsgBuilder.append("Deviceid -> ").append(storageComponents.getApiClient().getDeviceId()).append("\n");
                logMsgBuilder.append("studyId -> ").append(storageComponents.getApiClient().getStudyId()).append("\n");
                logMsgBuilder.append("studyVersionId -> ").append(storageComponents.getApiClient().getStudyVersion()).append("\n");
                logMsgBuilder.append("Timezone -> ").append(deviceDateFormatUtils.getCurrentTimeZone()).append("\n");
                logMsgBuilder.append("DateFormatByTimeZone -> ").append(deviceDateFormatUtils.getDateFormatByTimeZone()).append("\n");
                logMsgBuilder.append("CurrentDeviceTimeFormat -> ").append(deviceDateFormatUtils.getCurrentDeviceTimeFormat());
                Log.e("MainApp", "initializeConfiguration: " + logMsgBuilder.toString());
                AppLogger.debug("TURBO", logMsgBuilder.toString());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    //Sync the account country and language into the local settings.
    public void syncAccountSettings() {
        // Nothing is synced unless the user is signed in with a country.
        if (CountryChecker.INSTANCE.isSignedInWithCountry(this)) {
            Account account = appComponents.getContentManager().getAccount();
            if (account != null) {
                if (account.getCountry() != null) {
                    CountryPrefsWriter.INSTANCE.saveCountry(account.getCountry());
                    //Clear Cache manager to reget with new country
                    appComponents.getCacheManager(appContext).cachedContent = null;
                    appComponents.resetCacheManager(appContext);
                }
                // The language is handled even when the account has no country.
                LanguageCountryModel.LanguagesBean language = account.getLanguage();
                if (language != null) {
                    // The language is saved even when Sydalio is disabled; only the switch
                    // depends on it.
                    LanguageManager.INSTANCE.saveLanguage(language);
                    //Switch the language only when Sydalio is enabled.
                    if (storageComponents.getApiClient().isSydalioEnable()){
                        LanguageManager.INSTANCE.switchLanguage(language);
                    }
                }
            }
        }
    }

    @Override
    public boolean isUatTimeTravelling() {
        // Defaults to false when the flag was never stored.
        return PreferenceCache.getOrDefault(PrefKeys.uatTimeTravelActive, false);
    }

    @Override
    public Date uatTimeTravelDate() {
        return PreferenceCache.get(PrefKeys.uatTimeTravelDate);
    }

    @Override
    public String uatTimeTravelTime() {
        return PreferenceCache.get(PrefKeys.uatTimeTravelTime);
    }
}
