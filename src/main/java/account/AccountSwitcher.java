/*
 * Switches the app to a stored account: switchAccount finds the saved session by email, then
 * mobile, then key, installs it and starts sign-in on an IO thread, staging a switch record that
 * is committed once sign-in succeeds. After sign-in the profile's study version is compared with
 * the API client's; equal versions go straight to schedule generation through verifyAccount, while
 * a difference first fetches an enrollment token, a signed URL and a zip that downloadListener
 * unpacks before calling verifyAccount. The pid, callback and studyVersionId fields carry state
 * from sign-in and loadStudyAssets to that listener. Results reach the UI only as
 * AccountSwitchEvent posts on the default EventBus.
 */
package account;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;

import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.accounts.model.AccountSession;
import com.thread.TURBO.accounts.model.SwitchAccount;
import com.thread.TURBO.bridge.FileDownloadService;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.AccessToken;
import com.thread.TURBO.datasync.job.ScheduleNotificationJob;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.StudyAssetsFiles;
import com.thread.TURBO.utils.Util;

import java.io.File;

import app.session.PreferenceCache;
import app.session.PrefKeys;
import app.study3.DisposableHolder;
import app.study3.StudyDataProvider;
import app.study3.StudySession;

import app.callbacks.ResultCallback;
import events.AccountSwitchEvent;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.utils.ObservableUtils;

import io.reactivex.Observable;

/**
 * Switches the active account. It restores a stored session, reschedules sync and signs in again.
 * When the provider's study version differs from the profile's, it first downloads that profile
 * version's assets. Outcomes are posted as AccountSwitchEvent events.
 */
public class AccountSwitcher {

    private final Context context;
    /**
     * The API client, used here for notifications, sign-in, study ids and version lookups.
     */
    private final StudyDataProvider studyRepo;
    /**
     * Saves the new session and returns the stored profile and current session.
     */
    private final StudySession profileRepo;
    private static final String TAG = "kc.u";

    /**
     * studyVersionId is set before an asset load and read by the download listener. pid is set from the
     * profile after sign-in and reused when a download completes.
     */
    public String studyVersionId;
    public String pid;
    /**
     * Callback for the pending asset load, replaced by each loadStudyAssets call.
     */
    ResultCallback<Boolean> callback;


    public AccountSwitcher(Context context) {
        this.context = context;
        studyRepo = MainApp.storageComponents.getApiClient();
        profileRepo = MainApp.appComponents.getResourceManager();
    }

    /**
     * Asks the session repository to generate the schedule for this version and participant;
     * notifyIfTrue forwards only a true result, so a false one never reaches accountCallback and
     * no event is posted from this path.
     */
    public void verifyAccount(String studyVersion, String participantId, ResultCallback<Boolean> accountCallback) {
        MainApp.repositoryProvider.getSessionRepo().requestScheduleGeneration(studyVersion, participantId, result -> notifyIfTrue(accountCallback, result));
    }

    /**
     * One listener per instance. It reads pid, callback and studyVersionId from this object, so they must
     * be set before a download completes.
     */
    FileDownloadService.DownloadCallback downloadListener = new FileDownloadService.DownloadCallback() {

        @Override
        public void onDownloadFailed() {
            // Only hides the progress dialog and logs; no AccountSwitchEvent is posted and
            // callback is not called.
            Util.hideProgressDialog();
            AppLogger.debug(TAG, "onDownloadFailed");
        }

        @Override
        public void onDownloadProgress(int progress) {
            AppLogger.debug(TAG, progress + " % onDownloadProgress");
        }

        @Override
        public void onDownloadCompleted() {
            AppLogger.debug(TAG, "onDownloadCompleted");

            Util.deleteDataDir(context);

            // The folder <filesDir>/<provider studyId>/<getStudyVersionId()> is removed unless
            // getStudyVersionId() is null or equals the fixed id.
            if (getStudyVersionId() != null && !getStudyVersionId().equals("b1b0b248-aa3b-4064-8f5f-0106d932be1b")) {

                Util.deleteExitsFileDir(new File(context.getFilesDir().getAbsolutePath() + "/" +
                        MainApp.storageComponents.getApiClient().getStudyId() + "/" + getStudyVersionId()));
            }

            // Reads the version that startAssetDownload committed before the download began, so it
            // names the study version just fetched.
            ResourcePathManager.studyVersion = PreferenceCache.getPreferences(true).getString("studyVersion", "");
            // Marks configuration as downloaded, then reinitializes app configuration and API
            // services so they pick up the new files before schedule generation runs.
            PreferenceCache.getPreferences(true)
                    .edit()
                    .putBoolean("configurationDownloaded", true)
                    .apply();
            ((MainApp) context.getApplicationContext()).initializeConfiguration();
            MainApp.storageComponents.getApiClient().initializeServices();

            // Uses pid from the sign-in success handler and the callback stored by
            // loadStudyAssets.
            verifyAccount(PreferenceCache.getPreferences(true).getString("studyVersion", ""), pid, callback);
        }

        @Override
        public void onDownloadStarted() {
            AppLogger.debug(TAG, "onDownloadStarted");
        }
    };

