/*
 * Wraps the study backend's REST and serverless endpoints as RxJava streams, and keeps the
 * participant's local session, profile, consent, language and schedule state in step with the
 * replies. Most request methods build a header map with one of the build*Headers methods, call
 * ApiClient or ServerlessApiClient, and map the retrofit Response through a small parser into a
 * DataResponse or a body. Fire-and-forget calls subscribe themselves, register the Disposable with
 * DisposableHolder, and write results into PreferenceCache, participantStore or the account store.
 * participantStore and the services exist only once initializeServices has run, which the
 * constructor does when configuration is already downloaded. Sign-in completion then saves the
 * session, uploads pending consents and refreshes the profile and schedules, while subclasses
 * supply study, site, client and auth settings through the abstract getters.
 */
package app.study3;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import account.AccountManager;
import app.auth.AuthManager;
import app.api.AdherenceManager;
import app.api.ApiClient;
import app.api.DailySummaryService;
import app.api.ServerlessApiClient;
import app.api.SiteInfoService;
import app.api.TaskScheduleService;
import app.presenter.AccountPresenter;
import app.presenter.VantTokenManager;
import app.schedule.TasksPresenter;
import app.services.WebSocketManager;
import app.session.CacheKey;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.greenrobot.eventbus.EventBus;
import app.cache.CacheManager;
import app.callbacks.ResultCallback;
import dashboard.DashboardActivityHelper;
import events.TaskScheduleUpdateEvent;
import app.study2.StudyManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import registration.DeviceRegistrar;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import kvstore.KeyValueStore;

import com.sydalio.android.Sydalio;
import com.sydalio.android.DefaultSyncCompletionListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.thread.TURBO.IRBScreen.SessionInfoForIRB;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.AccessToken;
import com.thread.TURBO.bridge.body.ConsentBody;
import com.thread.TURBO.bridge.body.CountryLanguageCheckBody;
import com.thread.TURBO.bridge.body.CreateUserNameBody;
import com.thread.TURBO.bridge.body.DailySummaryRequest;
import com.thread.TURBO.bridge.body.DailySummaryResponse;
import com.thread.TURBO.bridge.body.ESignAuthBody;
import com.thread.TURBO.bridge.body.EULABody;
import com.thread.TURBO.bridge.body.EmailBody;
import com.thread.TURBO.bridge.body.EmailForgotBody;
import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.bridge.body.PasswordBody;
import com.thread.TURBO.bridge.body.PhoneNumberBody;
import com.thread.TURBO.bridge.body.ProfileBody;
import com.thread.TURBO.bridge.body.RefreshTokenBody;
import com.thread.TURBO.bridge.body.SignInBody;
import com.thread.TURBO.bridge.body.SignUpBody;
import com.thread.TURBO.bridge.body.StudyFeatures;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.bridge.body.StudyPushMetaData;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.bridge.body.TaskScheduleBody;
import com.thread.TURBO.bridge.body.TaskScheduleRequest;
import com.thread.TURBO.bridge.body.TriggeredDayBody;
import com.thread.TURBO.bridge.body.VerifyOTPBody;
import com.thread.TURBO.bridge.body.WithdrawStudyBody;
import com.thread.TURBO.data.db.TaskAdherenceHelper;
import com.thread.TURBO.data.db.entity.TaskAdherence;
import com.thread.TURBO.model.AccountDeletion;
import com.thread.TURBO.model.CalendarHistoryModel;
import com.thread.TURBO.model.ClearNotificationDataModel;
import com.thread.TURBO.model.CohortDataModel;
import com.thread.TURBO.model.CohortResponse;
import com.thread.TURBO.model.CohortSectionModel;
import com.thread.TURBO.model.ConsentDocResponseModel;
import com.thread.TURBO.model.Countrylistmodel;
import com.thread.TURBO.model.DataVantTokensMeta;
import com.thread.TURBO.model.DeviceDataModel;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.model.DocumentUploadModel;
import com.thread.TURBO.model.ESignStatusAPIResponseModel;
import com.thread.TURBO.model.InvitationResponse;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.Languagelistmodel;
import com.thread.TURBO.model.NotificationPostDataModel;
import com.thread.TURBO.model.NotificationResponseList;
import com.thread.TURBO.model.OnDemandStatusResponseModel;
import com.thread.TURBO.model.OptInSMSModel;
import com.thread.TURBO.model.ParticipantAdminModel;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.TURBO.model.ParticipantMeta;
import com.thread.TURBO.model.ParticipantOnBoardingConsentEventsModel;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.QuizAnalyticsModel;
import com.thread.TURBO.model.ScheduleStatus;
import com.thread.TURBO.model.SiteInfo;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.model.VerificationOptInSMSModel;
import com.thread.TURBO.notification.fcm.FirebaseMessagingHelper;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.LanguageSelectionActivity;
import com.thread.TURBO.ui.SplashActivity;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.RetryWithDelay;
import com.thread.TURBO.utils.SingleUtils;
import com.thread.TURBO.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.talberia.backbone.DataProvider;
import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.model.AssociatedConsent;
import org.talberia.backbone.model.Cohort;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.FormatHelper;
import org.talberia.backbone.utils.ObservableUtils;

import retrofit2.Response;

/**
 * Data provider that talks to the study backend and keeps the local participant session.
 */
public abstract class StudyDataProvider extends DataProvider {
    /**
     * Assigned in initializeServices and null before it.
     */
    private StudySession participantStore;

    /**
     * These services are created in initializeServices and each receives this provider; until then
     * they are null, and the delegating methods below cannot be used.
     */
    private AdherenceManager adherenceService;
    private SiteInfoService notificationService;
    private DailySummaryService dailySummaryService;
    private TaskScheduleService taskScheduleService;
    private AccountManager accountStore;
    private VantTokenManager profileStore;

    private StepResult stepResult;
    /**
     * Shared by the error-body parsers and by buildSessionId; turning HTML escaping off only
     * changes how this Gson writes JSON, not how it parses the replies read here.
     */
    public Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private Cohort cohort;
    private CohortSectionModel cohortSection;
    private AssociatedConsent associatedConsent;
    private QuizAnalyticsModel quizAnalytics;
    /**
     * Filled by setRePromptFlag and read by hasFlag; hasFlag unboxes the stored value, so a key
     * has to be set before it is read.
     */
    private Map<String, Boolean> flags = new HashMap<>();
    private boolean dataRefreshed;

    /**
     * Created in initializeServices; fetchNotifications sends its getDaysElapsed value as the
     * study day when UAT time travel is not in effect.
     */
    private DashboardActivityHelper dayCounter;
    private DeviceRegistrar registrar;
    /**
     * Set and read only through its accessor pair; the requests in this class take the study
     * version from the storage components' api client instead.
     */
    private String studyVersionId;

    /**
     * Services and participantStore are set only when configuration has been downloaded. Until
     * initializeServices runs they stay null, and methods that use them cannot be called.
     */
    public StudyDataProvider() {
        // This is the same configurationDownloaded flag that buildAuthHeaders and
        // onInitializeResult check before they touch participantStore; when it is false,
        // initializeServices has to be called later, before any method that relies on the
        // services.
        if (PreferenceCache.getPreferences(true).getBoolean("configurationDownloaded", false)) {
            initializeServices();
        }
    }

    @Override
    public void renewAccessToken(Context context) {
        // participantStore must already be set. A null refresh token skips renewal without logging
        // anything, so the old access token stays in use.
        if (participantStore.getRefreshToken() != null) {
            // The body carries the participant id, the device id and the stored refresh token.
            // Renewal runs asynchronously, so this method returns before the new session is saved.
            RefreshTokenBody refreshTokenBody = new RefreshTokenBody(getParticipantId(), getDeviceId(), participantStore.getRefreshToken());
            Observable<DataResponse> refreshToken = refreshSession(refreshTokenBody);
            // Errors reach logRenewError only after RetryWithDelay stops retrying. The
            // subscription is added to DisposableHolder.
            DisposableHolder.addDisposable(refreshToken.retryWhen(new RetryWithDelay(3, 2000)).subscribe(StudyDataProvider::logAccessTokenRenewal, StudyDataProvider::logRenewError));
        }
    }

    private Observable<DataResponse> refreshSession(RefreshTokenBody refreshTokenBody) {
        // The map runs handleRefreshedSession on each reply, so the new session is saved inside
        // the stream before logAccessTokenRenewal receives the result.
        return ApiClient.getApi().refreshToken(buildAuthHeaders(), refreshTokenBody).map(this::handleRefreshedSession);
    }

    /**
     * A non-2xx reply still returns a DataResponse rather than an error, so retryWhen in
     * renewAccessToken resubscribes only on thrown errors such as network failures. The message is
     * always null.
     */
    private DataResponse handleRefreshedSession(Response<SessionInfo> response) throws Exception {
        boolean refreshed;
        // The session counts as refreshed only when isSuccessful() is true and body() is non-null. Otherwise the
        // stored session is left as it was.
        if (response.isSuccessful() && response.body() != null) {
            refreshed = true;
        } else {
            refreshed = false;
        }
        if (refreshed) {
            SessionInfo sessionInfo = response.body();
            participantStore.saveSession(sessionInfo);
            AppLogger.info(LogTags.API, "Participant session is refreshed successfully.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", response.code(), response.message());
            // A refused renewal (401, or 419 as handleErrorResponse reads it) means the session has
            // expired: the main screen asks the participant to sign in again.
            if (response.code() == 401 || response.code() == 419) {
                EventBus.getDefault().post(new events.SessionTimeoutEvent());
            }
        }
        return new DataResponse(refreshed, null);
    }

    public void clearCache(Context context) {
        // registrar is created in initializeServices, so this needs that call to have happened.
        registrar.clear(context);
    }

    public void clearNotifications() {
        // Delegates to fetchSiteInfo on the site-info service, which must already be created by
        // initializeServices.
        notificationService.fetchSiteInfo();
    }

    public void clearNotificationsFor(Context context) {
        notificationService.fetchSiteHistory(context);
    }

    public void refreshNotifications(Context context) {
        notificationService.refreshSiteData(context);
    }

    public SiteInfoService getNotificationService() {
        return notificationService;
    }

    /**
     * The wipe runs on the io scheduler and reports on the main thread. Within it, pending
     * notifications are cleared and cancelled before app data is erased, and storage is reset
     * before initStorage rebuilds it for the same context.
     */
    private void wipeAllData(Context context) {
        DisposableHolder.addDisposable(Observable.fromCallable(() -> {
            // Each link of the chain is null-checked because the resource manager or its pending
            // list may be absent; the size check only skips clearing a list that is already empty.
            if (MainApp.appComponents.getResourceManager() != null
                    && MainApp.appComponents.getResourceManager().getPendingNotifications() != null
                    && MainApp.appComponents.getResourceManager().getPendingNotifications().size() >= 1) {
                MainApp.appComponents.getResourceManager().getPendingNotifications().clear();
            }
            // cancel all notification
            context.sendBroadcast(new Intent("com.thread.notification.ALERT_CANCEL_ALL"));
            MainApp.appComponents.clearAllData();
            StorageAccess.getInstance().removePinCode(context);
            MainApp.storageComponents.reset();
            MainApp.storageComponents.initStorage(context);
            return Boolean.TRUE;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StudyDataProvider::logWipeResult, StudyDataProvider::logWipeError));
    }

    /**
     * The wipe callable returns only TRUE or throws, so this debug line appears after every
     * completed wipe, and failures go to logWipeError.
     */
    private static void logWipeResult(Boolean success) throws Exception {
        if (success) {
            AppLogger.debug(LogTags.DATABASE, "DB clear was success");
        }
    }

    private static void logWipeError(Throwable error) throws Exception {
        AppLogger.errorThrowable(LogTags.DATABASE, error, "Wipe database exception");
    }

    /**
     * Renews only when signed in and the scheduled renewal time has passed; for example, a
     * schedule of 10:00 checked at 10:05 renews, while one checked at 09:55 does not.
     * participantStore must be set.
     */
    private void renewTokenIfExpired(Context context) {
        if (isSignedIn(context)) {
            DateTime dateTime = participantStore.getRenewTokenSchedule();
            if (DateTime.now().isAfter(dateTime)) {
                renewAccessToken(context);
            }
        }
    }

    @Override
    public void postAdherence(Context context) {
        // All three adherence calls go to the AdherenceManager built in initializeServices, which
        // was given this provider for its headers and ids.
        adherenceService.postAdherence(context);
    }

    @Override
    public void getAdherence(Context context) {
        adherenceService.getAdherence(context);
    }

    @Override
    public void uploadTaskAdherence(Context context, TaskResult taskResult) {
        adherenceService.uploadTaskAdherence(context, taskResult);
    }

    /**
     * The reply is parsed by parseInvitationCodeResult, which stores the invitation and site info
     * before it looks at the status.
     */
    @Override
    public Observable<DataResponse> verifyParticipantInvitationCode(Context context, String microAppId, String siteId, String invitationCode) {
        // The code goes first, the language and country (carried here as microAppId and siteId) last.
        return ApiClient.getApi().activateParticipant(buildAuthHeaders(), invitationCode, getStudyId(), microAppId, siteId).map(this::parseInvitationCodeResult);
    }

    private DataResponse parseInvitationCodeResult(Response<InvitationResponse> response) throws Exception {
        // The invitation is saved, and site info overwritten, whatever isSuccessful() says. When body() is null,
        // an empty SiteInfo is stored.
        participantStore.setInvitation(response.body());

        // A fresh SiteInfo replaces whatever was stored, so site metadata from an earlier code
        // does not survive a new attempt.
        SiteInfo siteInfo = new SiteInfo();
        if (response.body() != null) {
            siteInfo.add(response.body().siteMeta);
        }
        PreferenceCache.put(PrefKeys.siteInfo, siteInfo);

        String message = null;
        String siteId = null;
        // message and siteId come only from the error body when isSuccessful() is false. A read error leaves
        // both null.
        if (!response.isSuccessful()) {
            try {
                // OkHttp lets errorBody().string() be read only once, so this is its only read.
                // Gson throws an unchecked error for a body that is not JSON, and that error is
                // not caught here and reaches the subscriber.
                DataResponse dataResponse = gson.fromJson(response.errorBody().string(), DataResponse.class);
                message = dataResponse.getMessage();
                siteId = dataResponse.getSiteId();
                AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", dataResponse.getStatusCode(), dataResponse.getMessage());
            } catch (IOException exception) {
                AppLogger.errorThrowable(LogTags.API, exception, "Verify Participant Invitation Code exception");
            }
        } else {
            AppLogger.info(LogTags.API, "Verified the invitation code successfully.");
        }
        return new DataResponse(response.isSuccessful(), message, siteId);
    }

    public Observable<Response<ResponseBody>> pushStudyMetaData() {
        // Posts fixed platform and app metadata, with an empty middle field, for the current
        // study; the caller receives the raw Response.
        StudyPushMetaData studyPushMetaData = new StudyPushMetaData("Android", "", "StudyApp");
        return ApiClient.getApi().postStudyPushMetadata(buildAuthHeaders(), getStudyId(), studyPushMetaData);
    }

    public Single<Response<SurveyBody>> getSurveyResponse(String taskId) {
        // Study, participant and site ids travel in a separate header map next to the auth
        // headers. getParticipantId is null before initializeServices, and that null would be put
        // into the map.
        Map<String, String> headers = new WeakHashMap<>();
        headers.put("studyId", getStudyId());
        headers.put("participantId", getParticipantId());
        headers.put("siteId", getSiteId());
        return ApiClient.getApi().getLatestSurveyResponse(buildAuthHeaders(), taskId, headers);
    }

    /**
     * Same header set as getSurveyResponse plus responseId, sent to the V1 endpoint so that one
     * stored response is fetched rather than the latest.
     */
    public Single<Response<SurveyBody>> getSurveyResponseById(String taskId, String responseId) {
        Map<String, String> headers = new WeakHashMap<>();
        headers.put("studyId", getStudyId());
        headers.put("participantId", getParticipantId());
        headers.put("siteId", getSiteId());
        headers.put("responseId", responseId);
        return ApiClient.getApi().getLatestSurveyResponseV1(buildAuthHeaders(), taskId, headers);
    }

    /**
     * Maps to extractBodyAfterCheckOther, which hands on body() regardless of status. retrofit
     * leaves body() null for a non-2xx reply, and RxJava 2 rejects a null from map, so a failed
     * call reaches the subscriber as an error.
     */
    public Observable<ResponseBody> getEnrollmentToken(String studyId, String siteId) {
        return ApiClient.getApi().getStudyVersionAssets(buildAuthHeaders(), studyId, siteId).map(StudyDataProvider::extractBodyAfterCheckOther);
    }

    /**
     * Downloads either the instance configuration or the configuration of a given study version,
     * chosen by isInstanceAppEnable; in the instance case the studyId and studyVersionId arguments
     * are not sent.
     */
    public Observable<ResponseBody> fetchConfigBody(String studyId, String studyVersionId) {
        // The instance app path returns body() without checking isSuccessful().
        if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
            return ApiClient.getApi().getStudyInstanceConfiguration(buildAuthHeaders()).map(Response::body);
        } else
            return ApiClient.getApi().getStudyVersionConfiguration(buildAuthHeaders(), studyId, studyVersionId).map(StudyDataProvider::extractBodyAfterCheck);
    }

