/*
 * Holds the app's long-lived services and database helpers, each built on its first request and
 * then reused from its field. init must run first: it opens the app database and builds the study
 * session, content manager, task provider, sync adapter and file downloader, and every DAO-backed
 * helper getter reads the database field that init sets. initDatabase swaps in a reopened database
 * and drops the DAO-backed helpers so they are rebuilt on it, while the context-built notifiers
 * and managers are kept. clearAllData and resetApp wipe stored data, preferences, notifications
 * and the socket connection for a full reset.
 */
package com.thread.TURBO;

import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.data.db.NormalNotificationHelper;
import com.thread.TURBO.data.db.SiteTeamVisitAppointmentHelper;
import com.thread.TURBO.data.db.SiteTeamVisitNotificationHelper;
import com.thread.TURBO.data.db.TaskAdherenceHelper;
import com.thread.TURBO.data.db.TaskNotificationHelper;
import com.thread.TURBO.data.db.TaskResultsUploadHelper;
import com.thread.TURBO.data.db.TelehealthAppointmentHelper;
import com.thread.TURBO.data.db.VisitContactDetailsHelper;
import com.thread.TURBO.datasync.adapter.DataSyncAdapter;
import com.thread.TURBO.eligibility.EligibilityQuestions;
import com.thread.TURBO.notification.AlertNotifier;
import com.thread.TURBO.notification.NormalNotificationManager;
import com.thread.TURBO.notification.SiteVisitNotificationBuilder;
import com.thread.TURBO.notification.TaskReminderHelper;
import com.thread.TURBO.notification.ReminderNotifier;
import com.thread.TURBO.researchstack.TaskProviderImpl;
import com.thread.TURBO.talberia.utils.TaskProvider;
import com.thread.TURBO.task_schedule.TaskScheduleDBHelper;
import com.thread.TURBO.utils.Util;

import account.AccountManager;

import app.services.AnalyticsManager;
import app.services.FileDownloader;
import app.services.WebSocketManager;
import app.session.PreferenceCache;
import app.study3.StudySession;

import appstate.ScheduleManager;
import appstate.StateCache;

import content.ContentManager;

import kvstore.KeyValueStore;

import java.util.concurrent.Executors;

import app.cache.CacheManager;

import org.talberia.backbone.ResourceManager;

import providers.EventTrackerImpl;

import tracking.EventTracker;

public class AppComponents {
    private TaskProvider taskProvider;
    private TaskScheduleDBHelper taskScheduleHelper;
    private StateCache cacheManager;
    private TaskResultsUploadHelper taskResultsUploadHelper;
    private TelehealthAppointmentHelper telehealthAppointmentHelper;
    private TaskNotificationHelper taskNotificationHelper;
    private TaskAdherenceHelper taskAdherenceHelper;
    private TaskReminderHelper reminderHelper;
    private NormalNotificationHelper normalNotificationHelper;
    private SiteTeamVisitAppointmentHelper siteTeamVisitAppointmentHelper;
    private SiteTeamVisitNotificationHelper siteTeamVisitNotificationHelper;
    private VisitContactDetailsHelper visitContactDetailsHelper;
    private StudySession resourceManager;
    private FileDownloader syncManager;
    /**
     * Returns null until init has built the content manager; MainApp's account sync reads the
     * account through it.
     */
    public ContentManager getContentManager() {
        return contentManager;
    }

    private ContentManager contentManager;
    private DataSyncAdapter dataSyncAdapter;
    private ReminderNotifier reminderNotifier;

    private ScheduleManager scheduleManager;
    private EventTracker eventTracker;
    private AlertNotifier alertNotifier;
    private SiteVisitNotificationBuilder siteVisitNotificationBuilder;
    private  AppDatabase appDatabase;
    private AccountManager accountStore;
    private NormalNotificationManager normalNotificationManager;
    private AnalyticsManager analyticsManager;
    private EligibilityQuestions eligibilityQuestions;

    /**
     * Only the context passed on the first call is used; later calls return that same instance
     * whatever context they pass.
     */
    public ReminderNotifier getReminderNotifier(Context context) {
        if (reminderNotifier == null) {
            reminderNotifier = new ReminderNotifier(context);
        }
        return reminderNotifier;
    }

    public void clearAllData() {
        // The app database is cleared on a new single-thread executor, so this method can return
        // before that clear finishes, while the storage database on the next line is cleared on
        // the calling thread; nothing orders the two clears against each other.
        Executors.newSingleThreadExecutor().execute(AppDatabase.Companion::clearDatabase);
        MainApp.storageComponents.clearDatabase();
    }

    /**
     * Null until init runs; MainApp.initComponents passes this session on to
     * RepositoryProvider.init, so every repository shares it.
     */
    public StudySession getResourceManager() {
        return resourceManager;
    }