    /**
     * The start date is taken from the stored "start_date" preference when that is non-zero, or
     * set to zero when it is zero and neither manual start nor the day-0 trigger is on; otherwise
     * the session keeps its own value. Example: a stored 0 with manualStudyStart true leaves the
     * session's start date untouched.
     */
    private void applySession(SessionInfo sessionInfo) {


        if (PreferenceCache.getPreferences(true).getLong("start_date", 0) != 0) {
            sessionInfo.setStartDate(PreferenceCache.getPreferences(true).getLong("start_date", 0));
        } else if (PreferenceCache.getPreferences(true).getLong("start_date", 0) == 0 && !MainApp.manualStudyStart && !MainApp.participantTriggerDay0Activated) {
            sessionInfo.setStartDate(PreferenceCache.getPreferences(true).getLong("start_date", 0));
        }

        // The cache is reset and the signed-in flag set before the session is saved. Sync
        // then runs on the IO scheduler, and any exception there posts a failed
        // AccountSwitchEvent.
        prepareDataDir();

        PreferenceCache.put(PrefKeys.isSignedIn, true);
        profileRepo.saveSession(sessionInfo);


        // The work runs on an IO thread with results observed on the main thread; the disposable
        // is held by DisposableHolder, and the emitted true is discarded by ignoreResult.
        DisposableHolder.addDisposable(Observable.fromCallable(() -> {
                    startSyncJobs();
                    syncAndSwitchAccount();
                    return true;
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AccountSwitcher::ignoreResult, this::onSwitchFailed));
    }

    /**
     * Existing notifications and sync are stopped before the periodic notification job is
     * scheduled again.
     */
    private void startSyncJobs() {
        studyRepo.clearNotifications();
        MainApp.appComponents.getDataSyncAdapter().cancelSync();
        MainApp.appComponents.getDataSyncAdapter().getUniqueWorkName();
        ScheduleNotificationJob.schedulePeriodic(context);
    }

    private void syncAndSwitchAccount() {
        studyRepo.postDtVersion();
        // A failed sign-in posts a failed AccountSwitchEvent.
        studyRepo.signInAndRefresh(context, true, new app.study3.ResultCallback() {
            @Override
            public void onFailed() {
                postResult(false, "Switching to selected account failed!");
            }

            @Override
            public void onSuccess() {

                // commit() writes synchronously, so the flag is persisted before the version
                // checks begin.
                PreferenceCache.getPreferences(true).edit().putBoolean("restoreCompileStudyVersion", false).commit();

                Profile profile = profileRepo.getStoredProfile();
                String profileStudyVersion = profile.getStudyVersionId();
                String jwtStudyVersion = MainApp.storageComponents.getApiClient().getStudyVersion();
                // Kept in the field because onDownloadCompleted needs it when the download path is
                // taken.
                pid = profile.getPid();

                // With the day-0 trigger on, or with no start date, success is posted only after
                // checkAccountStatus has synced disabled items; otherwise it is posted right after
                // schedule generation. In every branch differing versions store the API client's
                // version in studyVersionId and download the profile's version. Example: client
                // "v2" and profile "v1" set studyVersionId to "v2" and load "v1" assets; on
                // completion the "v2" folder is deleted unless it is the fixed id.
                if (MainApp.participantTriggerDay0Activated) {
                    if (jwtStudyVersion.equals(profileStudyVersion)) {
                        verifyAccount(profileStudyVersion, pid, result -> checkThenPostSuccess(result));
                    } else {
                        setStudyVersionId(jwtStudyVersion);
                        loadStudyAssets(profileStudyVersion, pid, result -> checkThenPostSuccess(result));
                    }
                } else if (profileRepo.getSession().getStartDate() == 0 && !MainApp.participantTriggerDay0Activated) {
                    if (jwtStudyVersion.equals(profileStudyVersion)) {
                        verifyAccount(profileStudyVersion, pid, result -> checkThenPostSuccess(result));
                    } else {
                        setStudyVersionId(jwtStudyVersion);
                        loadStudyAssets(profileStudyVersion, pid, result -> checkThenPostSuccess(result));
                    }
                } else {
                    if (jwtStudyVersion.equals(profileStudyVersion)) {
                        verifyAccount(profileStudyVersion, pid, result -> postSuccess(result));
                    } else {
                        setStudyVersionId(jwtStudyVersion);
                        loadStudyAssets(profileStudyVersion, pid, result -> postSuccess(result));
                    }
                }

                // These run once the branch has been started and are not chained on its callback;
                // commitSwitchAccount promotes the record staged by switchAccount.
                refreshStudyData();
                MainApp.appComponents.getAccountStore().commitSwitchAccount();
            }

            // The schedule result is not inspected; this only runs after a true result, because
            // verifyAccount drops false ones.
            private void checkThenPostSuccess(Boolean responseSuccess) {
                checkAccountStatus(accountsActiveStatus -> postSuccess(accountsActiveStatus));
            }

            // Ignores its argument and always posts success.
            private void postSuccess(Boolean result) {
                postResult(true, "Success!");
            }
        });
    }

    /**
     * Overwrites callback, which onDownloadCompleted later hands to verifyAccount. A request error
     * posts a failed AccountSwitchEvent.
     */
    public void loadStudyAssets(String studyVersion, String participantId, ResultCallback<Boolean> accountCallback) {
        callback = accountCallback;
        String studyId = MainApp.storageComponents.getApiClient().getStudyId();
        // Requests an enrollment token for the current study id and the given version; the
        // response body is handed to handleAssetsResponse.
        MainApp.storageComponents.getApiClient().getEnrollmentToken(studyId, studyVersion).compose(ObservableUtils.applyDefault())
                .subscribe(webResponse -> {
                    handleAssetsResponse(studyVersion, webResponse);
                }, error -> onSwitchFailed(error));
    }

    /**
     * Parse, read or request errors post a failed AccountSwitchEvent. Without a signed URL nothing
     * downloads and callback never fires.
     */
    private void handleAssetsResponse(String studyVersion, ResponseBody response) throws Exception {
        Gson gson = new Gson();
        try {
            // response.string() consumes the body, so it can be read only once.
            StudyAssetsFiles studyAssetsFiles = gson.fromJson(response.string(), StudyAssetsFiles.class);
            if (studyAssetsFiles.getSignedURL() != null && !studyAssetsFiles.getSignedURL().isEmpty()) {

                // The signed URL is requested and its response body is passed along with the
                // download request to the downloader.
                MainApp.storageComponents.getApiClient().getUserByToken(studyAssetsFiles.getSignedURL()).compose(ObservableUtils.applyDefault())
                        .subscribe(webResponse -> {
                            startAssetDownload(studyVersion, studyAssetsFiles, webResponse);
                        }, error -> onSwitchFailed(error));

            }
        } catch (Exception e) {
            e.printStackTrace();
            postResult(false, "Switching to selected account failed!");
        }
    }

    private void startAssetDownload(String studyVersion, StudyAssetsFiles studyAssetsFiles, ResponseBody response) throws Exception {
        // A null response starts no download and posts nothing.
        if (response != null) {
            // commit() persists the version synchronously so onDownloadCompleted reads the new
            // value.
            PreferenceCache.getPreferences(true).edit().putString("studyVersion", studyVersion).commit();
            String outputZipFileName = Util.getDataDir(context).getAbsolutePath();
            // The zip is saved as "asset_download" in the data directory, unzipped into the data
            // directory under the study id and the API client's study version, and deleted after
            // unzipping.
            File downloadedFile = new File(outputZipFileName, "asset_download");
            FileDownloadService.DownloadRequest downloadRequest = new FileDownloadService.DownloadRequest(studyAssetsFiles.getSignedURL(), downloadedFile.getAbsolutePath());
            downloadRequest.setUnzip(true);
            downloadRequest.setDeleteAfterUnzip(true);
            downloadRequest.setUnzipPath(Util.getDataDir(context, MainApp.storageComponents.getApiClient().getStudyId() + "/" + MainApp.storageComponents.getApiClient().getStudyVersion() + "/").getAbsolutePath());
            // Progress and completion are reported to the shared downloadListener.
            FileDownloadService.FileDownloader.create(downloadRequest, downloadListener, response).start(context);
        }
    }

    private void logError(Throwable throwable) throws Exception {
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private static void ignoreResult(Boolean throwable) throws Exception {
    }

    /**
     * Serves as the error handler of the Rx chains here; it logs the throwable and posts a failed
     * switch.
     */
    private void onSwitchFailed(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.ACCOUNT, "Exception: %s", throwable);
        postResult(false, "Switching to selected account failed!");
    }

    /**
     * The message text travels with the event to its subscribers.
     */
    private void postResult(boolean isSuccess, String s) {
        EventBus.getDefault().post(new AccountSwitchEvent(isSuccess, s));
    }

    private static void notifyIfTrue(ResultCallback<Boolean> callback, Boolean notify) {
        if (notify) {
            callback.onResult(true);
        }
    }

    /**
     * Resets the cache manager for this context before the new session is saved.
     */
    private void prepareDataDir() {
        MainApp.appComponents.resetCacheManager(context);
    }

    private void refreshStudyData() {
        // Refreshes the participant status through the account repository.
        MainApp.repositoryProvider.getAccountRepo().refreshParticipantStatus();
    }

    /**
     * The first session found wins. A session without SessionInfo is not applied, and then no pid
     * is extracted either.
     */
    public void switchAccount(String email, String mobile, String key) {

        AccountSession session = MainApp.appComponents.getAccountStore().getSessionForEmail(email);

        if (session == null) {
            session = MainApp.appComponents.getAccountStore().getSessionForMobile(mobile);
        }

        if (session == null) {
            session = MainApp.appComponents.getAccountStore().getSessionForKey(key);
        }

        if (session != null && session.getSessionInfo() != null)
            applySession(session.getSessionInfo());

        // Only a non-empty pid from the session's access token stages a SwitchAccount, which
        // commitSwitchAccount promotes after sign-in succeeds.
        String pId = session == null ? null : extractPid(session.getSessionInfo());
        if (pId != null && !pId.isEmpty()) {
            try {

                SwitchAccount transientSwitchAccount = new SwitchAccount(pId, email, mobile, key);
                MainApp.appComponents.getAccountStore().saveSwitchAccountTemp(transientSwitchAccount);
            } catch (Exception e) {
                AppLogger.debugFormat(LogTags.ACCOUNT, "Exception: %s", e.getLocalizedMessage());
            }

        }

    }

    /**
     * The access token is passed through Util.decoded and the result parsed as AccessToken JSON;
     * null when there is no session info or no token.
     */
    private String extractPid(SessionInfo sessionInfo) {
        if (sessionInfo != null) {
            if (sessionInfo.getAccessToken() != null) {
                Gson gson = new Gson();
                String jwtToken = Util.decoded(sessionInfo.getAccessToken());
                return gson.fromJson(jwtToken, AccessToken.class).getPId();
            }
        }
        return null;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    /**
     * Set just before loadStudyAssets so onDownloadCompleted knows which version folder to delete.
     */
    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    /**
     * Delegates to syncDisableItems, which delivers its result to the given callback.
     */
    public void checkAccountStatus(ResultCallback<Boolean> callback) {
        MainApp.repositoryProvider.getAccountRepo().syncDisableItems(context, callback);
    }
}