    /**
     * Collects the task instance UUIDs for the current study day and syncs them with the server.
     * If that lookup fails, handleTaskSyncError still reloads the task list when a sync is
     * pending.
     */
    public void fetchTaskInstances(Context context) {
        TaskScheduleManager taskScheduleManager = new TaskScheduleManager();
        DisposableHolder.addDisposable(taskScheduleManager.getTaskInstanceUUIDsForStudyDay(context).compose(SingleUtils.applyDefault()).subscribe(taskIds -> syncTaskSchedules(context, taskIds), StudyDataProvider::handleTaskSyncError));
    }

    private void syncTaskSchedules(Context context, List<String> taskIds) throws Exception {
        // A non-empty id list starts the server request. An empty list skips it and only reloads
        // when isPendingSync is set, and it leaves that flag as it was.
        if (!taskIds.isEmpty()) {
            TaskScheduleRequest taskScheduleRequest = new TaskScheduleRequest(taskIds);
            syncTaskSchedulesRequest(context, taskScheduleRequest);
        } else if (MainApp.appComponents.getResourceManager().isPendingSync()) {
            // TasksFragment.presenter is a static field that may be null; when it is, the reload
            // is skipped.
            TasksPresenter presenter = TasksFragment.presenter;
            if (presenter != null)
                presenter.reloadSchedules();
        }
    }

    public void syncTaskSchedulesRequest(Context context, TaskScheduleRequest taskScheduleRequest) {
        // The request runs on io and the reply is handled on the main thread, where
        // handleTaskScheduleResponse and logSyncError call into the presenter.
        DisposableHolder.addDisposable(taskScheduleService.scheduleTasks(taskScheduleRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> handleTaskScheduleResponse(context, response), StudyDataProvider::logSyncError));
    }