    public DataSyncAdapter getDataSyncAdapter() {
        return dataSyncAdapter;
    }

    /**
     * Built lazily from the first caller's context; after resetCacheManager this returns the
     * replacement instance instead.
     */
    public StateCache getCacheManager(Context context) {
        if (cacheManager == null) {
            cacheManager = new StateCache(context);
        }
        return cacheManager;
    }

    public FileDownloader getSyncManager() {
        return syncManager;
    }

    /**
     * Builds a fresh provider on every call and stores it, so getTaskProvider afterwards returns
     * this latest one rather than the one init made.
     */
    public TaskProvider createTaskProvider(final Context context) {
        taskProvider = new TaskProviderImpl(context);
        return taskProvider;
    }

    /**
     * Must run before any DAO-backed getter, since those call methods on appDatabase and it stays
     * null until this assignment; MainApp.initComponents calls this on a freshly created instance.
     */
    void init(Context context, ResourceManager resourceManager) {
        // Database initialized here
        appDatabase = AppDatabase.Companion.getAppDataBase(context);

        // The backbone resource manager is wrapped in a StudySession, and that wrapper is what
        // getResourceManager hands out.
        this.resourceManager = new StudySession(resourceManager, context);
        contentManager = new ContentManager(context);
        taskProvider = new TaskProviderImpl(context);
        dataSyncAdapter = new DataSyncAdapter(context);
        syncManager = new FileDownloader(context);
    }

    /**
     * Opens the database again after AppDatabase.destroyDataBase dropped it (a country change).
     */
    public void initDatabase(Context context) {
        appDatabase = AppDatabase.Companion.getAppDataBase(context);
        // Each helper nulled here holds a DAO of the database that was just replaced; nulling them
        // makes each getter build a new helper on the reopened database on its next call.
        taskScheduleHelper = null;
        taskResultsUploadHelper = null;
        telehealthAppointmentHelper = null;
        taskNotificationHelper = null;
        taskAdherenceHelper = null;
        normalNotificationHelper = null;
        siteTeamVisitAppointmentHelper = null;
        siteTeamVisitNotificationHelper = null;
        visitContactDetailsHelper = null;
    }

    public TaskReminderHelper getReminderHelper(Context context) {
        if (reminderHelper == null) {
            reminderHelper = new TaskReminderHelper(context);
        }
        return reminderHelper;
    }

    public NormalNotificationHelper getNormalNotificationHelper(Context context) {
        if (this.normalNotificationHelper == null) {
            // Built from the current appDatabase's DAO; once initDatabase has nulled the field,
            // the next call rebuilds it on the reopened database.
            this.normalNotificationHelper = new NormalNotificationHelper(appDatabase.normalNotificationDao());
        }
        return normalNotificationHelper;
    }

    public void resetCacheManager(Context context) {
        // The old instance is replaced without saveState being called on it, so callers needing
        // its state saved must do that first.
        cacheManager = new StateCache(context);
    }

    public void resetApp(Context context) {
        // Reset steps in order: cancel alerts by broadcast, wipe both databases, clear the
        // preference, cache and key-value stores, cancel shown notifications, then close the
        // socket.
        context.sendBroadcast(new Intent("com.thread.notification.ALERT_CANCEL_ALL"));
        // Goes through the static MainApp.appComponents, which is a different object from this one
        // if initComponents has replaced it since this instance was made.
        MainApp.appComponents.clearAllData();
        PreferenceCache.clearAll();
        CacheManager.clear();
        KeyValueStore.clear();
        Util.cancelAllNotification(context);
        WebSocketManager.INSTANCE.disconnectSocket("resetApp");
    }

    public ScheduleManager getScheduleManager() {
        // Needs no context, so it can be built from any caller, including the lifecycle callbacks
        // in MainApp.
        if (scheduleManager == null) {
            scheduleManager = new ScheduleManager();
        }
        return scheduleManager;
    }

    public SiteTeamVisitAppointmentHelper getSiteTeamVisitAppointmentHelper(Context context) {
        if (this.siteTeamVisitAppointmentHelper == null) {
            // Same DAO-backed pattern as the other helpers; initDatabase nulls it so it follows a
            // reopened database.
            this.siteTeamVisitAppointmentHelper = new SiteTeamVisitAppointmentHelper(appDatabase.siteTeamVisitAppointmentDao());

        }
        return siteTeamVisitAppointmentHelper;
    }

    public SiteTeamVisitNotificationHelper getSiteTeamVisitNotificationHelper(Context context) {
        if (this.siteTeamVisitNotificationHelper == null) {
            this.siteTeamVisitNotificationHelper = new SiteTeamVisitNotificationHelper(appDatabase.siteTeamVisitNotificationDao());

        }
        return siteTeamVisitNotificationHelper;
    }