    /**
     * Starts one asynchronous count lookup per returned schedule; the reload and the flag reset
     * below run at once and do not wait for those lookups.
     */
    private static void handleTaskScheduleResponse(Context context, Response<TaskScheduleBody> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            response.body().taskSchedules.forEach(taskSchedule -> updateDailyCounts(context, taskSchedule));
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", response.code(), response.message());
        }
        // Do not switch orders
        if (MainApp.appComponents.getResourceManager().isPendingSync()) {
            TasksPresenter presenter = TasksFragment.presenter;
            if (presenter != null)
                presenter.reloadSchedules();
        }
        // Reset only after the reload check above, which reads the same flag; resetting it first
        // would make that check false and skip the reload. The flag is cleared after every reply,
        // while logSyncError reloads but leaves it set.
        MainApp.appComponents.getResourceManager().setPendingSync(false);
    }

    private static void updateDailyCounts(Context context, TaskSchedule taskSchedule) {
        DisposableHolder.addDisposable(MainApp.appComponents.getTaskScheduleHelper(context).getDailyCountyByUUID(taskSchedule.taskInstanceUUID).compose(SingleUtils.applyDefault()).subscribe(completedCount -> scheduleCompletedUpdate(taskSchedule, context, completedCount)));
    }

    private static void scheduleCompletedUpdate(TaskSchedule taskSchedule, Context context, Integer completedCount) throws Exception {
        // Records the server's completion only when the local count is not above the server's
        // dailyCompletionCount. For example, local 2 with server 3 updates the records, while
        // local 4 with server 3 keeps the local ones.
        if (completedCount.intValue() <= taskSchedule.dailyCompletionCount) {
            List<TaskSchedule> taskSchedules = new ArrayList<>();
            taskSchedules.add(taskSchedule);
            MainApp.appComponents.getTaskScheduleHelper(context).updateCompletedRecords(taskSchedules);
            // One event is posted per qualifying schedule, so a reply with three such schedules
            // posts three TaskScheduleUpdateEvents.
            EventBus.getDefault().post(new TaskScheduleUpdateEvent("TaskSchedules updated."));
            AppLogger.info(LogTags.API, "Received TaskSchedules from server successfully.");
        }
    }

    /**
     * Error path of the server sync: reloads when a sync is pending and logs the error, but leaves
     * isPendingSync set, unlike handleTaskScheduleResponse.
     */
    private static void logSyncError(Throwable error) throws Exception {
        if (MainApp.appComponents.getResourceManager().isPendingSync()) {
            TasksPresenter presenter = TasksFragment.presenter;
            if (presenter != null)
                presenter.reloadSchedules();
        }
        AppLogger.errorFormat(LogTags.SCHEDULE, "Exception: %s", error);
    }

    /**
     * Same reload-then-log as logSyncError, but for errors from the local UUID lookup in
     * fetchTaskInstances.
     */
    private static void handleTaskSyncError(Throwable throwable) throws Exception {
        if (MainApp.appComponents.getResourceManager().isPendingSync()) {
            TasksPresenter presenter = TasksFragment.presenter;
            if (presenter != null)
                presenter.reloadSchedules();
        }
        AppLogger.errorFormat(LogTags.SCHEDULE, "Exception: %s", throwable);
    }

    public Observable<Response<ResponseBody>> fetchCalendarState(String studyDay, String completedInMonth, String tasksSchedule) {
        // Adds the resource manager's current ISO date and the local time-zone offset.
        // postSchedules receives tasksSchedule, completedInMonth and studyDay in that order, the
        // reverse of this method's parameters.
        String currentDate = MainApp.appComponents.getResourceManager().getCurrentIsoDate();
        String localOffset = FormatHelper.getLocalTimeZone();
        return ApiClient.getApi().postSchedules(buildAuthHeaders(), tasksSchedule, completedInMonth, studyDay, currentDate, localOffset);
    }

    public Single<Response<CalendarHistoryModel>> fetchCalendarHistory(String range, String moduleName) {
        // The range argument is sent as startDay and moduleName as endDay, both in a header map
        // next to the auth headers.
        Map<String, String> headers = new WeakHashMap<>();
        headers.put("startDay", range);
        headers.put("endDay", moduleName);
        return ApiClient.getApi().getCalendarHistory(buildAuthHeaders(), getParticipantId(), headers);
    }

    /**
     * dailySummaryService is created in initializeServices, so this needs that call to have
     * happened.
     */
    public Single<Response<DailySummaryResponse>> getDailySummary(DailySummaryRequest dailySummaryRequest) {
        return dailySummaryService.getDailySummary(dailySummaryRequest);
    }

    /**
     * Must run before any method that reads participantStore or a service. Calling it again
     * replaces every service with a new instance and reads participantStore from the resource
     * manager again.
     */
    public void initializeServices() {
        // participantStore is the resource manager itself, so session changes made here and
        // through MainApp.appComponents.getResourceManager() land in the same store.
        participantStore = MainApp.appComponents.getResourceManager();

        taskScheduleService = new TaskScheduleService(this);
        adherenceService = new AdherenceManager(this);
        notificationService = new SiteInfoService(this);
        dailySummaryService = new DailySummaryService(this);
        registrar = new DeviceRegistrar();

        dayCounter = new DashboardActivityHelper();

        accountStore = MainApp.appComponents.getAccountStore();
        profileStore = new AccountPresenter();
    }

    public QuizAnalyticsModel getQuizAnalytics() {
        return quizAnalytics;
    }

    public Single<DataResponse> fetchStudyFeatures() {
        // Asks only for the DatavantTokenization feature and sends base headers without an
        // Authorization token; parseStudyFeatures turns the reply into enabled plus description.
        return ApiClient.getApi().getStudyFeaturesObservable(buildBaseHeaders(), getStudyId(), "DatavantTokenization").map(StudyDataProvider::parseStudyFeatures);
    }

    /**
     * Only the first feature decides the result. An empty list gives false, with message() as the
     * message.
     */
    private static DataResponse parseStudyFeatures(Response<StudyFeatures> response) throws Exception {
        if (response.body() != null && response.body().size() > 0) {
            // Whatever isSuccessful() says, the first feature's enabled flag and description are returned;
            // isSuccessful() only picks the log level.
            if (response.isSuccessful()) {
                AppLogger.debugFormat(LogTags.FEATURES, "StudyFeatures: %s", response.body());
            } else {
                AppLogger.errorFormat(LogTags.FEATURES, "Status code : %s , %s", response.code(), response.message());
            }
            return new DataResponse(response.body().get(0).getEnabled(), response.body().get(0).getDescription());
        } else {
            // retrofit leaves body() null for a failed call, so errors land here as false with the
            // HTTP reason phrase, as does a successful empty list.
            return new DataResponse(false, response.message());
        }
    }

    /**
     * Observable counterpart of fetchStudyFeatures, with the same first-feature rule and the same
     * fallback, written inline.
     */
    public Observable<DataResponse> fetchStudyFeaturesLegacy() {
        return ApiClient.getApi().getStudyFeatures(buildBaseHeaders(), getStudyId(), "DatavantTokenization").map((Response<StudyFeatures> response) -> {
            if (response.body() != null && response.body().size() > 0) {
                if (response.isSuccessful()) {
                    AppLogger.debugFormat(LogTags.FEATURES, "StudyFeatures: %s", response.body());
                } else {
                    AppLogger.errorFormat(LogTags.FEATURES, "Status code : %s , %s", response.code(), response.message());
                }
                return new DataResponse(response.body().get(0).getEnabled(), response.body().get(0).getDescription());
            } else {
                return new DataResponse(false, response.message());
            }
        });
    }

    public Observable<DataResponse> verifyOtp(String otp) {
        // Uses the same three-field body as verifyOtpWithCode, with the study id and the key left
        // as empty strings, and posts it to checkEmailStatus.
        VerifyOTPBody verifyOTPBody = new VerifyOTPBody("", otp, "");
        return ServerlessApiClient.getApi().checkEmailStatus(buildBaseHeaders(), verifyOTPBody);
    }

    public Observable<DataResponse> verifyOtpWithFields(String participantId, String otp, String stepIdentifier, String instanceStudyId, String eventId) {
        // The serverless calls in this block send base headers only, so no access token goes out;
        // the participant id comes from the caller, not from participantStore.
        VerifyOTPBody verifyOTPBody = new VerifyOTPBody(getStudyId(), participantId, otp, stepIdentifier, instanceStudyId, eventId);
        return ServerlessApiClient.getApi().registerWebUser(buildBaseHeaders(), verifyOTPBody);
    }

    public Observable<VerifyOTPBody> fetchVerifyOtpBody() {
        return ApiClient.getApi().getEmailVerificationStatus(buildAuthHeaders(), getParticipantId()).map(StudyDataProvider::logEmailStatus);
    }

    /**
     * Keeps only emailVerified; every other field of the server's body is dropped from what the
     * caller sees.
     */
    private static VerifyOTPBody logEmailStatus(VerifyOTPBody verifyOTPBody) throws Exception {
        AppLogger.info(LogTags.API, "Getting Email Status.");
        return new VerifyOTPBody(verifyOTPBody.emailVerified);
    }

    public Observable<DataResponse> verifyOtpWithCode(String studyId, String otpCode, String key) {
        VerifyOTPBody verifyOTPBody = new VerifyOTPBody(studyId, otpCode, key);
        return ServerlessApiClient.getApi().verifyUsernameOtp(buildBaseHeaders(), verifyOTPBody);
    }

    public Observable<DataResponse> createUserName(String userName, String value) {
        // Sent to checkUsername with base headers; the study id is added ahead of the two caller
        // values.
        CreateUserNameBody createUserNameBody = new CreateUserNameBody(getStudyId(), userName, value);
        return ServerlessApiClient.getApi().checkUsername(buildBaseHeaders(), createUserNameBody);
    }

    public Observable<DataResponse> sendEmail(String to, String from) {
        // sendEmail and sendEmailWithThree both post to sendGeneralOtp and differ only in which
        // EmailBody constructor builds the body; the study id always goes first.
        EmailBody emailBody = new EmailBody(getStudyId(), to, from);
        return ServerlessApiClient.getApi().sendGeneralOtp(buildBaseHeaders(), emailBody);
    }

    public Observable<DataResponse> sendEmailWithThree(String cognitoId, String emailTo, String subject) {
        EmailBody emailBody = new EmailBody(getStudyId(), cognitoId, emailTo, subject);
        return ServerlessApiClient.getApi().sendGeneralOtp(buildBaseHeaders(), emailBody);
    }

    /**
     * Same EmailBody as sendEmailWithFiveAgain, but posted to sendOtp rather than
     * resendGeneralOtp.
     */
    public Observable<DataResponse> sendEmailWithFourAgain(String cognitoId, String emailTo, String subject, String tasktype) {
        EmailBody emailBody = new EmailBody(getStudyId(), cognitoId, emailTo, subject, tasktype);
        return ServerlessApiClient.getApi().sendOtp(buildBaseHeaders(), emailBody);
    }

    public Observable<DataResponse> sendEmailWithFiveAgain(String cognitoId, String emailTo, String subject, String tasktype) {
        EmailBody emailBody = new EmailBody(getStudyId(), cognitoId, emailTo, subject, tasktype);
        return ServerlessApiClient.getApi().resendGeneralOtp(buildBaseHeaders(), emailBody);
    }

    public Observable<DataResponse> sendEmailWithSix(String cognitoId, String emailTo, String subject, String tasktype) {
        // This EmailBody takes its arguments in a different order from the others: emailTo comes
        // first, the study id fifth, followed by two empty strings and the fixed channel mobile.
        EmailBody emailBody = new EmailBody(emailTo, cognitoId, subject, tasktype, getStudyId(), "", "", "mobile");
        return ServerlessApiClient.getApi().verifyEmailOtp(buildBaseHeaders(), emailBody);
    }

    public Observable<List<Countrylistmodel>> fetchCountries(String sponsorApiKey, String instanceAppId) {
        // passThroughList returns its argument unchanged, so the country list reaches the caller
        // exactly as the API layer parsed it.
        return ApiClient.getApi().getLinkedCountries(buildAuthHeaders(), sponsorApiKey, instanceAppId).map(StudyDataProvider::passThroughList);
    }

    public Observable<List<Languagelistmodel>> fetchLanguages(String sponsorApiKey, String microAppId, String countryID) {
        return ApiClient.getApi().getLinkedLanguages(buildAuthHeaders(), sponsorApiKey, microAppId, countryID).map(StudyDataProvider::passThroughListAgain);
    }

    public Observable<DataResponse> sendPreferenceEmail(String subject) {
        // The stored languageId falls back to an empty string when no language has been chosen;
        // the body is posted to forgotUsername.
        EmailBody emailBody = new EmailBody(getStudyId(), subject, PreferenceCache.getPreferences(true).getString("languageId", ""), "", "", "mobile");
        return ServerlessApiClient.getApi().forgotUsername(buildBaseHeaders(), emailBody);
    }

    public Observable<DataResponse> submitCohort(String studyId, String participantId, String cohortId) {
        // The model takes study, cohort and then participant id, a different order from this
        // method's parameters.
        CohortDataModel cohortDataModel = new CohortDataModel(studyId, cohortId, participantId);
        return ApiClient.getApi().postCohort(buildAuthHeaders(), cohortDataModel).
                map(this::parseErrorMessage);
    }

    public Observable<CohortResponse> fetchCohortResponse(String studyId) {
        return ApiClient.getApi().getCohort(buildAuthHeaders(), studyId);
    }

    public Observable<DataResponse> submitQuizAnalytics(QuizAnalyticsModel quizAnalyticsModel) {
        // Posted to submitOnboarding; parseQuizAnalyticsResult logs the status code found in the
        // error JSON.
        return ApiClient.getApi().submitOnboarding(buildAuthHeaders(), quizAnalyticsModel).map(this::parseQuizAnalyticsResult);
    }

    public Observable<DataResponse> postQuizResult(String quizId, QuizAnalyticsModel quizAnalyticsModel) {
        // Sends the quiz id as a separate argument to submitConsent; only a failed reply yields a
        // message.
        return ApiClient.getApi().submitConsent(buildAuthHeaders(), quizId, quizAnalyticsModel).map(this::parseMessageResponse);
    }

    /**
     * The message comes from the error body only when isSuccessful() is false. A read error leaves it null.
     */
    private DataResponse parseErrorMessage(Response<?> response) throws Exception {
        String message = null;
        if (!response.isSuccessful()) {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException ex) {
                AppLogger.errorClassThrowable(getClass(), ex);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Same rule as parseErrorMessage: the message comes only from a failed call's error body, and
     * is null on success or on a read error.
     */
    private DataResponse parseMessageResponse(Response<?> response) throws Exception {
        String message = null;
        if (!response.isSuccessful()) {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException ex) {
                AppLogger.errorClassThrowable(getClass(), ex);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Parser for postConsentEvents, with the same rule as parseErrorMessage; invalid JSON in the
     * error body throws an unchecked Gson error, which reaches the subscriber.
     */
    private DataResponse parseConsentEventsResult(Response<?> response) throws Exception {
        String message = null;
        if (!response.isSuccessful()) {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException ex) {
                AppLogger.errorClassThrowable(getClass(), ex);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Reads the participant id from the storage components' api client rather than from
     * participantStore.
     */
    public Observable<OnDemandStatusResponseModel> getOnDemandStatus() {
        return ApiClient.getApi().getOnDemandStatus(buildAuthHeaders(), MainApp.storageComponents.getApiClient().getParticipantId(), getStudyId());
    }

    /**
     * Uses extractBodyAgain, which passes body() on even for a failed call, where retrofit leaves
     * it null and RxJava 2 turns that null into an error.
     */
    public Observable<ResponseBody> fetchBody(String studyId, String studyVersionId) {
        return ApiClient.getApi().getStudyLanguages(buildAuthHeaders(), studyId, studyVersionId)
                .map(StudyDataProvider::extractBodyAgain);
    }

    public Observable<ResponseBody> getUserByToken(String token) {
        // No auth headers are sent; the token alone is passed to fetchFile. A failed call maps to
        // null, which RxJava 2 reports to the subscriber as an error.
        return ApiClient.getApi().fetchFile(token).map(StudyDataProvider::extractBodyIfSuccess);
    }

    public Observable<ResponseBody> fetchUserBody(String token) {
        // Same pattern as getUserByToken against fetchResource: no headers, and the body only on
        // success.
        return ApiClient.getApi().fetchResource(token).map(StudyDataProvider::extractBodyOnly);
    }

    /**
     * Sends the study day and task instance UUID with auth headers. Success and error bodies both
     * arrive as ResponseBody, so the caller can tell them apart only by their content.
     */
    public Observable<ResponseBody> fetchDailyResponse(String studyDay, String taskInstanceUuid) {
        return ApiClient.getApi().downloadPemFile(buildAuthHeaders(), studyDay, taskInstanceUuid).map((Response<ResponseBody> response) -> {
            // When isSuccessful() is false, or body() is null, the error body is returned in the same stream.
            if ((response.isSuccessful() && response.body() != null))
                return response.body();
            else
                return response.errorBody();
        });
    }

    public Observable<Response<DataResponse>> checkLanguage(String studyId, String participantId, String languageCulture) {
        // Serverless check with base headers only; the raw Response is returned without parsing.
        CountryLanguageCheckBody body = new CountryLanguageCheckBody(studyId, participantId, languageCulture);
        return ServerlessApiClient.getApi().checkCountryLanguage(buildBaseHeaders(), body);
    }

    /**
     * Validates the study version for the given status, invitation code and participant id; maps
     * through extractBody, so a failed call surfaces as an error rather than a body.
     */
    public Observable<ResponseBody> fetchConsentBody(Context context, String status,
                                                      String invitationCode,
                                                      String participantId) {
        // The stored participant pid is read only once configuration is downloaded, because only
        // then does the resource manager hold a session.
        String uuid = null;
        if (PreferenceCache.getPreferences(true).getBoolean("configurationDownloaded", false))
            uuid = MainApp.appComponents.getResourceManager().getParticipantPid();
        // A missing pid is sent as the literal text null rather than an absent value.
        return ApiClient.getApi().validateStudyVersion(buildAuthHeaders(), status, invitationCode, uuid == null ? "null" : uuid,
                participantId).map(StudyDataProvider::extractBody);
    }

    public Observable<DataResponse> registerDevice(String deviceToken) {
        // A null participant id is sent as an empty string; the other fixed fields are the
        // platform, empty strings and the text true.
        DeviceDataModel deviceDataModel = new DeviceDataModel(getParticipantId() != null ? getParticipantId() : "", getStudyId(), deviceToken, "Android", "", "", "", "true", "");
        return ApiClient.getApi().registerDevice(buildAuthHeaders(), deviceDataModel).map(StudyDataProvider::toResponseWithBody);
    }

    public Observable<Response<ResponseBody>> clearNotificationData(ClearNotificationDataModel clearNotificationDataModel) {
        return ApiClient.getApi().clearNotifications(buildAuthHeaders(), getParticipantId(), clearNotificationDataModel);
    }

    public Observable<DataResponse> registerDeviceId(String deviceToken) {
        // Builds the same model as registerDevice but sends it to deregisterDevice.
        DeviceDataModel deviceDataModel = new DeviceDataModel(getParticipantId() != null ? getParticipantId() : "", getStudyId(), deviceToken, "Android", "", "", "", "true", "");
        return ApiClient.getApi().deregisterDevice(buildAuthHeaders(), deviceDataModel).map(StudyDataProvider::toResponseWithBodyOnly);
    }

    /**
     * The message is always message(), whatever the outcome.
     */
    private static DataResponse toResponseWithBodyOnly(Response<?> response) throws Exception {
        if (response.isSuccessful()) {
            response.body();
        }
        return new DataResponse(response.isSuccessful(), response.message());
    }

    /**
     * The message is always message(), whatever the outcome.
     */
    private static DataResponse toResponseWithBody(Response<?> response) throws Exception {
        if (response.isSuccessful()) {
            response.body();
        }
        return new DataResponse(response.isSuccessful(), response.message());
    }

    private static List<Languagelistmodel> passThroughListAgain(List<Languagelistmodel> value) throws Exception {
        return value;
    }

    private static List<Countrylistmodel> passThroughList(List<Countrylistmodel> value) throws Exception {
        return value;
    }

    public Single<DataResponse> fetchProfile() {
        // The profile is saved in updateProfileResult before the caller sees the success flag and
        // reason phrase.
        return ApiClient.getApi().getProfile(buildAuthHeaders(), getParticipantId()).map(this::updateProfileResult);
    }

    private DataResponse updateProfileResult(Response<Profile> response) throws Exception {
        // The profile is stored whenever body() is non-null, even if isSuccessful() is false.
        if (response.body() != null) {
            participantStore.updateProfile(response.body());
        }
        return new DataResponse(response.isSuccessful(), response.message());
    }

    public Single<DataResponse> fetchProfileByInfo(SessionInfo sessionInfo) {
        // Headers and participant id come from the given SessionInfo rather than participantStore,
        // so this works with a session that has not been saved yet.
        return ApiClient.getApi().getValidicInfo(buildSessionHeaders(sessionInfo), buildSessionId(sessionInfo)).map(this::toDataResponse);
    }

    public Single<DataResponse> validateToken(String token) {
        // fetchUrlRaw is called with no headers; toDataResponse keeps the HTTP code and puts the
        // raw body text into the message.
        return ApiClient.getApi().fetchUrlRaw(token).map(this::toDataResponse);
    }

    public Single<DataResponse> validateCode(String code) {
        // Like validateToken but through fetchUrlObservable, with the same no-header call and
        // raw-text result.
        return ApiClient.getApi().fetchUrlObservable(code).map(this::toDataResponse);
    }

    /**
     * The message defaults to message(). It is replaced by the body text, or by the error body text when
     * isSuccessful() is false, and keeps code().
     */
    private DataResponse toDataResponse(Response<ResponseBody> response) {
        String message = response.message();
        try {
            // Each body can be read only once, so this is the single read. On an IOException the
            // reason phrase set above is kept.
            message = response.isSuccessful() ? response.body().string() : response.errorBody().string();
        } catch (IOException ex) {
            AppLogger.errorThrowable(LogTags.API, ex, "Parse response exception");
        }
        // code() is kept so callers can branch on the HTTP status, for example a 401 together with
        // its raw error text as the message.
        return new DataResponse(response.code(), response.isSuccessful(), message);
    }

    /**
     * Calls resendPhoneOtp for the given session and reads the reply with parseForgotResponse,
     * which never returns an empty message.
     */
    public Observable<DataResponse> fetchSessionProfile(SessionInfo sessionInfo) {
        return ApiClient.getApi().resendPhoneOtp(buildSessionHeaders(sessionInfo), buildSessionId(sessionInfo))
                .map(this::parseForgotResponse);
    }

    /**
     * The signature and participant name go into the upload model; field is passed to
     * uploadESignature next to the participant and study ids.
     */
    public Observable<Response<ResponseBody>> uploadConsentDocument(String field, String participantName, String signature) {
        DocumentUploadModel documentUploadModel = new DocumentUploadModel();
        documentUploadModel.signature = signature;
        documentUploadModel.participantName = participantName;
        return ApiClient.getApi().uploadESignature(buildAuthHeaders(), getParticipantId(), field, getStudyId(), documentUploadModel);
    }

    public Observable<DataResponse> uploadDocument(ParticipantDocumentUploadModel participantDocumentUploadModel) {
        // The participant id is passed twice, in the two positions uploadConfiguredDocument
        // expects, with the study id between them.
        return ApiClient.getApi().uploadConfiguredDocument(buildAuthHeaders(), getParticipantId(), getStudyId(), getParticipantId(), participantDocumentUploadModel);
    }

    public Observable<List<DocumentModel>> fetchDocuments() {
        // passThroughListThird returns the list unchanged.
        return ApiClient.getApi().getMobileDocuments(buildAuthHeaders(), getParticipantId(), getStudyId()).map(StudyDataProvider::passThroughListThird);
    }

    public Observable<DataResponse> sendEula(SessionInfo sessionInfo, String participantId, EULABody eulaBody) {
        // Uses the given session's headers and the explicit participantId rather than the stored
        // ones.
        return ApiClient.getApi().acceptEula(buildSessionHeaders(sessionInfo), participantId, eulaBody).map(this::parseEulaResult);
    }

    /**
     * A message is read only when isSuccessful() is false. A read error leaves it null.
     */
    private DataResponse parseEulaResult(Response<?> response) throws Exception {
        String message = null;
        if (response.isSuccessful()) {
            AppLogger.info(LogTags.API, "EULA posted successfully");
        } else {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException ex) {
                AppLogger.errorClassThrowable(getClass(), ex);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    public Observable<ESignStatusAPIResponseModel> fetchESignStatus(ESignAuthBody body) {
        // Unlike the other serverless calls here, which send base headers, this one sends auth
        // headers; every query value comes from the ESignAuthBody.
        return ServerlessApiClient.getApi().getEsignOrderStatus(buildAuthHeaders(), body.getType(), body.getDocId(), body.getUserType(), body.getOrderTaskId(), body.getStudyId());
    }

    public Observable<ResponseBody> fetchTriggeredDay() {
        // getTriggeredDayResult logs its success line whatever the status and passes body() on,
        // which is null for a failed call, so RxJava 2 reports that case as an error.
        return ApiClient.getApi().getStartStatus(buildAuthHeaders(), getParticipantId(), getStudyId()).map(StudyDataProvider::getTriggeredDayResult);
    }

    private static ResponseBody getTriggeredDayResult(Response<ResponseBody> response) throws Exception {
        AppLogger.info(LogTags.API, "post ParticipantTriggeredDayOne details successfully");
        return response.body();
    }

    private static ResponseBody logTriggeredDay(Response<ResponseBody> response) throws Exception {
        AppLogger.info(LogTags.API, "post ParticipantTriggeredDayOne details successfully");
        return response.body();
    }

    public Observable<ResponseBody> triggeredDay(String startDate, String learnerScheduleId, String languageId) {
        // The leading true is the fixed first flag of the body; the start date, schedule id and
        // language come from the caller.
        TriggeredDayBody triggeredDayBody = new TriggeredDayBody(true, startDate, learnerScheduleId, languageId);
        return ApiClient.getApi().confirmStart(buildAuthHeaders(), getParticipantId(), triggeredDayBody, getStudyId()).map(StudyDataProvider::logTriggeredDay);
    }

    /**
     * Chooses signOutV3 only when isCognitoAuthEnable and an ID token exists, and the legacy
     * endpoint otherwise. Both return success with the reason phrase; nothing local is cleared
     * here, which resetApp does.
     */
    @Override
    public Single<DataResponse> signOut(Context context) {
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable() && (MainApp.storageComponents.getApiClient().getAWSIDToken() != null)) {
            return ApiClient.getApi().signOutV3(buildAuthHeaders(), getParticipantId()).map(StudyDataProvider::logStatusResponse);
        } else {
            return ApiClient.getApi().signOut(buildAuthHeaders(), getParticipantId()).map(StudyDataProvider::logSignOutStatus);
        }
    }

    private static DataResponse logStatusResponse(Response<?> response) throws Exception {
        AppLogger.infoFormat(LogTags.API, "Status code : %s, %s", response.code(), response.body());
        return new DataResponse(response.isSuccessful(), response.message());
    }

    private static DataResponse logSignOutStatus(Response<?> response) throws Exception {
        AppLogger.infoFormat(LogTags.API, "Status code : %s, %s", response.code(), response.body());
        return new DataResponse(response.isSuccessful(), response.message());
    }

    private static void logAccessTokenRenewal(DataResponse dr) throws Exception {
        AppLogger.infoFormat(LogTags.API, "Get New Access Token response: %s", dr.isSuccess());
    }

    private static void logRenewError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.API, throwable, "Renew access token exception");
    }

    /**
     * Empty success handler for scheduleNotifications, whose only work happens in the callable,
     * with errors printed by the other handler.
     */
    private static void noOp() throws Exception {
    }

    public Observable<DataResponse> updateDeviceInfo(SessionInfo sessionInfo, String token) {
        // Posts the token to verifyOtp for the given session; parseForgotResponse supplies the
        // message, with its fallback string when none is found.
        return ApiClient.getApi().verifyOtp(buildSessionHeaders(sessionInfo), buildSessionId(sessionInfo), token).map(this::parseForgotResponse);
    }

    /**
     * Returns false when the notificationEnabled preference has never been stored.
     */
    @Override
    public boolean isNotificationEnabled(Context context) {
        return PreferenceCache.getOrDefault(PrefKeys.notificationEnabled, Boolean.FALSE).booleanValue();
    }

    /**
     * Maps HTTP statuses to local broadcasts. 449 starts token renewal and sends nothing; 401 and
     * 419 send ERROR_SESSION_TIMEOUT with a message extra; 410, 467 and 412 each send their own
     * action; any other status sends nothing.
     */
    public void handleErrorResponse(Context context, Response<DataResponse> response) {
        // Returns early so that no broadcast goes out while the token is renewed.
        if (449 == response.code()) {
            renewAccessToken(context);
            return;
        }
        Intent intent = new Intent();
        String action = null;
        switch (response.code()) {
            case 419:
            case 401:
                // If reading the error body fails, the message extra is left out, but the timeout
                // broadcast is still sent because action is set after the try.
                try {
                    String showAlert = "";
                    DataResponse errorResponse = new Gson().fromJson(response.errorBody().string(), DataResponse.class);
                    // With a confirmed language, a message_key is looked up through Sydalio with
                    // the key itself as fallback; without a key only 419 gets the timeout string,
                    // so a 401 without a key sends an empty message. Without a confirmed language,
                    // the server's message is used as it is.
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        if (errorResponse.getMessage_key() != null) {
                            showAlert = Sydalio.getString(errorResponse.getMessage_key(), errorResponse.getMessage_key());
                        } else {
                            if (response.code() == 419) {
                                showAlert = Sydalio.getString(context, R.string.rss_network_error_session_timeout);
                            }
                        }
                    } else {
                        showAlert = errorResponse.getMessage();
                    }

                    intent.putExtra("message", showAlert);
                    AppLogger.errorFormat(LogTags.API, "Status code: %s, %s",
                            response.code(), errorResponse.getMessage());
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                action = "ERROR_SESSION_TIMEOUT";
                break;
            case 410:
                action = "ERROR_APP_UPGRADE_REQUIRED";
                break;
            case 467:
                action = "ERROR_WITHDRAWN_PARTICIPANT";
                break;
            case 412:
                action = "ERROR_CONSENT_REQUIRED";
                break;
        }
        // action stays null for unmapped statuses such as 500, so the empty intent is never sent.
        if (action != null) {
            intent.setAction(action);
            // LocalBroadcastManager delivers only to receivers registered inside this app process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public Observable<VerificationOptInSMSModel> fetchVerificationOptIn(Profile profile) {
        return ApiClient.getApi().getVerificationSmsOptIn(buildAuthHeaders(), getParticipantId()).map(verificationOptInSMSModel -> handleVerificationOptIn(profile, verificationOptInSMSModel));
    }

    /**
     * The caller's Profile object is changed in place with the server's flag and then saved as the
     * stored profile.
     */
    private VerificationOptInSMSModel handleVerificationOptIn(Profile profile, VerificationOptInSMSModel verificationOptInSMSModel) throws Exception {
        profile.setVerificationPhoneOptInSms(verificationOptInSMSModel.verificationOptInSMS);
        participantStore.updateProfile(profile);
        AppLogger.info(LogTags.API, "Getting messaging preference verification phone.");
        return new VerificationOptInSMSModel(verificationOptInSMSModel.verificationOptInSMS);
    }

    public Observable<VerificationOptInSMSModel> updateVerificationOptIn(boolean isEnabled, Profile profile) {
        return ApiClient.getApi().updateVerificationSmsOptIn(buildAuthHeaders(), getParticipantId(), isEnabled).map(response -> updateVerificationOptInResult(profile, response));
    }

    private VerificationOptInSMSModel updateVerificationOptInResult(Profile profile, Response<VerificationOptInSMSModel> response) throws Exception {
        // The stored profile changes only when isSuccessful() is true.
        if (response.isSuccessful()) {
            profile.setVerificationPhoneOptInSms(response.body().verificationOptInSMS);
            participantStore.updateProfile(profile);
            AppLogger.info(LogTags.API, "Messaging service updated for verification phone.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }
        // With a body, the result is its flag and message; without one, it is false with the HTTP
        // reason phrase.
        return response.body() != null ? new VerificationOptInSMSModel(response.body().verificationOptInSMS, response.body().getMessage()) : new VerificationOptInSMSModel(false, response.message());
    }

    public Observable<OptInSMSModel> fetchOptInSms(Profile profile) {
        return ApiClient.getApi().getSmsOptIn(buildAuthHeaders(), getParticipantId()).map(optInSMSModel -> handleOptInSms(profile, optInSMSModel));
    }

    /**
     * Like handleVerificationOptIn but for the general SMS flag: the caller's profile is changed
     * in place and saved.
     */
    private OptInSMSModel handleOptInSms(Profile profile, OptInSMSModel optInSMSModel) throws Exception {
        profile.setOptInSMS(optInSMSModel.optInSMS);
        participantStore.updateProfile(profile);
        AppLogger.info(LogTags.API, "Getting messaging preference.");
        return new OptInSMSModel(optInSMSModel.optInSMS);
    }

    public Observable<DataResponse> updateOptInSms(boolean isEnabled, Profile profile) {
        return ApiClient.getApi().updateSmsOptIn(buildAuthHeaders(), getParticipantId(), isEnabled).map(response -> updateOptInSmsResult(profile, isEnabled, response));
    }

    /**
     * On success the requested isEnabled is stored, not a value taken from the reply. The returned
     * success is the body's own flag when a body exists.
     */
    private DataResponse updateOptInSmsResult(Profile profile, boolean isEnabled, Response<DataResponse> response) throws Exception {
        if (response.isSuccessful()) {
            profile.setOptInSMS(isEnabled);
            participantStore.updateProfile(profile);
            AppLogger.info(LogTags.API, "Messaging service updated.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }
        return response.body() != null ? new DataResponse(response.body().isSuccess(), response.body().getMessage()) : new DataResponse(false, response.message());
    }

    public Observable<DataResponse> updatePhone(Profile profile, String countryCode, String selectedCode, String phoneNumber) {
        PhoneNumberBody body = new PhoneNumberBody();
        body.setParticipantMeta(new PhoneNumberBody.ParticipantMeta(countryCode, selectedCode, phoneNumber));

        return ApiClient.getApi().updatePhoneNumber(buildAuthHeaders(), getParticipantId(), body).map(response -> updatePhoneNumberResult(profile, countryCode, selectedCode, phoneNumber, response));
    }

    /**
     * The new phone fields are written into the profile's existing ParticipantMeta only after the
     * server accepts them, so a rejected update leaves the stored profile unchanged.
     */
    private DataResponse updatePhoneNumberResult(Profile profile, String countryCode, String selectedCode, String phoneNumber, Response<DataResponse> response) throws Exception {
        if (response.isSuccessful()) {
            ParticipantMeta participantMeta = profile.getParticipantMeta();
            // The three values go in the same order in which they were passed into the request
            // body's ParticipantMeta.
            participantMeta.smsCountryIsoName = countryCode;
            participantMeta.countryCode = selectedCode;
            participantMeta.phoneNumber = phoneNumber;
            profile.setParticipantMeta(participantMeta);

            participantStore.updateProfile(profile);
            AppLogger.info(LogTags.API, "participant phone number update successfully.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }
        // Same result rule as updateOptInSmsResult: the body's flag and message when present,
        // otherwise false with the reason phrase.
        return response.body() != null ? new DataResponse(response.body().isSuccess(), response.body().getMessage()) : new DataResponse(false, response.message());
    }

    /**
     * Returns false when isSignedIn has never been stored; resetApp writes false explicitly.
     */
    @Override
    public boolean isSignedIn(Context context) {
        return PreferenceCache.getOrDefault(PrefKeys.isSignedIn, Boolean.FALSE).booleanValue();
    }

    public Observable<DataResponse> sendEmailWithMobile(String email, SessionInfo sessionInfo, String deviceId) {
        // Uses the given session for headers and participant id and sends deviceId as its own
        // argument; toDataResponse keeps the HTTP code.
        EmailBody emailBody = new EmailBody(getStudyId(), email, null, "", buildSessionId(sessionInfo), "mobile");
        return ApiClient.getApi().verifyEmail(buildSessionHeaders(sessionInfo), emailBody, deviceId).map(this::toDataResponse);
    }

    public Observable<DataResponse> sendEmailWithSession(String email, SessionInfo sessionInfo, String deviceId) {
        EmailBody emailBody = new EmailBody(getStudyId(), email, null);
        return ApiClient.getApi().updateEmail(buildSessionHeaders(sessionInfo), buildSessionId(sessionInfo), emailBody, deviceId).map(this::toDataResponse);
    }

    public Observable<DataResponse> sendEmailWithDate(String email, String currentDate, String tasktype) {
        // Uses the stored session, and sends currentDate both inside the body and as a separate
        // argument to updateEmailV3.
        EmailBody emailBody = new EmailBody(getStudyId(), email, currentDate, tasktype, getParticipantId(), "mobile");
        return ApiClient.getApi().updateEmailV3(buildAuthHeaders(), getParticipantId(), emailBody, currentDate).map(this::toDataResponse);
    }

    public Observable<DataResponse> deleteAccount(String updateTerminateDate) {
        // The language and country ids are null when unset and are sent as such.
        String currentLanguage = PreferenceCache.getPreferences(true).getString("languageId", null);
        String currentCountryId = PreferenceCache.getPreferences(true).getString("countryId", null);
        // In SimpleDateFormat notation, the first pattern gives the full date and time with millis
        // and offset, while XXX gives only the offset, such as +05:30.
        String updateDate = Util.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String updateTimeZone = Util.getCurrentDate("XXX");

        AccountDeletion accountDeletion = new AccountDeletion(getParticipantId(), updateTerminateDate, currentLanguage, currentCountryId, getSiteId(), getStudyId(), updateDate, updateTimeZone);
        return ApiClient.getApi().requestAccountDeletion(buildAuthHeaders(), getParticipantId(), accountDeletion).map(StudyDataProvider::parseAccountDeletionResult);
    }

    /**
     * On success the body's message is logged. The returned flag is the body's own success when a
     * body exists, otherwise false with the reason phrase.
     */
    private static DataResponse parseAccountDeletionResult(Response<DataResponse> response) throws Exception {
        if (response.isSuccessful()) {
            AppLogger.info(LogTags.API, response.body().getMessage());
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }
        return response.body() != null ? new DataResponse(response.body().isSuccess(), response.body().getMessage()) : new DataResponse(false, response.message());
    }

    public Observable<StudyListBody> getStudyList(String accessToken, String countryId, String siteId) {
        // Maps to body(), which retrofit leaves null on failure; RxJava 2 rejects that null, so a
        // failed call reaches the error callback.
        return ApiClient.getApi().getStudiesForInstance(buildAuthHeaders(), accessToken, countryId, "Android", siteId).map(Response::body);
    }

    public Observable<NotificationResponseList> fetchNotifications(NotificationPostDataModel postDataModel) {
        // Uses the UAT travel date only when both the time-travel flag and a travel date are set;
        // otherwise the dashboard helper's days elapsed is sent as the study day.
        if (PreferenceCache.get(PrefKeys.isUatTimeTraveling).booleanValue()) {
            CacheKey<Date> travelDateKey = PrefKeys.uatTimeTravelDate;
            if (PreferenceCache.get(travelDateKey) != null) {
                // The day count runs from the api client's study start to the travel date,
                // measured by DateUtils.getDays, and is sent as text.
                int dateCompare = DateUtils.getDays(MainApp.storageComponents.getApiClient().getStudyStartMillis(), PreferenceCache.get(travelDateKey).getTime());
                return ApiClient.getApi().postNotificationsForDay(buildAuthHeaders(), getParticipantId(), MainApp.storageComponents.getApiClient().getStudyVersion(), String.valueOf(dateCompare), postDataModel);
            }
        }
        return ApiClient.getApi().postNotificationsForDay(buildAuthHeaders(), getParticipantId(), MainApp.storageComponents.getApiClient().getStudyVersion(), String.valueOf(dayCounter.getDaysElapsed()), postDataModel);
    }

    /**
     * Always false; sign-up state is not tracked by this provider.
     */
    @Override
    public boolean isSignedUp(Context context) {
        return false;
    }

    /**
     * defer runs ApiClient.init when the stream is subscribed, not when initialize is called, and
     * each subscription repeats it before onInitializeResult receives the fixed success response.
     */
    @Override
    public Observable<DataResponse> initialize(Context context) {
        return Observable.defer(StudyDataProvider::createInitialResponse).doOnNext(response -> onInitializeResult(context, response));
    }

    private static ObservableSource<DataResponse> createInitialResponse() throws Exception {
        ApiClient.init();
        return Observable.just(new DataResponse(true, null));
    }

    /**
     * Order: load the session into participantStore, then, when signed in, refresh the participant
     * status and log the study day, then renew an expired token, then upload pending consents.
     * participantStore must be set whenever the user is signed in.
     */
    private void onInitializeResult(Context context, DataResponse dr) throws Exception {
        if (PreferenceCache.getPreferences(true).getBoolean("configurationDownloaded", false)) {
            // The returned session is not used; the call happens only under the constructor's
            // condition for creating participantStore.
            participantStore.getSession();
        }

        if (isSignedIn(context)) {
            MainApp.repositoryProvider.getAccountRepo().refreshParticipantStatus();
            AppLogger.debugFormat(LogTags.STUDY, "Participant Study day : %s ", participantStore.getDaysSinceStart());
        }
        // Renewal is asynchronous, so handleSignedInState may build its consent request with the
        // old token.
        renewTokenIfExpired(context);
        handleSignedInState(context);
    }

    /**
     * Endpoint priority: the JWT call with cognito headers when isCognitoAuthEnable and this is
     * not a registration task, then signInV3 for instance apps, else signInV4. The raw Response
     * goes back to the caller.
     */
    public Single<Response<SessionInfo>> signIn(String email, String password, String languageId, String countryId, boolean forRegTask) {
        // The fifth constructor argument is false here and true in signInByLanguage; the language
        // and country come from the caller.
        SignInBody signInBody = new SignInBody(email, password, languageId, countryId, false).build();
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable() && !forRegTask) {
            return ApiClient.getApi().generateJwtToken(buildCognitoHeaders(), signInBody);
        }
        if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
            return ApiClient.getApi().signInV3(buildAuthHeaders(), signInBody);
        }
        return ApiClient.getApi().signInV4(buildAuthHeaders(), signInBody);
    }

    public Single<Response<SessionInfo>> signInByLanguage(String email, String password, boolean forRegTask) {
        // Reads the stored language and country ids, which are null when unset, instead of taking
        // them as arguments.
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", null);
        String countryId = PreferenceCache.getPreferences(true).getString("countryId", null);

        SignInBody signInBody = new SignInBody(email, password, languageId, countryId, true).build();
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable() && !forRegTask) {
            return ApiClient.getApi().generateJwtToken(buildCognitoHeaders(), signInBody);
        }
        if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
            return ApiClient.getApi().signInV3(buildAuthHeaders(), signInBody);
        }
        return ApiClient.getApi().signInV4(buildAuthHeaders(), signInBody);
    }

    /**
     * Always uses signInV4, with the site id and forRegTask placed in the body.
     */
    public Single<Response<SessionInfo>> signInWithParams(String emailAddress, String password, String languageId, String countryId, String siteId, boolean normalLogin, boolean forRegTask) {
        SignInBody signInBody = new SignInBody(emailAddress, password, languageId, countryId, siteId, forRegTask).build();
        return ApiClient.getApi().signInV4(buildAuthHeaders(), signInBody);
    }

    public Single<SessionInfoForIRB> adminSignIn(String username, String password, String languageId, String countryId) {
        // Marks the admin login as not from the web portal. With isCognitoAuthEnable it goes to
        // the IRB JWT call with IRB headers, otherwise to signInForIrb with auth headers.
        ParticipantAdminModel participantAdminModel = new ParticipantAdminModel();
        participantAdminModel.setPassword(password);
        participantAdminModel.setUsername(username);
        participantAdminModel.setWebPortalLogIn(false);
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable())
            return ApiClient.getApi().generateIrbJwtToken(buildIrbHeaders(), participantAdminModel);
        else
            return ApiClient.getApi().signInForIrb(buildAuthHeaders(), participantAdminModel);
    }

    /**
     * isCognitoAuthEnable picks signUpV4 or signUpV3; both parsers keep a successful session only
     * as the temporary registration session.
     */
    public Observable<DataResponse> signUp(Context context, SignUpBody signUpBody, String invitationCode, String siteId) {
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            return ApiClient.getApi().signUpV4(buildAuthHeaders(), signUpBody, invitationCode, siteId).map(this::parseSignUpResult);
        }
        return ApiClient.getApi().signUpV3(buildAuthHeaders(), signUpBody, invitationCode, siteId).map(this::parseSignUpResultLegacy);
    }

    private DataResponse parseSignUpResult(Response<SessionInfo> response) throws Exception {
        // The new session goes to preferences only when isSuccessful() is true and body() is non-null. Any other
        // result is parsed from the error body.
        if (response.isSuccessful() && response.body() != null) {
            storeSessionInfo(response.body());
            AppLogger.info(LogTags.API, "Participant registration is successful.");
            return new DataResponse(response.isSuccessful(), response.message());
        }
        // Failures, including a success without a body, are read by parseSessionResponse, which
        // carries over the HTTP code.
        return parseSessionResponse(response);
    }

    /**
     * Same handling as parseSignUpResult, for replies from signUpV3.
     */
    private DataResponse parseSignUpResultLegacy(Response<SessionInfo> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            storeSessionInfo(response.body());
            AppLogger.info(LogTags.API, "Participant registration is successful.");
            return new DataResponse(response.isSuccessful(), response.message());
        }
        return parseSessionResponse(response);
    }

    /**
     * Kept as regTempSession until completeSignIn, completeSignInWithMobile or resetSession
     * removes it.
     */
    private void storeSessionInfo(SessionInfo sessionInfo) {
        PreferenceCache.put(PrefKeys.regTempSession, sessionInfo);
    }

    /**
     * toDataResponse carries the HTTP code and the raw body text, so a rejected old password shows
     * up as a non-2xx code with the server's text.
     */
    @Override
    public Observable<DataResponse> changePassword(String oldPassword, String newPassword) {
        PasswordBody body = new PasswordBody(oldPassword, newPassword);
        return ApiClient.getApi().changePassword(buildAuthHeaders(), getParticipantId(), body).map(this::toDataResponse);
    }

    @Override
    public Observable<DataResponse> forgotPassword(Context context, String email, String languageId, boolean isMobile) {
        // The instance app takes its study id from StudyManager rather than getStudyId.
        if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
            return ApiClient.getApi().forgotPassword(buildAuthHeaders(), new EmailForgotBody(StudyManager.getInstance().getStudyId(), email, languageId, isMobile)).map(this::parseForgotResponse);
        }
        return ApiClient.getApi().forgotPassword(buildAuthHeaders(), new EmailForgotBody(getStudyId(), email, languageId, isMobile)).map(this::parseForgotResponse);
    }

    public Observable<DataResponse> fetchQuizDataResponse(String siId, QuizAnalyticsModel quizAnalyticsModel) {
        String languageID = PreferenceCache.getPreferences(true).getString("languageId", "");
        // The stored languageId defaults to an empty string; siId is passed on to
        // submitDatavantConsent as it is.
        return ApiClient.getApi().submitDatavantConsent(buildAuthHeaders(), siId, quizAnalyticsModel, languageID).map(this::parseDefaultMessage);
    }

    private DataResponse parseDefaultMessage(Response<?> response) throws Exception {
        String message = null;
        if (!response.isSuccessful()) {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException ex) {
                AppLogger.errorClassThrowable(getClass(), ex);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Logs by status, then takes the message from the reply through parseForgotResponse, whose
     * fallback string is used when no message is found.
     */
    private DataResponse handleWithdrawResult(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            AppLogger.info(LogTags.API, "Participant successfully withdrawn from study.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", response.code(), response.message());
        }

        return parseForgotResponse(response);
    }

    public Observable<DataResponse> changeCredentials(String accountCode, String wipedata) {
        // Sends the study id, account code and wipedata value to sendLoginOtp; the reply is read
        // with parseForgotResponse.
        return ApiClient.getApi().sendLoginOtp(buildAuthHeaders(), getStudyId(), accountCode, wipedata)
                .map(this::parseForgotResponse);
    }

    /**
     * The body carries the profile's ParticipantMeta, the api client's study version and the given
     * tokens; the full profile is saved locally only after success.
     */
    public Observable<DataResponse> updateProfile(Context context, Profile profile, ArrayList<DataVantTokensMeta> tokensMeta) {
        ProfileBody body = new ProfileBody();
        body.setParticipantMeta(profile.getParticipantMeta());
        body.setStudyVersionId(MainApp.storageComponents.getApiClient().getStudyVersion());
        body.setDataVantTokens(tokensMeta);

        return ApiClient.getApi().updateProfile(buildAuthHeaders(), getParticipantId(), body).map(response -> handleProfileUpdate(profile, context, response));
    }

    /**
     * The local profile and account are saved only when isSuccessful() is true. Otherwise handleErrorResponse
     * may broadcast, and the result is always returned with a null message.
     */
    private DataResponse handleProfileUpdate(Profile profile, Context context, Response<DataResponse> response) throws Exception {
        if (response.isSuccessful()) {
            participantStore.updateProfile(profile);
            saveAccount(profile);
            AppLogger.info(LogTags.API, "Participant updated the profile information.");
        } else {
            handleErrorResponse(context, response);
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
        }
        return new DataResponse(response.isSuccessful(), null);
    }

    /**
     * Asks for a single day: start and end day are both studyDay, start and end date both
     * completedInMonth, plus Util's current offset.
     */
    public Single<Response<TaskScheduleAndNotifications>> getTaskSchedules(String studyDay, String completedInMonth) {
        Map<String, String> headers = new WeakHashMap<>();
        String offset = String.valueOf(Util.getCurrentOffset());
        headers.put("startDay", studyDay);
        headers.put("endDay", studyDay);
        headers.put("startDate", completedInMonth);
        headers.put("endDate", completedInMonth);
        headers.put("offset", offset);
        return ApiClient.getApi().getScheduleNotifications(buildAuthHeaders(), getParticipantId(), getStudyId(), headers);
    }

    public Observable<Response<ScheduleStatus>> fetchScheduleStatus(String taskId, String studyDay, String scheduleId) {
        // checkSchedules receives scheduleId, studyDay and taskId, the reverse of this method's
        // parameter order.
        return ApiClient.getApi().checkSchedules(buildAuthHeaders(), scheduleId, studyDay, taskId);
    }

    public void storeTaskSchedule(Context context, ArrayList<TaskScheduleAndNotifications.ParticipantTaskSchedules> taskSchedules) {
        new TaskScheduleManager().storeTaskAndScheduleData(context, taskSchedules);
    }

    /**
     * Converts server adherence entries into local rows stamped with the api client's device,
     * participant, site and study version, keeping each entry's study id, and inserts them in one
     * batch. A null list inserts nothing.
     */
    public void saveTaskAdherence(Context context, ArrayList<TaskScheduleAndNotifications.ParticipantTaskAdherence> taskAdherence) {
        TaskAdherenceHelper taskAdherenceHelper = MainApp.appComponents.getTaskAdherenceHelper(context);
        List<TaskAdherence> taskAdherenceList = new ArrayList<>();
        if (taskAdherence != null) {
            for (TaskScheduleAndNotifications.ParticipantTaskAdherence participantTaskAdherence : taskAdherence) {
                // equals is case-sensitive and needs a non-null taskType; entries of exactly
                // telehealth are kept only when isTelehealthEnabled.
                if (participantTaskAdherence.taskType.equals("telehealth")) {
                    if (StudyDataProvider.isTelehealthEnabled()) {
                        TaskAdherence adherence = new TaskAdherence();
                        adherence.setTaskId(participantTaskAdherence.taskId);
                        adherence.setTaskName(participantTaskAdherence.taskName);
                        adherence.setTaskType(participantTaskAdherence.taskType);
                        adherence.setDeviceId(MainApp.storageComponents.getApiClient().getDeviceId());
                        adherence.setParticipantId(MainApp.storageComponents.getApiClient().getParticipantId());
                        adherence.setSiteId(MainApp.storageComponents.getApiClient().getSiteId());
                        adherence.setSiteName(MainApp.storageComponents.getApiClient().getSiteName());
                        adherence.setStudyId(participantTaskAdherence.studyId);
                        adherence.setStudyVersionId(MainApp.storageComponents.getApiClient().getStudyVersion());
                        taskAdherenceList.add(adherence);
                    }
                } else {
                    TaskAdherence adherence = new TaskAdherence();
                    adherence.setTaskId(participantTaskAdherence.taskId);
                    adherence.setTaskName(participantTaskAdherence.taskName);
                    adherence.setTaskType(participantTaskAdherence.taskType);
                    adherence.setDeviceId(MainApp.storageComponents.getApiClient().getDeviceId());
                    adherence.setParticipantId(MainApp.storageComponents.getApiClient().getParticipantId());
                    adherence.setSiteId(MainApp.storageComponents.getApiClient().getSiteId());
                    adherence.setSiteName(MainApp.storageComponents.getApiClient().getSiteName());
                    adherence.setStudyId(participantTaskAdherence.studyId);
                    adherence.setStudyVersionId(MainApp.storageComponents.getApiClient().getStudyVersion());
                    taskAdherenceList.add(adherence);
                }
            }
            // Runs even when every entry was filtered out, in which case insert receives an empty
            // list.
            taskAdherenceHelper.insert(taskAdherenceList);
        }
    }

    public Single<Response<ResponseBody>> requestTaskSchedule(TaskScheduleBody taskScheduleBody) {
        return taskScheduleService.submitTaskSchedule(taskScheduleBody);
    }

    /**
     * Rebuilds task alerts and custom notifications off the main thread; errors are only printed.
     */
    public void scheduleNotifications(Context context, ArrayList<TaskScheduleAndNotifications.ParticipantCustomNotifications> participantCustomNotifications, ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> participantTaskNotifications, boolean enableNotifications) {
        DisposableHolder.addDisposable(Completable.fromCallable(() -> saveConsentsAndProfiles(context, participantTaskNotifications, enableNotifications, participantCustomNotifications))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StudyDataProvider::noOp, Throwable::printStackTrace));
    }

    private static Object saveConsentsAndProfiles(Context context, ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> participantTaskNotifications, boolean enableNotifications, ArrayList<TaskScheduleAndNotifications.ParticipantCustomNotifications> participantCustomNotifications) throws Exception {
        // Task notifications go to the alert notifier and custom ones to the normal notification
        // manager, both with the same enable flag.
        MainApp.appComponents.getAlertNotifier(context).refreshNotifications(participantTaskNotifications, enableNotifications);
        MainApp.appComponents.getNormalNotificationManager(context).refreshNotifications(participantCustomNotifications, enableNotifications);
        return Boolean.TRUE;
    }

    public Observable<InvitationResponse> fetchInvitation(String invitationCode, String path) {
        return ApiClient.getApi().getApprovedLanguages(buildAuthHeaders(), invitationCode, path).map(StudyDataProvider::copyInvitationResponse);
    }

    /**
     * Only the language list is copied into the new response; every other field of the server
     * reply is dropped.
     */
    private static InvitationResponse copyInvitationResponse(InvitationResponse response) throws Exception {
        return new InvitationResponse(response.getLanguages());
    }

    /**
     * Builds a user-facing message from either body: success and error JSON are parsed the same
     * way and then localised. The message starts as the HTTP reason phrase and is replaced only
     * once a body has been read.
     */
    private DataResponse parseForgotResponse(Response<ResponseBody> response) {
        String message = response.message();
        try {
            String responseJson;
            if (response.isSuccessful()) {
                responseJson = response.body().string();
            } else {
                responseJson = response.errorBody().string();
            }
            // A null anywhere on this path, such as a missing body or a null from Gson, is caught
            // below as a NullPointerException, and the fallback then decides the message.
            Objects.requireNonNull(responseJson);

            DataResponse dataResponse = gson.fromJson(responseJson, DataResponse.class);
            // Precedence when the language is confirmed: a message_key found in
            // languageMap goes through Sydalio.getString with the FORGOT_PASS_PWD string.
            // Otherwise the body message is used, replaced by the translation lookup whenever a
            // key is present. That lookup can yield null, which reaches the empty check below.
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                if (dataResponse.getMessage_key() != null && LanguageSelectionActivity.languageMap.get(dataResponse.getMessage_key()) != null) {
                    message = Sydalio.getString(dataResponse.getMessage_key(), Sydalio.getString(MainApp.appContext, R.string.FORGOT_PASS_PWD));
                } else {
                    message = dataResponse.getMessage();
                    if (dataResponse.getMessage_key() != null) {
                        message = LanguageSelectionActivity.languageMap.get(dataResponse.getMessage_key());
                    }
                }
            } else {
                message = dataResponse.getMessage();
                if (dataResponse.getMessage_key() != null) {
                    message = LanguageSelectionActivity.languageMap.get(dataResponse.getMessage_key());
                }
            }
        } catch (IOException | NullPointerException ex) {
            AppLogger.errorThrowable(LogTags.API, ex, "Parse response exception");
        }

        // Covers a null or empty message from any branch, and a parse error. The result is never
        // an empty message; its isSuccessful() flag is kept.
        if (TextUtils.isEmpty(message)) {
            return new DataResponse(response.isSuccessful(), Sydalio.getString("FORGOT_PASS_PWD", Sydalio.getString(MainApp.appContext, R.string.FORGOT_PASS_PWD)));
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Turns a failed session call into the server's DataResponse from the error body, with success
     * and status code overwritten; a missing or unreadable error body gives the wrong_credentials
     * string with the HTTP code.
     */
    private DataResponse parseSessionResponse(Response<SessionInfo> response) {
        try {
            ResponseBody errorBody = response.errorBody();
            Objects.requireNonNull(errorBody);
            DataResponse dataResponse = gson.fromJson(errorBody.string(), DataResponse.class);
            dataResponse.setSuccess(response.isSuccessful());
            dataResponse.setStatusCode(response.code());
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
            return dataResponse;
        } catch (IOException | NullPointerException ex) {
            ex.printStackTrace();
            String message = ResourceUtils.getFormattedString(R.string.wrong_credentials);
            AppLogger.errorFormat(LogTags.API, "Status code : %s , %s", response.code(), response.message());
            return new DataResponse(response.code(), response.isSuccessful(), message);
        }
    }

    /**
     * The message is read from the error body only when isSuccessful() is false. Its status code is logged.
     */
    private DataResponse parseQuizAnalyticsResult(Response<?> response) throws Exception {
        String message = null;
        if (!response.isSuccessful()) {
            try {
                DataResponse dataResponse = gson.fromJson(response.errorBody().string(), DataResponse.class);
                message = dataResponse.getMessage();
                // The logged status code is the one inside the error JSON, not response.code().
                AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", dataResponse.getStatusCode(), dataResponse.getMessage());
            } catch (IOException ex) {
                AppLogger.errorThrowable(LogTags.API, ex, "Post quiz analytics exception");
            }
        } else {
            AppLogger.info(LogTags.API, "Posted onBoarding results to server successfully");
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * A message is read only when isSuccessful() is false.
     */
    private DataResponse parseConsentUploadResult(Response<?> response) throws Exception {
        String message = null;
        if (response.isSuccessful()) {
            AppLogger.info(LogTags.API, "Consent uploaded successfully");
        } else {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException ex) {
                AppLogger.errorClassThrowable(getClass(), ex);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * A message is read only when isSuccessful() is false.
     */
    private DataResponse parseDataVantConsentResult(Response<?> response) throws Exception {
        String message = null;
        if (response.isSuccessful()) {
            AppLogger.info(LogTags.API, "DataVant Consent uploaded successfully");
        } else {
            try {
                message = gson.fromJson(response.errorBody().string(), DataResponse.class).getMessage();
            } catch (IOException ex) {
                AppLogger.errorClassThrowable(getClass(), ex);
            }
        }
        return new DataResponse(response.isSuccessful(), message);
    }

    /**
     * Posts the stored multi-consent body with auth headers. It returns null when none is stored,
     * so callers must check before subscribing.
     */
    public Observable<DataResponse> uploadMultiConsent(String participantId) {
        if (participantStore.getMultiConsentBody() != null) {
            MultiConsentBody body = participantStore.getMultiConsentBody();
            return ApiClient.getApi().postConsents(buildAuthHeaders(), participantId, body).map(this::parseConsentUploadResult);
        }
        return null;
    }

    public Observable<DataResponse> uploadDataVantConsent(String participantId) {
        // Both the multi-consent body and the DataVant field must be stored, although only the
        // field is sent.
        if (participantStore.getMultiConsentBody() != null && participantStore.getMultiConsentField() != null) {
            // Acceptance comes from the resource manager: accepted sends status Accepted with the
            // body unchanged, while declined sends Declined with the first consent's disclaimers
            // removed.
            boolean accepted = MainApp.appComponents.getResourceManager().isDataVantAccepted();
            MultiConsentBody body = participantStore.getMultiConsentField();
            String status;
            if (accepted) {
                status = "Accepted";
            } else {
                // A declined consent is sent without its disclaimers
                if (body.getConsents() != null && !body.getConsents().isEmpty()
                        && body.getConsents().get(0).getConsentDisclaimer() != null
                        && body.getConsents().get(0).getConsentDisclaimer().size() > 0) {
                    // Only the first consent's disclaimers are cleared; any later consents in the
                    // body are sent with theirs.
                    body.getConsents().get(0).getConsentDisclaimer().clear();
                }
                status = "Declined";
            }
            return ApiClient.getApi().postDatavantConsents(buildAuthHeaders(), participantId, status, body).map(this::parseDataVantConsentResult);
        }
        // Null when no multi consent or DataVant consent is stored, so callers must check before subscribing.
        return null;
    }

    /**
     * Posted with auth headers; parseConsentEventsResult reads a message only from a failed call.
     */
    public Observable<DataResponse> postConsentEvents(String participantId, String studyId, ParticipantOnBoardingConsentEventsModel model) {
        return ApiClient.getApi().postOnboardingConsentEvents(buildAuthHeaders(), participantId, studyId, model).map(this::parseConsentEventsResult);
    }

    /**
     * Sends the stored study's DT version id. An empty or null id is logged and skipped, which
     * leaves dtVersionApiCall as it was.
     */
    public void postDtVersion() {
        StudyModel studyModel = participantStore.getStudy();
        String dtVersionId = studyModel.getDtVersionId();
        if (TextUtils.isEmpty(studyModel.getDtVersionId())) {
            AppLogger.info(LogTags.API, "DT version is null or empty!");
            return;
        }
        DisposableHolder.addDisposable(ApiClient.getApi().updateDtVersion(buildAuthHeaders(), getParticipantId(), dtVersionId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(StudyDataProvider::logDtVersionResult));
    }

    private static void logDtVersionResult(Response<?> response) throws Exception {
        // Records isSuccessful() as posted or not, so a false value marks the version as not yet posted.
        PreferenceCache.put(PrefKeys.dtVersionApiCall, response.isSuccessful());
        AppLogger.info(LogTags.API, "DT version API Call. Status: " + response.isSuccessful());
    }

    /**
     * Sends the stored languageId; when it is null or empty the call is skipped and
     * languageIdApiCall keeps its old value.
     */
    public void postLanguageId() {
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", null);
        if (TextUtils.isEmpty(languageId)) {
            AppLogger.info(LogTags.API, "Language Id is null or empty!");
            return;
        }
        DisposableHolder.addDisposable(ApiClient.getApi().updateParticipantLanguage(buildAuthHeaders(), getParticipantId(), languageId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(StudyDataProvider::logLanguageIdResult));
    }

    private static void logLanguageIdResult(Response<?> response) throws Exception {
        // Records isSuccessful() as posted or not.
        PreferenceCache.put(PrefKeys.languageIdApiCall, response.isSuccessful());
        AppLogger.info(LogTags.API, "Language Id API Call. Status: " + response.isSuccessful());
    }

    /**
     * Fetches the profile and applies it in handleProfileResponse; errors are only printed.
     */
    public void refreshAllData() {
        DisposableHolder.addDisposable(ApiClient.getApi().getProfile(buildAuthHeaders(), getParticipantId()).compose(SingleUtils.applyDefault()).subscribe(this::handleProfileResponse, Throwable::printStackTrace));
    }

    /**
     * On success, a non-zero start date marks day 0 as triggered, in preferences and in MainApp; a
     * zero date or a missing body clears it. The profile is then saved, and the account only for a
     * non-null profile.
     */
    private void handleProfileResponse(Response<Profile> response) throws Exception {
        if (response.isSuccessful()) {
            AppLogger.info(LogTags.API, "Participant requested profile information.");
            Profile profile = response.body();
            if (profile != null && (profile.getStartDate() != 0)) {
                PreferenceCache.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
                MainApp.participantTriggerDay0Activated = true;
            } else {
                PreferenceCache.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", false).apply();
                MainApp.participantTriggerDay0Activated = false;
            }

            // Receives null when body() was null; saveAccount is skipped in that case.
            participantStore.updateProfile(profile);
            if (profile != null)
                saveAccount(profile);
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", response.code(), response.message());
        }
    }

    /**
     * Like refreshAllData, but it also stores start_date, reloads languages for registration tasks
     * and reports to the callback.
     */
    public void signInAndRefresh(Context context, boolean forRegTask, app.study3.ResultCallback resultCallback) {
        DisposableHolder.addDisposable(ApiClient.getApi().getProfile(buildAuthHeaders(), getParticipantId()).compose(SingleUtils.applyDefault()).subscribe((Response<Profile> result) -> {
            if (result.isSuccessful()) {
                AppLogger.info(LogTags.API, "Participant requested profile information.");
                Profile profile = result.body();
                if (profile != null) {
                    PreferenceCache.getPreferences(true).edit().putLong("start_date", profile.getStartDate()).apply();
                }
                if (profile != null && (profile.getStartDate() != 0)) {
                    PreferenceCache.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
                    MainApp.participantTriggerDay0Activated = true;
                } else {
                    PreferenceCache.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", false).apply();
                    MainApp.participantTriggerDay0Activated = false;
                }

                participantStore.updateProfile(profile);
                if (profile != null)
                    saveAccount(profile);

                //Load Latest Language
                if (forRegTask && profile != null && profile.getLanguageId() != null) {
                    loadLanguages(context, profile.getLanguageId());
                }
                // loadLanguages is asynchronous, so onSuccess fires once the language reload has
                // started, not after it finishes.
                resultCallback.onSuccess();

            } else {
                resultCallback.onFailed();
                AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", result.code(), result.message());
            }
        }, throwable -> {
            throwable.printStackTrace();
            resultCallback.onFailed();
        }));
    }

    /**
     * Saves a phone-based session, marks the participant signed in and starts the follow-up calls;
     * the callback is answered directly or through refreshSchedules.
     */
    public void completeSignInWithMobile(Context context, SessionInfo sessionInfo, String countryCode, String mobile, ResultCallback<Boolean> resultCallback) {
        // The start date is read back through a new AccountSession; a non-zero value marks day 0
        // as triggered.
        if (new AccountSession(countryCode, mobile, sessionInfo).getSessionInfo().getStartDate() != 0L) {
            PreferenceCache.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
            MainApp.participantTriggerDay0Activated = true;
        } else {
            PreferenceCache.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", false).apply();
            MainApp.participantTriggerDay0Activated = false;
        }
        PreferenceCache.getPreferences(true).edit().putLong("start_date", sessionInfo.getStartDate()).apply();
        // Set before handleSignedInState, which checks it and otherwise uploads nothing.
        PreferenceCache.put(PrefKeys.isSignedIn, Boolean.TRUE);
        // Saved before handleSignedInState and refreshAllData, which build their auth headers from
        // participantStore.
        participantStore.saveSession(sessionInfo);
        handleSignedInState(context);
        refreshAllData();
        PreferenceCache.remove(PrefKeys.regTempSession);
        saveSessionInfoWithMobile(countryCode, mobile, sessionInfo);
        // The condition reduces to a zero start date with the day-0 flag set. For example, start 0
        // with the flag false refreshes schedules, as does any non-zero start.
        if (sessionInfo.getStartDate() == 0L && (sessionInfo.getStartDate() != 0L || MainApp.participantTriggerDay0Activated)) {
            resultCallback.onResult(Boolean.TRUE);
        } else {
            MainApp.repositoryProvider.getParticipantRepo().refreshSchedules(context, resultCallback);
        }
    }

    /**
     * Email counterpart of completeSignInWithMobile with the same save order; afterwards it may
     * ask for schedule generation before refreshing schedules.
     */
    public void completeSignIn(Context context, SessionInfo sessionInfo, String email, ResultCallback<Boolean> resultCallback) {
        if (new AccountSession(email, sessionInfo).getSessionInfo().getStartDate() != 0L) {
            PreferenceCache.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
            MainApp.participantTriggerDay0Activated = true;
        } else {
            PreferenceCache.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", false).apply();
            MainApp.participantTriggerDay0Activated = false;
        }
        PreferenceCache.getPreferences(true).edit().putLong("start_date", sessionInfo.getStartDate()).apply();
        PreferenceCache.put(PrefKeys.isSignedIn, Boolean.TRUE);
        participantStore.saveSession(sessionInfo);
        handleSignedInState(context);
        refreshAllData();
        PreferenceCache.remove(PrefKeys.regTempSession);
        saveSessionInfo(email, sessionInfo);
        long startDate = sessionInfo.getStartDate();
        // A fixed, non-blank version id; the api client's study version is used only if
        // Util.isNullOrBlank reports this literal as blank.
        String defaultVersionId = "b1b0b248-aa3b-4064-8f5f-0106d932be1b";
        // Three cases: a non-zero start date requests schedule generation; a zero date without the
        // day-0 flag also requests it; a zero date with the flag set answers TRUE at once.
        if (startDate != 0L) {
            String versionId = Util.isNullOrBlank(defaultVersionId) ? MainApp.storageComponents.getApiClient().getStudyVersion()
                    : defaultVersionId;
            MainApp.repositoryProvider.getSessionRepo().requestScheduleGeneration(versionId, MainApp.appComponents.getResourceManager().getParticipantPid(), loaded -> onStudyLoaded(context, resultCallback, loaded));
        } else if (sessionInfo.getStartDate() == 0L && !MainApp.participantTriggerDay0Activated) {
            String versionId = Util.isNullOrBlank(defaultVersionId) ? MainApp.storageComponents.getApiClient().getStudyVersion()
                    : defaultVersionId;
            MainApp.repositoryProvider.getSessionRepo().requestScheduleGeneration(versionId, MainApp.appComponents.getResourceManager().getParticipantPid(), loaded -> onStudyLoadedAgain(context, resultCallback, loaded));
        } else {
            resultCallback.onResult(Boolean.TRUE);
        }
    }

    /**
     * Refreshes schedules only when generation reports true; on false the callback is never
     * called.
     */
    private static void onStudyLoaded(Context context, ResultCallback<Boolean> resultCallback, Boolean loaded) {
        if (loaded) {
            MainApp.repositoryProvider.getParticipantRepo().refreshSchedules(context, resultCallback);
        }
    }

    /**
     * Same as onStudyLoaded, used for the zero-start-date branch of completeSignIn.
     */
    private static void onStudyLoadedAgain(Context context, ResultCallback<Boolean> resultCallback, Boolean loaded) {
        if (loaded) {
            MainApp.repositoryProvider.getParticipantRepo().refreshSchedules(context, resultCallback);
        }
    }

    /**
     * Linear scan of SplashActivity.languages: when several share the id the last match wins, and
     * null means no match or an empty list.
     */
    private LanguageCountryModel.LanguagesBean getLanguageById(String languageId) {
        LanguageCountryModel.LanguagesBean languagesModel = null;
        if (SplashActivity.languages != null && SplashActivity.languages.size() > 0) {
            for (LanguageCountryModel.LanguagesBean list : SplashActivity.languages) {
                if (list.languageId.equals(languageId)) {
                    languagesModel = list;
                }
            }
        }
        return languagesModel;
    }

    /**
     * The culture is stored under both languageCulture and languageCultureFull and also set on
     * PinCodeActivity.module_language.
     */
    private void saveLanguage(LanguageCountryModel.LanguagesBean response) {
        PinCodeActivity.module_language = response.languageCulture;
        PreferenceCache.getPreferences(true).edit().putString("languageId", response.languageId).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageName", response.name).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", response.languageName).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCulture", response.languageCulture).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", response.languageCulture).apply();
    }

    /**
     * Skipped when the profile has no ParticipantMeta. A phone-verified profile is saved by
     * mobile, otherwise by email; with the country preference set, the stored country and language
     * details are attached.
     */
    private void saveAccount(Profile profile) {
        if (profile.getParticipantMeta() != null) {
            Account account = MainApp.appComponents.getResourceManager().isProfilePhoneVerified(profile).booleanValue()
                    ? new Account(profile.mobileCountryCode, profile.mobile, AuthManager.getPassword(), profile.getCognitoUsername())
                    : new Account(profile.getEmail(), AuthManager.getPassword(), profile.getCognitoUsername());
            if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
                if (MainApp.appComponents.getResourceManager().isProfilePhoneVerified(profile)) {
                    saveAccountInfo(MainApp.appComponents.getAccountStore(), profile.mobileCountryCode, profile.mobile, AuthManager.getPassword(), true,
                            profile.getCognitoUsername());
                } else {
                    saveAccountLocal(MainApp.appComponents.getAccountStore(), profile.getEmail(), AuthManager.getPassword(), true, profile.getCognitoUsername());
                }
            } else {
                // Without the country preference, the prebuilt Account is updated rather than
                // added.
                MainApp.appComponents.getAccountStore().updateAccount(account);
            }
        }
    }

    /**
     * Marks the participant signed out first, then starts the asynchronous wipe, clears caches,
     * cancels notifications and closes the socket; the wipe may finish after this method returns.
     */
    public void resetApp(Context context) {
        PreferenceCache.put(PrefKeys.isSignedIn, Boolean.FALSE);
        wipeAllData(context);
        // Runs synchronously, so the preferences, including the signed-out value just written, are
        // cleared before the wipe completes.
        clearAllCaches();
        Util.cancelAllNotification(context);
        WebSocketManager.INSTANCE.disconnectSocket("wipeAppData");
    }

    public void clearAllCaches() {
        PreferenceCache.clearAll();
        CacheManager.clear();
        KeyValueStore.clear();
    }

    /**
     * Prompts at most twice: stored counts 0 and 1 show the dialog and raise the count, while 2
     * stops. Nothing is shown while notifications are enabled.
     */
    public void showPushPermissionDialog(Context context) {
        int rePromptPushCount = getRePromptPushPopupCount(context);
        if (!isNotificationEnabled(context) && rePromptPushCount < 2) {
            // The count is saved before the dialog appears, so a cancelled dialog still uses up
            // one prompt.
            PreferenceCache.put(PrefKeys.repromptPushPopupCount, ++rePromptPushCount);
            Util.showAlertDialog(context, Sydalio.getString(context, R.string.push_enable_title),
                    Sydalio.getString(context, R.string.push_enable_text),
                    Sydalio.getString(context, R.string.label_allow),
                    Sydalio.getString(context, R.string.label_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Allow registers the push token; the permission check in the callback
                            // runs whatever success is, and the result is logged at error level
                            // either way.
                            FirebaseMessagingHelper.INSTANCE.registerToken(success -> {
                                AppLogger.errorFormat(LogTags.PUSH, "registerToken %s", success);
                                Util.checkNotificationPermission(context);
                            });
                        }
                    });
        }
    }

    @Override
    public int getRePromptPushPopupCount(Context context) {
        return PreferenceCache.getOrDefault(PrefKeys.repromptPushPopupCount, 0).intValue();
    }

    /**
     * Replaces SplashActivity's static language and country lists with empty ones before the
     * fetch, so readers see empty lists until handleLanguageModel fills them.
     */
    public void loadLanguages(Context context, String languageId) {
        SplashActivity.languages = new ArrayList<>();
        SplashActivity.countries = new ArrayList<>();

        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().fetchConfigBody(MainApp.storageComponents.getApiClient().getStudyId(), MainApp.storageComponents.getApiClient().getStudyVersion()).compose(ObservableUtils.applyDefault())
                .subscribe(response -> handleLanguageModel(languageId, context, response), this::logLanguageError));
    }

    /**
     * Parses the configuration body with a new Gson; an IOException is printed, leaving the lists
     * empty, and Gson errors for invalid JSON are not caught here.
     */
    private void handleLanguageModel(String languageId, Context context, ResponseBody response) throws Exception {
        Gson gson = new Gson();
        try {
            LanguageCountryModel languageCountryModel = gson.fromJson(response.string(), LanguageCountryModel.class);

            if (languageCountryModel != null && languageCountryModel.countries.size() > 0) {
                for (LanguageCountryModel.Countries bean : languageCountryModel.countries) {
                    SplashActivity.countries.add(bean);
                }
            }
            if (languageCountryModel != null && languageCountryModel.languages.size() > 0) {
                // With exactly one language, its id and culture become the stored choice before
                // the requested languageId is matched.
                if (languageCountryModel.languages.size() == 1) {
                    PreferenceCache.getPreferences(true).edit().putString("languageId", languageCountryModel.languages.get(0).languageId).apply();
                    PreferenceCache.getPreferences(true).edit().putString("languageCulture", languageCountryModel.languages.get(0).languageCulture).apply();
                }
                for (LanguageCountryModel.LanguagesBean bean : languageCountryModel.languages) {
                    SplashActivity.languages.add(bean);
                }

                // The locale and Sydalio language change only when languageId matches a loaded
                // language.
                LanguageCountryModel.LanguagesBean selectedLanguage = getLanguageById(languageId);
                if (selectedLanguage != null) {
                    saveLanguage(selectedLanguage);
                    setLocale(context, selectedLanguage.languageCulture);
                    Sydalio.setLanguage(selectedLanguage.languageCulture);
                    Sydalio.update(new DefaultSyncCompletionListener() {
                    });
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The culture string is read as a language tag, so a part after a hyphen becomes the
     * region. The default locale and the resource configuration both change.
     */
    public void setLocale(Context context, String culture) {
        Locale locale = Locale.forLanguageTag(culture);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // setLayoutDirection takes the direction from the locale, so a right-to-left culture such
        // as ar flips the layout direction as well as the strings.
        config.locale = locale;
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private void logLanguageError(Throwable throwable) throws Exception {
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    /**
     * When signed in, studies with several consents fetch the already signed consents and rebuild
     * the local multi-consent body; otherwise a stored ConsentBody is uploaded if one is pending.
     * Signed out, nothing happens.
     */
    public void handleSignedInState(Context context) {
        if (isSignedIn(context)) {
            // Only one of the two paths runs: with several consents, the single stored ConsentBody
            // is not uploaded.
            if (MainApp.storageComponents.getResourceProvider().hasMultipleConsents(context)) {
                DisposableHolder.addDisposable(ApiClient.getApi().getSignedConsents(buildAuthHeaders(), getParticipantId()).compose(ObservableUtils.applyDefault())
                        .subscribe(response -> InsertConsentCall(context, response), StudyDataProvider::logSignedConsentError));
            } else if (participantStore.getConsentBody() != null) {
                uploadConsent(participantStore.getConsentBody());
            }
        }
    }

    private void uploadConsent(ConsentBody consentBody) {
        DisposableHolder.addDisposable(ApiClient.getApi().postConsent(buildAuthHeaders(), getParticipantId(), consentBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(StudyDataProvider::checkConsentUploadResult, StudyDataProvider::handleConsentUploadError));
    }

    private static void checkConsentUploadResult(Response<?> response) throws Exception {
        if (response.isSuccessful()) {
            // The pending consent is removed only when isSuccessful() is true, so a later signed-in start
            // uploads it again.
            PreferenceCache.remove(PrefKeys.consent);
            AppLogger.info(LogTags.API, "Uploaded participant consent signature successfully.");
        } else {
            AppLogger.errorFormat(LogTags.API, "Status code : %s, %s", response.code(), response.message());
        }
    }

    private static void handleConsentUploadError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.API, throwable, "Upload consent exception");
    }

    /**
     * Builds the multi-consent body from the server's signed consents, keeping only consent ids
     * that the study's cohort resource knows and listing each id once, with the names from the
     * server and the consent name from the cohort.
     */
    private void InsertConsentCall(Context context, Response<List<ConsentDocResponseModel>> response) throws Exception {
        if (response.isSuccessful()) {
            List<ConsentDocResponseModel> consentDocs = response.body();
            List<MultiConsentBody.Consents> consentsMain = new ArrayList<>();

            if (consentDocs != null) {
                for (ConsentDocResponseModel consentDocResponseModel : consentDocs) {
                    // The cohort resource is created again for every server entry.
                    CohortSectionModel cohortSectionModel = (CohortSectionModel) MainApp.storageComponents.getResourceProvider().getCohortResource().create(context);

                    if (cohortSectionModel.getCohortList() != null) {
                        for (Cohort cohort : cohortSectionModel.getCohortList()) {
                            for (AssociatedConsent associatedConsent : cohort.getAssociatedConsentList()) {
                                if (associatedConsent.consentId.equalsIgnoreCase(consentDocResponseModel.consentId)) {
                                    boolean isAlreadyPresent = false;
                                    for (MultiConsentBody.Consents consentsCheck : consentsMain) {
                                        if (consentsCheck.consentId.contentEquals(associatedConsent.consentId)) {
                                            isAlreadyPresent = true;
                                            break;
                                        }
                                    }
                                    if (!isAlreadyPresent) {
                                        consentsMain.add(new MultiConsentBody.Consents(consentDocResponseModel.firstName, consentDocResponseModel.lastName, "", associatedConsent.consentName, consentDocResponseModel.consentId));
                                    }
                                    // Stops at the first matching consent within this cohort;
                                    // other cohorts are still scanned, and the duplicate check
                                    // keeps each id listed once.
                                    break;
                                }
                            }
                        }
                    }
                }

                // Saved even when the list is empty, replacing any stored body; nothing is saved
                // when body() is null or the call failed.
                MainApp.storageComponents.getApiClient().saveMultiConsent(new MultiConsentBody(getStudyId(), getStudyName(), consentsMain));
            }

            AppLogger.info(LogTags.API, "Received Participants signed consents");
        }
    }

    /**
     * Changes the caller's FeedbackBody: adds the stored profile's email when a profile exists,
     * plus study id and name, and sends the resource manager's current ISO date next to it.
     */
    public Single<DataResponse> sendFeedback(FeedbackBody feedbackBody) {
        Profile profile = participantStore.getStoredProfile();
        if (profile != null)
            feedbackBody.setParticipantEmail(profile.getEmail());
        feedbackBody.setStudyId(getStudyId());
        feedbackBody.setStudyName(getStudyName());
        String currentIsoDate = participantStore.getCurrentIsoDate();
        return ApiClient.getApi().submitFeedback(buildAuthHeaders(), getParticipantId(), currentIsoDate, feedbackBody)
                .map(this::toDataResponse);
    }

    private static void logSignedConsentError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.API, throwable, "Get signed consent exception");
    }

    /**
     * Returns body() whatever isSuccessful() is.
     */
    private static ResponseBody extractBody(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            response.body();
        }
        return response.body();
    }

    /**
     * Returns body() whatever isSuccessful() is.
     */
    private static ResponseBody extractBodyAgain(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            response.body();
        }
        return response.body();
    }

    /**
     * Returns null unless isSuccessful() is true.
     */
    private static ResponseBody extractBodyOnly(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            return response.body();
        }
        return null;
    }

    /**
     * Returns body() whatever isSuccessful() is.
     */
    private static ResponseBody extractBodyAfterCheck(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            response.body();
        }
        return response.body();
    }

    /**
     * Returns body() whatever isSuccessful() is.
     */
    private static ResponseBody extractBodyAfterCheckOther(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            response.body();
        }
        return response.body();
    }

    /**
     * Returns null unless isSuccessful() is true.
     */
    private static ResponseBody extractBodyIfSuccess(Response<ResponseBody> response) throws Exception {
        if (response.isSuccessful()) {
            return response.body();
        }
        return null;
    }

    /**
     * Saves the account session, then adds an account without a password, with country and
     * language details when the country preference is set.
     */
    private void saveSessionInfo(String emailAddress, SessionInfo sessionInfo) {
        AccountSession accountSession = new AccountSession(emailAddress, sessionInfo);
        MainApp.appComponents.getAccountStore().saveAccountSession(accountSession);

        if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
            saveAccountLocal(MainApp.appComponents.getAccountStore(), emailAddress, null, false, sessionInfo.getUserName());
        } else
            MainApp.appComponents.getAccountStore().addAccount(new Account(emailAddress, null, sessionInfo.getUserName()));
    }

    /**
     * Mobile counterpart of saveSessionInfo: saves the session and adds a password-less account
     * keyed by country code and mobile.
     */
    private void saveSessionInfoWithMobile(String countryCode, String mobile, SessionInfo sessionInfo) {
        AccountSession accountSession = new AccountSession(countryCode, mobile, sessionInfo);
        MainApp.appComponents.getAccountStore().saveAccountSession(accountSession);

        if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
            saveAccountInfo(MainApp.appComponents.getAccountStore(), countryCode, mobile, null, false, sessionInfo.getUserName());
        } else
            MainApp.appComponents.getAccountStore().addAccount(new Account(countryCode, mobile, null, sessionInfo.getUserName()));
    }

    /**
     * Builds country and language records from stored preferences, each missing value falling back
     * to an empty string or false, then updates the account for a verified phone or adds it
     * otherwise. A null usernameActual makes the mobile number the username.
     */
    public void saveAccountInfo(AccountManager accountStore, String countryCode, String mobile, String password, boolean isPhoneVerified, String usernameActual) {
        LanguageCountryModel.Countries countries = new LanguageCountryModel.Countries();
        LanguageCountryModel.LanguagesBean language = new LanguageCountryModel.LanguagesBean();

        countries.country_id = PreferenceCache.getPreferences(true).getString("countryId", "");
        countries.name = PreferenceCache.getPreferences(true).getString("countryName", "");
        countries.isoCode3 = PreferenceCache.getPreferences(true).getString("countryIsoCode", "");
        countries.isoCode2 = PreferenceCache.getPreferences(true).getString("countryIsoCode2", "");
        countries.baseUrlServerless = PreferenceCache.getPreferences(true).getString("baseUrlServerless", "");
        countries.baseUrl = PreferenceCache.getPreferences(true).getString("countryBaseURL", "");
        countries.isTelehealthEnabled = PreferenceCache.getPreferences(true).getBoolean("isTelehealthEnable", false);
        countries.isPinpointEnable = PreferenceCache.getPreferences(true).getBoolean("isPinpointEnable", false);
        countries.groupName = PreferenceCache.getPreferences(true).getString("groupName", "");
        countries.serverlessWebSocketUrl = PreferenceCache.getPreferences(true).getString("serverlessWebSocketUrl", "");

        language.languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        language.name = PreferenceCache.getPreferences(true).getString("languageName", "");
        language.languageName = PreferenceCache.getPreferences(true).getString("languageDisplayName", "");
        language.languageCulture = PreferenceCache.getPreferences(true).getString("languageCulture", "");
        // languageCulture is assigned twice, and the second value, read from languageCultureFull,
        // is the one kept.
        language.languageCulture = PreferenceCache.getPreferences(true).getString("languageCultureFull", "");

        if (isPhoneVerified) {
            // A verified account without both a country code and a mobile number is not saved at
            // all.
            if (countryCode != null && mobile != null) {
                String username = usernameActual == null ? mobile : usernameActual;
                accountStore.updateAccount(new Account(countryCode, mobile, password, countries, language, username));
            }
        } else {
            String username = usernameActual == null ? mobile : usernameActual;
            accountStore.addAccount(new Account(countryCode, mobile, password, countries, language, username));
        }
    }

    /**
     * Email counterpart of saveAccountInfo, with the same preference-built country and language
     * records; it updates when isPhoneVerified is true and adds otherwise.
     */
    public void saveAccountLocal(AccountManager accountStore, String email, String password, boolean isPhoneVerified, String userName) {
        LanguageCountryModel.Countries countries = new LanguageCountryModel.Countries();
        LanguageCountryModel.LanguagesBean language = new LanguageCountryModel.LanguagesBean();

        countries.country_id = PreferenceCache.getPreferences(true).getString("countryId", "");
        countries.name = PreferenceCache.getPreferences(true).getString("countryName", "");
        countries.isoCode3 = PreferenceCache.getPreferences(true).getString("countryIsoCode", "");
        countries.isoCode2 = PreferenceCache.getPreferences(true).getString("countryIsoCode2", "");
        countries.baseUrlServerless = PreferenceCache.getPreferences(true).getString("baseUrlServerless", "");
        countries.baseUrl = PreferenceCache.getPreferences(true).getString("countryBaseURL", "");
        countries.isTelehealthEnabled = PreferenceCache.getPreferences(true).getBoolean("isTelehealthEnable", false);
        countries.isPinpointEnable = PreferenceCache.getPreferences(true).getBoolean("isPinpointEnable", false);
        countries.groupName = PreferenceCache.getPreferences(true).getString("groupName", "");
        countries.serverlessWebSocketUrl = PreferenceCache.getPreferences(true).getString("serverlessWebSocketUrl", "");

        language.languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        language.name = PreferenceCache.getPreferences(true).getString("languageName", "");
        language.languageName = PreferenceCache.getPreferences(true).getString("languageDisplayName", "");
        language.languageCulture = PreferenceCache.getPreferences(true).getString("languageCulture", "");
        language.languageCulture = PreferenceCache.getPreferences(true).getString("languageCultureFull", "");

        if (isPhoneVerified) {
            // With isCognitoAuthEnable, the username is the email when it fails validateEmail and
            // no userName was given, otherwise userName; without it, null. For example, a login
            // abc with no userName gets the username abc.
            String username = MainApp.storageComponents.getApiClient().isCognitoAuthEnable()
                    ? !Util.validateEmail(email) && userName == null ? email : userName : null;
            accountStore.updateAccount(new Account(email, password, countries, language, username));
        } else {
            String username = MainApp.storageComponents.getApiClient().isCognitoAuthEnable()
                    ? !Util.validateEmail(email) && userName == null ? email : userName : null;
            accountStore.addAccount(new Account(email, password, countries, language, username));
        }
    }

    /**
     * Stores the status under key, replacing any earlier value; read back with hasFlag.
     */
    public void setRePromptFlag(String key, boolean status) {
        flags.put(key, status);
    }

    public boolean hasFlag(String key) {
        return flags.get(key).booleanValue();
    }

    public void setDataRefreshed(boolean dataRefreshed) {
        this.dataRefreshed = dataRefreshed;
    }

    public boolean isDataRefreshed() {
        return dataRefreshed;
    }

    public Cohort getCohort() {
        return cohort;
    }

    public void setCohort(Cohort cohort) {
        this.cohort = cohort;
    }

    public void setCohortSection(CohortSectionModel cohortSection) {
        this.cohortSection = cohortSection;
    }

    public AssociatedConsent getAssociatedConsent() {
        return associatedConsent;
    }

    public void setAssociatedConsent(AssociatedConsent associatedConsent) {
        this.associatedConsent = associatedConsent;
    }

    public void setQuizAnalytics(QuizAnalyticsModel quizAnalytics) {
        this.quizAnalytics = quizAnalytics;
    }

    public StepResult getStepResult() {
        return stepResult;
    }

    public void setStepResult(StepResult stepResult) {
        this.stepResult = stepResult;
    }

    public void saveConsent(ConsentBody consentBody) {
        participantStore.setConsentBody(consentBody);
    }

    public void saveMultiConsent(MultiConsentBody multiConsentBody) {
        participantStore.setMultiConsentBody(multiConsentBody);
    }

    public void saveDataVantConsent(MultiConsentBody multiConsentBody) {
        participantStore.setMultiConsentField(multiConsentBody);
    }

    /**
     * Reads the stored profile from the resource manager, while getCognitoUsername reads from
     * profileStore.
     */
    public String getMobileNumber() {
        Profile profile = MainApp.appComponents.getResourceManager().getStoredProfile();
        return profile != null ? profile.mobile : null;
    }

    /**
     * profileStore is created in initializeServices, so this needs that call to have happened.
     */
    public String getCognitoUsername() {
        Profile profile = profileStore.getProfile();
        return profile != null ? profile.getCognitoUsername() : null;
    }

    public static boolean isTelehealthEnabled() {
        // True unless the country preference is set; then the stored isTelehealthEnable decides,
        // and it is false when missing.
        return PreferenceCache.getPreferences(true).getBoolean("country", false) ? PreferenceCache.getPreferences(true).getBoolean("isTelehealthEnable", false) : true;
    }

    public long getStudyStartMillis() {
        return participantStore.getStartDate();
    }

    /**
     * Counts from study start to the real clock, not to getCurrentTimeMillis's time-travel value.
     */
    public int getStudyDay() {
        return DateUtils.getDays(getStudyStartMillis(), System.currentTimeMillis());
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    public void setStudyVersionId(String id) {
        this.studyVersionId = id;
    }

    /**
     * Builds a new map on each call: Authorization only when configuration is downloaded and the
     * stored token is non-empty, plus the device and clientId entries.
     */
    public Map<String, String> buildAuthHeaders() {
        Map<String, String> headers = new WeakHashMap<>();
        if (PreferenceCache.getPreferences(true).getBoolean("configurationDownloaded", false)) {
            String accessToken = participantStore.getAccessToken();
            // The token is sent exactly as stored, with no scheme prefix.
            if (!TextUtils.isEmpty(accessToken)) {
                headers.put("Authorization", accessToken);
            }
        }
        headers.put("latest_used_device", "Android");
        headers.put("clientId", getClientId());
        // Every call also saves the client id under CLIENT_ID_FOR_IRB as a side effect.
        PreferenceCache.getPreferences(true).edit().putString("CLIENT_ID_FOR_IRB", getClientId()).apply();
        return headers;
    }

    /**
     * Like buildAuthHeaders but with the token from the given session, no configuration check and
     * no preference write.
     */
    public Map<String, String> buildSessionHeaders(SessionInfo sessionInfo) {
        String accessToken = sessionInfo.getAccessToken();
        Map<String, String> headers = new WeakHashMap<>();
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("Authorization", accessToken);
        }
        headers.put("latest_used_device", "Android");
        headers.put("clientId", getClientId());
        return headers;
    }

    public Map<String, String> buildBaseHeaders() {
        Map<String, String> headers = new WeakHashMap<>();
        headers.put("latest_used_device", "Android");
        headers.put("clientId", getClientId());
        return headers;
    }

    /**
     * Auth headers plus cognitoToken from the api client, used only for the JWT sign-in calls.
     */
    public Map<String, String> buildCognitoHeaders() {
        Map<String, String> headers = new WeakHashMap<>();
        if (PreferenceCache.getPreferences(true).getBoolean("configurationDownloaded", false)) {
            String accessToken = participantStore.getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                headers.put("Authorization", accessToken);
            }
        }
        // The ID token is put in even when it is null; signOut alone checks that it exists before
        // choosing its endpoint.
        headers.put("cognitoToken", MainApp.storageComponents.getApiClient().getAWSIDToken());
        headers.put("latest_used_device", "Android");
        headers.put("clientId", getClientId());
        return headers;
    }

    /**
     * Carries the IRB token and no Authorization entry, because an admin sign-in has no
     * participant session.
     */
    public Map<String, String> buildIrbHeaders() {
        Map<String, String> headers = new WeakHashMap<>();
        headers.put("cognitoToken", MainApp.storageComponents.getApiClient().getAWSIDTokenIRB());
        headers.put("latest_used_device", "Android");
        headers.put("clientId", getClientId());
        return headers;
    }

    // Participant id read from the access token, falling back to the cached profile.
    public String buildSessionId(SessionInfo sessionInfo) {
        String accessToken = sessionInfo.getAccessToken();
        String pid;
        if (!TextUtils.isEmpty(accessToken)) {
            // The token is passed through Util.decoded and parsed as JSON for its PId. A non-empty
            // pid wins; otherwise the stored profile's pid is used, and with no profile the result
            // stays null or empty.
            pid = gson.fromJson(Util.decoded(accessToken), AccessToken.class).getPId();
        } else {
            pid = null;
        }
        return TextUtils.isEmpty(pid) && participantStore.getStoredProfile() != null ? participantStore.getStoredProfile().getPid() : pid;
    }

    public String getParticipantId() {
        // Returns null until initializeServices has set participantStore.
        StudySession session = participantStore;
        if (session != null) {
            return session.getParticipantPid();
        }
        return null;
    }

    /**
     * Sends an empty WithdrawStudyBody; handleWithdrawResult logs the status and builds the
     * message.
     */
    public Single<DataResponse> withdrawStudy() {
        return ApiClient.getApi().withdrawStudy(buildAuthHeaders(), getParticipantId(), new WithdrawStudyBody()).map(this::handleWithdrawResult);
    }

    private static List<DocumentModel> passThroughListThird(List<DocumentModel> value) throws Exception {
        return value;
    }

    /**
     * Drops the session kept from sign-up, so the next sign-in starts without it.
     */
    public void resetSession() {
        PreferenceCache.remove(PrefKeys.regTempSession);
    }

    /**
     * participantStore must be set, which initializeServices does.
     */
    public String getAccessToken() {
        return participantStore.getAccessToken();
    }

    /**
     * Points the study files back at the version built into the app, the one a fresh install
     * starts with.
     */
    public void setCompliedTimeStudyVersion(Context context) {
        ResourcePathManager.studyVersion = "b1b0b248-aa3b-4064-8f5f-0106d932be1b";
        // commit writes synchronously, unlike the apply calls elsewhere, so the version is already
        // on disk when this returns.
        PreferenceCache.getPreferences(true).edit().putString("studyVersion", ResourcePathManager.studyVersion).commit();
    }

    /**
     * Now, or the UAT time-travel date and time while time travel is on and a date is set.
     */
    public long getCurrentTimeMillis() {
        if (PreferenceCache.get(PrefKeys.isUatTimeTraveling) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
            return DateUtils.getUATTimeTravelDateAndTimeCombination().getTime();
        }
        return System.currentTimeMillis();
    }

    /**
     * Subclasses supply these values; getStudyId feeds most request bodies and paths here, and
     * getClientId goes into every header map built above.
     */
    public abstract String getStudyId();

    public abstract String getStudyVersion();

    public abstract String getStudyName();

    public abstract String getClientId();

    public abstract String getDeviceId();

    public abstract String getSiteId();

    public abstract String getSiteName();

    public abstract boolean isSydalioEnable();

    public abstract boolean isCognitoAuthEnable();

    public abstract boolean isLegacyAuthEnable();

    public abstract boolean isInstanceAppEnable();

    public abstract String getAWSIDToken();

    public abstract String getAWSIDTokenIRB();

    public abstract String getAppName();
}