    /**
     * Context-built like the notifiers, so initDatabase keeps it, unlike the DAO-backed helpers.
     */
    public SiteVisitNotificationBuilder getSiteVisitNotificationBuilder(Context context) {
        if (this.siteVisitNotificationBuilder == null) {
            this.siteVisitNotificationBuilder = new SiteVisitNotificationBuilder(context);
        }
        return siteVisitNotificationBuilder;
    }

    public TaskAdherenceHelper getTaskAdherenceHelper(Context context) {
        if (taskAdherenceHelper == null) {
            // Rebuilt on the reopened database after initDatabase, like the other DAO-backed
            // helpers.
            taskAdherenceHelper = new TaskAdherenceHelper(appDatabase.taskAdherenceDao());

        }
        return taskAdherenceHelper;
    }

    public AlertNotifier getAlertNotifier(Context context) {
        // Keeps the context from the first call only.
        if (alertNotifier == null) {
            alertNotifier = new AlertNotifier(context);
        }
        return alertNotifier;
    }

    public TaskNotificationHelper getTaskNotificationHelper(Context context) {
        if (this.taskNotificationHelper == null)
            this.taskNotificationHelper = new TaskNotificationHelper(appDatabase.taskNotificationDao());
        return taskNotificationHelper;
    }

    public TaskProvider getTaskProvider() {
        return taskProvider;
    }

    public TaskResultsUploadHelper getTaskResultsUploadHelper(Context context) {
        if (taskResultsUploadHelper == null) {
            // Wraps the update-request DAO; reset by initDatabase with the other database helpers.
            taskResultsUploadHelper = new TaskResultsUploadHelper(appDatabase.updateRequestDao());
        }
        return taskResultsUploadHelper;
    }

    public TaskScheduleDBHelper getTaskScheduleHelper(Context context) {
        if (taskScheduleHelper == null) {
            // Wraps the task schedule DAO; appDatabase must have been set by init or initDatabase
            // before this first runs.
            this.taskScheduleHelper = new TaskScheduleDBHelper(appDatabase.taskScheduleDao());
        }
        return taskScheduleHelper;
    }

    public TelehealthAppointmentHelper getTelehealthAppointmentHelper(Context context) {
        if (this.telehealthAppointmentHelper == null)
            this.telehealthAppointmentHelper = new TelehealthAppointmentHelper(appDatabase.teleHealthAppointmentDao());
        return telehealthAppointmentHelper;
    }

    public EventTracker getEventTracker() {
        // The EventTrackerImpl created here is returned only through the EventTracker interface.
        if(eventTracker == null)
            eventTracker = new EventTrackerImpl();
        return eventTracker;
    }

    /**
     * The accounts, sessions and profile saved on this device.
     */
    public AccountManager getAccountStore() {
        // Built with the static application context rather than a parameter, so MainApp.appContext
        // must already be set when this first runs.
        if (accountStore == null) {
            accountStore = new AccountManager(MainApp.appContext);
        }
        return accountStore;
    }

    /**
     * Schedules and cancels the alarms of the study's custom (non-task) notifications.
     */
    public NormalNotificationManager getNormalNotificationManager(Context context) {
        if (normalNotificationManager == null) {
            normalNotificationManager = new NormalNotificationManager(context);
        }
        return normalNotificationManager;
    }

    /**
     * Pinpoint analytics, built with its Pinpoint client on first use.
     */
    public AnalyticsManager analyticsManager(Context context) {
        // Built from the first caller's context; initAnalytics reuses this same instance rather
        // than making a new one.
        if (analyticsManager == null) {
            analyticsManager = new AnalyticsManager(context);
        }
        return analyticsManager;
    }

    /**
     * Gives analytics a new Pinpoint client when the old one was cleared (after a country change).
     */
    public void initAnalytics(Context context) {
        // Builds the manager first if none exists, then calls its init, so on a first call
        // construction and init happen in the same step.
        analyticsManager(context).init(context);
    }

    /**
     * The study's eligibility questions asked at sign-up.
     */
    public EligibilityQuestions eligibilityQuestions() {
        if (eligibilityQuestions == null) {
            // Created without any context or study input, so the first call from anywhere builds
            // it.
            eligibilityQuestions = new EligibilityQuestions();
        }
        return eligibilityQuestions;
    }

    public VisitContactDetailsHelper getVisitContactDetailsHelper(Context context) {
        // The last DAO-backed helper; like the others it is nulled by initDatabase and rebuilt on
        // its next request.
        if (visitContactDetailsHelper == null)
            visitContactDetailsHelper = new VisitContactDetailsHelper(appDatabase.visitContactDetailsDao());
        return visitContactDetailsHelper;
    }

}
