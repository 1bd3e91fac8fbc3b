/*
 * Runs account sign-out, switching between saved accounts, study withdrawal and participant
 * profile updates for an AccountView. Server calls run as RxJava streams: some go to the io
 * scheduler and report back on the Android main thread, and the rest use
 * ObservableUtils.applyDefault. Sign-out can sign out the Cognito user and deregister the push
 * token before calling the server. After it, the presenter either switches to another saved
 * account, applies that account's country and language settings, or rebuilds the study
 * configuration. The boolean preference "country" picks between the country-settings path and a
 * direct account switch. setView must run before any method that touches the view, and the fields
 * cognitoUsername and context are set by earlier calls and read by later callbacks.
 */
package app.presenter;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;
import com.thread.TURBO.bridge.FileDownloadService;
import com.thread.TURBO.bridge.ParticipantStatus;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.AccessToken;
import com.thread.TURBO.model.DataVantTokensMeta;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.ParticipantMeta;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.notification.fcm.FirebaseMessagingHelper;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.fragment.profile.ProfileFragment;
import com.thread.TURBO.utils.SingleUtils;
import com.thread.TURBO.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import app.api.ApiClient;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.services.WebSocketManager;
import app.study3.DisposableHolder;

import content.ContentManager;

import account.AccountSwitcher;

import app.callbacks.ResultCallback;

import app.auth.AuthManager;

import okhttp3.ResponseBody;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.TextUtils;

import retrofit2.Response;

import io.reactivex.Observable;

public class AccountPresenter implements VantTokenManager {

    /**
     * The tag takes the interface's class name, so log lines from this presenter carry the
     * VantTokenManager name.
     */
    private static final String TAG = (VantTokenManager.class.getName());
    /**
     * Set only by setView. Every callback dereferences it without a check, so it must be set
     * before any flow starts.
     */
    private AccountView view;
    /**
     * Captured by initVantTokens and read by downloadListener.onDownloadCompleted, which needs it
     * to delete directories and reach the application object.
     */
    private Context context;
    /**
     * Read through getStudyId by downloadListener to pick a nested directory to delete. When null,
     * that deletion is skipped.
     */
    public String studyId;
    /**
     * Resolved once at construction, so MainApp.appComponents must already be built when the
     * presenter is created.
     */
    private ContentManager dataManager = MainApp.appComponents.getContentManager();

    /**
     * When offline, the no_internet error goes through the view and the method returns false.
     * Callers then return before showing any loading indicator.
     */
    private boolean checkNetwork(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            view.showError(R.string.no_internet);
            return false;
        }
        return true;
    }

    /**
     * Despite its name, this deregisters the FCM token. The callback continues the flow, and every
     * caller here ignores the Boolean it receives.
     */
    private void subscribeToNotifications(ResultCallback<Boolean> callback) {
        FirebaseMessagingHelper.INSTANCE.deRegisterToken(callback);
    }

    /**
     * Calls the server sign-out on the io scheduler and handles the result on the main thread in
     * onSignOutSuccess or onSignOutError. The subscription is kept in DisposableHolder.
     */
    private void requestSignOut(Context context) {
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient()
                .signOut(context)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> onSignOutSuccess(context, response), this::onSignOutError));
    }

    /**
     * The access token goes into Authorization as stored, with no prefix added here. The platform
     * name and the API client's clientId are added beside it.
     */
    private Map<String, String> buildAuthHeaders(SessionInfo sessionInfo) {
        String token = sessionInfo.getAccessToken();
        Map<String, String> headers = new WeakHashMap<>();
        headers.put("Authorization", token);
        headers.put("latest_used_device", "Android");
        headers.put("clientId", MainApp.storageComponents.getApiClient().getClientId());
        return headers;
    }

    /**
     * Decodes the stored access token with Util.decoded and parses the result with Gson into
     * AccessToken to read pId. Returns null when there is no session info or no token.
     */
    private String extractParticipantId(SessionInfo sessionInfo) {
        if (sessionInfo != null && sessionInfo.getAccessToken() != null) {
            AccessToken accessToken = new Gson().fromJson(Util.decoded(sessionInfo.getAccessToken()), AccessToken.class);
            return accessToken.getPId();
        }
        return null;
    }

    /**
     * The only reactions are hiding the loading indicator and logging. No message reaches the
     * user.
     */
    private void onSignOutError(Throwable e) throws Exception {
        view.hideLoading();
        AppLogger.errorThrowable(LogTags.SIGN_OUT, e, "Sign out exception");
    }

    /**
     * With several saved accounts, first records the current email, Cognito username and client
     * id. When "country" is false and a PIN code exists, it switches straight to
     * dataManager.getAccount(). When "country" is true, it goes through requestVantToken with
     * isWithdraw false. With a single account it rebuilds the study configuration.
     */
    private void onSignOutSuccess(Context context, DataResponse response) throws Exception {
        if (dataManager.hasMultipleAccounts()) {
            dataManager.updateAccount(view.getCurrentUserEmail(), MainApp.storageComponents.getApiClient().getCognitoUsername(), MainApp.storageComponents.getApiClient().getClientId());
            boolean vant = PreferenceCache.getPreferences(true).getBoolean("country", false);
            if (!vant) {
                // When "country" is false and no PIN code is stored, nothing more happens in this
                // branch.
                if (MainApp.storageComponents.getStorageAccess().hasPinCode(context)) {
                    ((MainActivity) context).onDataAuth();
                    AccountSwitcher loginHelper = new AccountSwitcher(context);
                    // The arguments here are the account's email, mobile and username, in that
                    // order.
                    loginHelper.switchAccount(dataManager.getAccount().getEmail(), dataManager.getAccount().getMobile(), dataManager.getAccount().getUsername());
                }
            } else {
                requestVantToken(context, dataManager.getAccount().getEmail(), dataManager.getAccount().getUsername(), dataManager.getAccount().getMobile(),false);
            }
        } else {
            // A single saved account continues through startStudySetup, which ends in
            // onStudySetupComplete.
            startStudySetup(context);
        }
    }

    /**
     * Set by initVantTokens from the profile, or by submitVantTokenRequest from its userPoolId
     * argument. Read later by onStudySetupComplete, requestAccessToken and onAccessTokenResponse,
     * and null until one of those setters runs.
     */
    private String cognitoUsername = null;

    /**
     * Success handler for resetVantTokenState. The fetched response is ignored, and both
     * indicators are hidden.
     */
    private void onWithdrawSuccess(DataResponse response) throws Exception {
        view.hideLoading();
        view.hideProgress();
    }

    /**
     * Prints the stack trace and hides both indicators, without any message.
     */
    private void onWithdrawError(Throwable e) throws Exception {
        view.hideLoading();
        e.printStackTrace();
        view.hideProgress();
    }

    /**
     * On a successful response, sets the static ProfileFragment.dataVantEnabled to true. Nothing
     * here sets it back to false, so a failed response leaves the earlier value.
     */
    private static void onStudyFeaturesSuccess(DataResponse response) throws Exception {
        if (response.isSuccess()) {
            AppLogger.debugFormat(LogTags.STUDY_FEATURES, "Study Features : %s", response.getMessage());
            ProfileFragment.dataVantEnabled = true;
        }
    }

    private static void onStudyFeaturesError(Throwable e) throws Exception {
        AppLogger.errorThrowable(LogTags.STUDY_FEATURES, e, "Study Features exception" + e.getMessage());

    }

    /**
     * Writes the names and gender into the profile's ParticipantMeta again and sets it back on the
     * profile. genderIdentifier is not rewritten here. The view then gets showProgress and the
     * localized profile-updated label.
     */
    private void onProfileDetailsUpdated(Profile profile, String first, String last, String gender, Context context, DataResponse response) throws Exception {
        AppLogger.info(LogTags.PROFILE, "Profile updated...");
        ParticipantMeta participantMeta = profile.getParticipantMeta();
        participantMeta.firstName = first;
        participantMeta.lastName = last;
        participantMeta.gender = gender;
        profile.setParticipantMeta(participantMeta);
        view.showProgress();
        view.showMessage(Sydalio.getString(context, R.string.label_profile_updated));
    }

    private static void onProfileDetailsError(Throwable e) throws Exception {
        AppLogger.error(LogTags.PROFILE, e.getMessage());
    }

    /**
     * Result handler for uploadVantTokenDetails. It logs, then shows progress and the
     * profile-updated label.
     */
    private void onProfileUpdated(Context context, DataResponse response) throws Exception {
        AppLogger.info(LogTags.PROFILE, "Profile updated...");
        view.showProgress();
        view.showMessage(Sydalio.getString(context, R.string.label_profile_updated));
    }

    private static void onProfileUpdateError(Throwable e) throws Exception {
        AppLogger.error(LogTags.PROFILE, e.getMessage());
    }

    /**
     * Result handler for saveVantTokens. Its behaviour matches onProfileUpdated.
     */
    private void onProfileSaved(Context context, DataResponse response) throws Exception {
        AppLogger.info(LogTags.PROFILE, "Profile updated...");
        view.showProgress();
        view.showMessage(Sydalio.getString(context, R.string.label_profile_updated));
    }

    private static void onProfileSaveError(Throwable e) throws Exception {
        AppLogger.error(LogTags.PROFILE, e.getMessage());

    }

    /**
     * Success handler for clearVantTokens. It closes the progress dialog that method opened and
     * logs the server message, with no view callback.
     */
    private static void onStudyIdLoaded(DataResponse response) throws Exception {
        Util.hideProgressDialog();
        AppLogger.info(LogTags.PROFILE, response.getMessage());
    }

    /**
     * Closes the progress dialog and shows a short toast. Sydalio.getString looks up the key
     * "label_server_problem" and falls back to the resource text.
     */
    private static void onServerError(Context context, Throwable e) throws Exception {
        Util.hideProgressDialog();
        Toast.makeText(context, Sydalio.getString("label_server_problem", Sydalio.getString(context, R.string.label_server_problem)), Toast.LENGTH_SHORT).show();
        AppLogger.error(LogTags.PROFILE, e.getMessage());
    }

    /**
     * Runs on the io scheduler through startStudySetup. It always returns TRUE, so any failure
     * reaches onStudySetupError only as a thrown exception.
     */
    private static Boolean setupCompiledStudyVersion(Context context) throws Exception {
        // Set first, so the flag stays true even if a later step throws.
        MainApp.lifecycleReady = true;
        MainApp.storageComponents.getApiClient().setCompliedTimeStudyVersion(context);
        // Drop the cached study so it is created again
        MainApp.storageComponents.apiClient = null;
        ((MainApp) context.getApplicationContext()).initializeConfiguration();
        // initializeServices runs on the client obtained after the cached one was cleared and the
        // configuration initialized again.
        MainApp.storageComponents.getApiClient().initializeServices();
        return Boolean.TRUE;
    }

    /**
     * Mirrors onSignOutSuccess for several saved accounts, except that the direct switch passes
     * the cognitoUsername field as its third argument. With one account it records that account,
     * clears the stored device id, resets the app and reports completion to the view.
     */
    private void onStudySetupComplete(Context context, Boolean shouldLoad) throws Exception {
        if (shouldLoad) {
            if (dataManager.hasMultipleAccounts()) {
                dataManager.updateAccount(view.getCurrentUserEmail(), MainApp.storageComponents.getApiClient().getCognitoUsername(), MainApp.storageComponents.getApiClient().getClientId());
                boolean vant = PreferenceCache.getPreferences(true).getBoolean("country", false);
                if (!vant) {
                    if (MainApp.storageComponents.getStorageAccess().hasPinCode(context)) {
                        ((MainActivity) context).onDataAuth();
                        AccountSwitcher loginHelper = new AccountSwitcher(context);
                        loginHelper.switchAccount(dataManager.getAccount().getEmail(), dataManager.getAccount().getMobile(), cognitoUsername);
                    }
                } else {
                    requestVantToken(context, dataManager.getAccount().getEmail(), dataManager.getAccount().getUsername(), dataManager.getAccount().getMobile(),false);
                }
            } else {
                dataManager.updateAccount(view.getCurrentUserEmail(), MainApp.storageComponents.getApiClient().getCognitoUsername(), MainApp.storageComponents.getApiClient().getClientId());
                // The device id preference is removed before resetApp runs.
                PreferenceCache.remove(PrefKeys.deviceId);
                MainApp.storageComponents.getApiClient().resetApp(context);
                view.onComplete();
            }
        }
    }

    /**
     * Only logs the failure. The view is not told and its loading state is left as it was.
     */
    private static void onStudySetupError(Throwable e) throws Exception {
        AppLogger.errorThrowable(LogTags.SETUP_STUDY, e, "Set compile time study version");
    }

    /**
     * The deregistration result is ignored, so sign-out proceeds whether or not deregistration
     * succeeded.
     */
    private void signOutAfterNotification(Context context, Boolean aBoolean) {
        requestSignOut(context);
    }

    /**
     * Continues login after token deregistration. When "country" is true, requestVantToken runs
     * with isWithdraw true and ends in requestAccessToken. Otherwise the account is switched
     * directly, passing clientId before cognitoCLientId.
     */
    private void applyCountryOrLogin(Context context, String email, String cognitoCLientId, String clientId, Boolean aBoolean) {
        boolean vant = PreferenceCache.getPreferences(true).getBoolean("country", false);
        if (vant) {
            requestVantToken(context, email, cognitoCLientId, clientId,true);
        } else {
            AccountSwitcher loginHelper = new AccountSwitcher(context);
            loginHelper.switchAccount(email, clientId, cognitoCLientId);
        }
    }

    /**
     * Callback from view.syncData started by syncAuthData. On success, if notifications are
     * enabled, it deregisters first and goes on through applyCountryOrLogin. If not, it makes the
     * same "country" choice inline. On failure it hides loading and shows the sync message.
     */
    private void handleAuthResult(Context context, String email, String cognitoCLientId, String clientId, boolean isSuccess, String message) {
        if (isSuccess) {
            if (MainApp.storageComponents.getApiClient().isNotificationEnabled(context)) {
                subscribeToNotifications(aBoolean -> applyCountryOrLogin(context, email, cognitoCLientId, clientId, aBoolean));
            } else if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
                requestVantToken(context, email, cognitoCLientId, clientId, true);
            } else {
                AccountSwitcher loginHelper = new AccountSwitcher(context);
                loginHelper.switchAccount(email, clientId, cognitoCLientId);
            }
        } else {
            view.hideLoading();
            view.showMessage(message);
        }
    }

    /**
     * When response.isSuccessful() holds, the "country" flag picks login or a data sync. Otherwise
     * credentials are saved and the server's message is shown. The status line is logged in both
     * cases.
     */
    private void onAccessTokenResponse(Context context, String email, String clientId, Response<ResponseBody> response) throws Exception {

        if (response.isSuccessful()) {
            boolean vant = PreferenceCache.getPreferences(true).getBoolean("country", false);
            if (vant) {
                AccountSwitcher loginHelper = new AccountSwitcher(context);
                // The switch uses the cognitoUsername field, not a value from the response body.
                loginHelper.switchAccount(email, clientId, cognitoUsername);
            } else {
                // The arguments shift position here: cognitoUsername fills syncAuthData's clientId
                // parameter and clientId fills memberId. They reach handleAuthResult as
                // cognitoCLientId and clientId.
                syncAuthData(context, email, cognitoUsername, clientId);
            }
        } else {
            view.hideLoading();
            // Credentials are stored before the error text is parsed, so the account entry is kept
            // even on a non-2xx reply.
            saveSessionCredentials(email, cognitoUsername, clientId);
            showParseError(response);
        }

        // Logged after either branch, for example "Status code : 404, Not Found".
        AppLogger.infoFormat(LogTags.PROFILE, "Status code : %s, %s", response.code(), response.message());
    }

    /**
     * Only hides loading and logs the message. The user sees no error.
     */
    private void onAccessTokenError(Throwable e) throws Exception {
        view.hideLoading();
        AppLogger.error(LogTags.PROFILE, e.getMessage());
    }

    /**
     * The view hears of the withdrawal only when the server reports success and the user is still
     * logged in. The message is shown either way, and goes through Sydalio.getString once a language is
     * confirmed.
     */
    private void onWithdrawStudyResponse(DataResponse response) throws Exception {
        view.hideLoading();
        // The view only learns of the withdrawal when both conditions hold. A success with no
        // saved account just shows the message.
        if (response.isSuccess() && MainApp.appComponents.getContentManager().hasSavedAccount()) {
            view.onWithdrawn();
        }
        if (LanguageConfirmationActivity.isLanguageConfirmed()){
            // The server message serves as both the lookup key and the fallback text for
            // Sydalio.getString.
            view.showMessage(Sydalio.getString(response.getMessage(), response.getMessage()));
        }else {
            view.showMessage(response.getMessage());
        }
    }

    private void onWithdrawStudyError(Throwable e) throws Exception {
        view.hideLoading();
        AppLogger.errorThrowable(LogTags.PROFILE, e, "Withdraw study exception");
    }

    /**
     * Callback from view.syncData started by refreshVantTokens. A successful sync sends the
     * withdraw request. A failed sync hides loading and shows the sync message, looked up through
     * Sydalio once a language is confirmed.
     */
    private void withdrawStudy(boolean isSuccess, String message) {
        if (isSuccess) {
            DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient()
                    .withdrawStudy()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onWithdrawStudyResponse, this::onWithdrawStudyError));
        } else {
            view.hideLoading();
            if (LanguageConfirmationActivity.isLanguageConfirmed()){
                view.showMessage(Sydalio.getString(message, message));
            }else{
                view.showMessage(message);
            }
        }
    }

    /**
     * Does nothing when response.errorBody() is null. A body that cannot be read is logged, and no message
     * is shown.
     */
    private void showParseError(Response<ResponseBody> response) {
        if (response.errorBody() != null) {
            try {
                // The error body is read once through string(), then parsed as a DataResponse
                // whose message goes to the view.
                DataResponse baseResponse = new Gson().fromJson(response.errorBody().string(), DataResponse.class);
                view.showMessage(baseResponse.getMessage());
            } catch (IOException e) {
                AppLogger.error(LogTags.PROFILE, "Error while parsing response. %s " + e.getMessage());
            }
        }
    }

    /**
     * Stores email, Cognito username and client id on the shared content manager's account record.
     */
    private void saveSessionCredentials(String email, String cognitoUsername, String clientId) {
        MainApp.appComponents.getContentManager()
                .updateAccount(email, cognitoUsername, clientId);
    }

    /**
     * When offline, only the error is shown. Otherwise loading is shown and the sync result goes
     * to handleAuthResult with the same email, clientId and memberId.
     */
    private void syncAuthData(Context context, String email, String clientId, String memberId) {
        if (!checkNetwork(context)) {
            return;
        }
        view.showLoading();
        view.syncData((isSuccess, message) -> handleAuthResult(context, email, clientId, memberId, isSuccess, message));
    }

    /**
     * Looks up the stored session for the account and asks the server for the raw participant
     * record with that session's token. The response goes to onAccessTokenResponse, where memberId
     * becomes its clientId.
     */
    private void requestAccessToken(Context context, String email, String memberId) {

        if (!checkNetwork(context)) {
            return;
        }

        view.showLoading();

        // Look the session up by email, then cognito username, then member id
        AccountSession session = MainApp.appComponents.getAccountStore().getSessionForEmail(email);
        if (session == null) {
            // The second lookup uses the cognitoUsername field, so its value depends on the last
            // call that set it.
            session = MainApp.appComponents.getAccountStore().getSessionForKey(cognitoUsername);
        }
        if (session == null) {
            session = MainApp.appComponents.getAccountStore().getSessionForKey(memberId);
        }
        // With no session or no session info, the credentials are saved and the flow stops without
        // any server call.
        if (session == null || session.getSessionInfo() == null) {
            view.hideLoading();
            saveSessionCredentials(email, cognitoUsername, memberId);
            return;
        }

        Map<String, String> headers = buildAuthHeaders(session.getSessionInfo());
        String participantId = extractParticipantId(session.getSessionInfo());
        // An empty or null participant id ends the flow the same way as a missing session.
        if (TextUtils.isEmpty(participantId)){
            view.hideLoading();
            saveSessionCredentials(email, cognitoUsername, memberId);
            return;
        }

        DisposableHolder.addDisposable(ApiClient.getApi()
                .getParticipantRaw(headers, participantId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> onAccessTokenResponse(context, email, memberId, response), this::onAccessTokenError));
    }

    /**
     * Requests deletion of the current account, sent with its email. Both outcomes hide the progress
     * dialog shown here.
     */
    @SuppressLint("CheckResult")
    @Override
    public void clearVantTokens(Context context) {
        // The dialog opens before the network check, so the offline branch below has to close it
        // itself.
        Util.showProgressDialog(context, Sydalio.getString(context, R.string.progress_message), false);
        if (!checkNetwork(context)) {
            Util.hideProgressDialog();
            return;
        } else {
            // The account's email is the only argument. onStudyIdLoaded handles success and
            // onServerError handles failure, and both close the dialog.
            MainApp.storageComponents.getApiClient()
                    .deleteAccount(dataManager.getAccount().getEmail())
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(AccountPresenter::onStudyIdLoaded,
                            e -> onServerError(context, e));
        }
    }

    /**
     * The guards run in order: network, which shows an error, then active study and a present
     * profile, which both return silently. The profile is sent unchanged together with the token
     * list.
     */
    @Override
    public void saveVantTokens(Context context, Profile profile, ArrayList<DataVantTokensMeta> dataVantTokensList) {

        if (!checkNetwork(context)) {
            return;
        }

        if (!isStudyActive()) return;

        if (profile == null || profile.getParticipantMeta() == null) return;
        MainApp.storageComponents.getApiClient().updateProfile(context, profile, dataVantTokensList)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onProfileSaved(context, response),
                        AccountPresenter::onProfileSaveError);

    }

    /**
     * Must be called before any flow that calls back into the view.
     */
    @Override
    public void setView(AccountView view) {
        this.view = view;
    }

    /**
     * Builds a Locale from a BCP 47 tag, for example "fr-CA", and makes it the JVM default. It
     * also copies the resource configuration with that locale and its layout direction, which is
     * right-to-left for a tag such as "ar".
     */
    public void setLocale(Context context, String languageCode) {
        Locale locale = Locale.forLanguageTag(languageCode);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public String getStudyId() {
        return studyId;
    }

    /**
     * When false, the profile and withdraw methods return without a message.
     */
    public boolean isStudyActive() {
        return MainApp.appComponents.getResourceManager().isParticipantActive();
    }

    /**
     * Starts a feature fetch but returns the static flag at once. The value returned reflects an
     * earlier fetch, and a success from this fetch only sets the flag later.
     */
    @Override
    public boolean hasVantTokens() {
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().fetchStudyFeatures()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(AccountPresenter::onStudyFeaturesSuccess, AccountPresenter::onStudyFeaturesError));
        return ProfileFragment.dataVantEnabled;
    }

    /**
     * Stores context for downloadListener. With Cognito auth, the pool user is signed out and its
     * username kept before the study sign-out, and getProfile must then be non-null. When
     * notifications are on, deregistration runs before requestSignOut.
     */
    @Override
    public void initVantTokens(Context context) {
        if (!checkNetwork(context)) {
            return;
        }
        this.context = context;
        view.showLoading();
        // With Cognito auth, the user is signed out of the pool locally, and its username is kept
        // for the later account switch.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            AuthManager.init(context, false);
            Profile profile = getProfile();
            AuthManager.getUserPool().getUser(profile.getCognitoUsername()).signOut();
            cognitoUsername = profile.getCognitoUsername();
        }

        // The server sign-out runs after deregistration finishes, or at once when notifications
        // are off.
        if (MainApp.storageComponents.getApiClient().isNotificationEnabled(context)) {
            subscribeToNotifications(aBoolean -> signOutAfterNotification(context, aBoolean));
        } else {
            requestSignOut(context);
        }

    }

    /**
     * Starts a study withdrawal. After the network and active-study checks it syncs data first,
     * and withdrawStudy sends the request only if the sync succeeds.
     */
    @Override
    public void refreshVantTokens(Context context) {

        if (!checkNetwork(context)) {
            return;
        }

        if (!isStudyActive()) {
            return;
        }
        view.showLoading();
        view.syncData((isSuccess, message) -> withdrawStudy(isSuccess, message));
    }

    /**
     * Returns the profile stored by the resource manager. Callers here check it for null, except
     * initVantTokens.
     */
    @Override
    public Profile getProfile() {
        return MainApp.appComponents.getResourceManager().getStoredProfile();
    }

    /**
     * Finds the saved account by email, Cognito id and client id. If it has a country, that
     * country is applied and the login or token request starts from there. Its language is applied
     * afterwards.
     */
    @Override
    public void requestVantToken(Context context, String email, String cognitoCLientId, String clientId, boolean isWithdraw) {
        Account account = MainApp.appComponents.getContentManager().getItems().get(email, cognitoCLientId, clientId);
        if (account.getCountry() != null) {
            // isWithdraw becomes isTokenAvailable, the email becomes memberId, and the account's
            // username becomes userPoolId.
            applyCountrySettings(context, account.getCountry(), email, isWithdraw, account.getUsername(), clientId);
        }

        // Without a country, no login step starts here. Only the language is applied.
        if (account.getLanguage() != null) {
            applyLanguage(account.getLanguage());
            // Only instance apps also call setLocale and the Sydalio calls below.
            if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()){
                setLocale(context, account.getLanguage().languageCulture);
                Sydalio.setLanguage(account.getLanguage().languageCulture);
                Sydalio.update(new f2.SydalioCallback() {
                    // The update result is not used
                    @Override
                    public void onComplete(boolean b) {
                    }
                });
            }
        }
    }

    /**
     * Stores userPoolId in cognitoUsername first, because later steps read that field. When
     * "country" is true it syncs data first. Otherwise it requests the participant record, with
     * clientId passed as memberId.
     */
    @Override
    public void submitVantTokenRequest(Context context, String email, String userPoolId, String clientId) {
        cognitoUsername = userPoolId;
        boolean isWithdraw = PreferenceCache.getPreferences(true).getBoolean("country", false);
        if (isWithdraw){
            syncAuthData(context, email, userPoolId, clientId);
        }else{
            requestAccessToken(context, email, clientId);
        }
    }

    /**
     * Edits the stored profile's ParticipantMeta in place, then sends it with the token list.
     * Birth date fields without a dob are left as they were.
     */
    @Override
    public void uploadVantTokenDetails(Context context, String firstName, String lastName, String gender,
                                       String genderIdentifier, ArrayList<DataVantTokensMeta> dataVantTokensList,
                                       String birthDate, String address, String zipcode, Date dob) {
        if (!checkNetwork(context)) {
            return;
        }

        if (!isStudyActive()) {
            return;
        }
        Profile profile = getProfile();
        if (profile == null || profile.getParticipantMeta() == null) {
            return;
        }
        profile.getParticipantMeta().firstName = firstName;
        profile.getParticipantMeta().lastName = lastName;
        profile.getParticipantMeta().gender = gender;
        profile.getParticipantMeta().genderIdentifier = genderIdentifier;
        // The same birthDate string goes into all three birth date fields.
        profile.getParticipantMeta().birthDate = birthDate;
        profile.getParticipantMeta().birthDateWithYear = birthDate;
        profile.getParticipantMeta().birthDateWithMonthAndYear = birthDate;

        // Calendar.MONTH counts from zero, so day 5 of month index 2 gives dobDay "05" and
        // dobMonth "03". Locale.ENGLISH keeps the digits ASCII.
        if (dob != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dob);
            profile.getParticipantMeta().dobDay = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.DATE));
            profile.getParticipantMeta().dobMonth = String.format(Locale.ENGLISH, "%02d", (calendar.get(Calendar.MONTH) + 1));
            profile.getParticipantMeta().dobYear = String.valueOf(calendar.get(Calendar.YEAR));
        }

        profile.getParticipantMeta().address = address;
        profile.getParticipantMeta().zipcode = zipcode;
        MainApp.storageComponents.getApiClient().updateProfile(context, profile, dataVantTokensList)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onProfileUpdated(context, response),
                        AccountPresenter::onProfileUpdateError);
    }

    /**
     * Sends the edited profile with a null token list. On success, onProfileDetailsUpdated writes
     * the names and gender again.
     */
    @Override
    public void updateVantTokenStatus(Context context, String firstName, String lastName, String gender, String genderIdentifier) {
        if (!checkNetwork(context)) {
            return;
        }
        if (!isStudyActive()) {
            return;
        }

        Profile profile = getProfile();
        if (profile == null || profile.getParticipantMeta() == null) {
            return;
        }
        profile.getParticipantMeta().firstName = firstName;
        profile.getParticipantMeta().lastName = lastName;
        profile.getParticipantMeta().gender = gender;
        profile.getParticipantMeta().genderIdentifier = genderIdentifier;
        MainApp.storageComponents.getApiClient().updateProfile(context, profile, null)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onProfileDetailsUpdated(profile, firstName, lastName, gender, context, response),
                        AccountPresenter::onProfileDetailsError);
    }

    /**
     * True only when the stored participant status matches WITHDRAWSTUDY, ignoring case. A null
     * status gives false.
     */
    @Override
    public boolean isVantTokenActive() {
        String status = MainApp.appComponents.getResourceManager().getParticipantStatus();
        return ParticipantStatus.WITHDRAWSTUDY.name().equalsIgnoreCase(status);
    }

    /**
     * Stores the country's endpoints, ids, names, ISO codes, feature flags and group name as
     * separate preference writes. It then points the WebSocket at the country's URL and clears the
     * cached clients.
     */
    public void applyCountrySettings(Context context, LanguageCountryModel.Countries value, String memberId, boolean isTokenAvailable, String userPoolId, String clientId) {

        PreferenceCache.getPreferences(true).edit().putString("baseUrlServerless", value.baseUrlServerless).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryBaseURL", value.baseUrl).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryId", value.country_id).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryName", value.name).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode", value.isoCode3).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode2", value.isoCode2).apply();
        PreferenceCache.getPreferences(true).edit().putBoolean("isTelehealthEnable", value.isTelehealthEnabled).apply();
        PreferenceCache.getPreferences(true).edit().putBoolean("isPinpointEnable", value.isPinpointEnable).apply();
        PreferenceCache.getPreferences(true).edit().putString("groupName", value.groupName).apply();
        PreferenceCache.getPreferences(true).edit().putString("serverlessWebSocketUrl", value.serverlessWebSocketUrl).apply();


        WebSocketManager.INSTANCE.setSocketUrl(value.serverlessWebSocketUrl);
        // initializeServices runs on the current client before that client is cleared below.
        MainApp.storageComponents.getApiClient().initializeServices();
        // Force the API clients to be rebuilt for the new country
        MainApp.storageComponents.apiClient = null;
        MainApp.appComponents.resetCacheManager(context);

        ApiClient.retrofit = null;
        ApiClient.api = null;

        // With a token, the participant record is requested using memberId as the email. Without
        // one, the account is switched directly.
        if (isTokenAvailable) {
            requestAccessToken(context, memberId, clientId);
        } else {
            AccountSwitcher loginHelper = new AccountSwitcher(context);
            loginHelper.switchAccount(memberId, clientId, userPoolId);
        }
    }

    /**
     * Runs setupCompiledStudyVersion off the main thread. Its result goes to onStudySetupComplete
     * on the main thread, and the subscription is kept in DisposableHolder.
     */
    public void startStudySetup(Context context){
        DisposableHolder.addDisposable(Observable
                .fromCallable(() -> setupCompiledStudyVersion(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(shouldLoad -> onStudySetupComplete(context, shouldLoad),
                        AccountPresenter::onStudySetupError));
    }

    /**
     * Sets the static PinCodeActivity language and stores the language fields. languageCulture is
     * written under both "languageCulture" and "languageCultureFull".
     */
    public void applyLanguage(LanguageCountryModel.LanguagesBean value) {
        PinCodeActivity.module_language = value.languageCulture;
        PreferenceCache.getPreferences(true).edit().putString("languageId", value.languageId).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageName", value.name).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", value.languageName).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCulture", value.languageCulture).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", value.languageCulture).apply();
    }

    /**
     * Fetches the profile only to end the loading state. Both outcomes just hide the indicators.
     */
    @Override
    public void resetVantTokenState() {
        view.showLoading();
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().fetchProfile()
                .compose(SingleUtils.applyDefault())
                .subscribe(this::onWithdrawSuccess, this::onWithdrawError));
    }





    /**
     * Download callbacks that read the context field, so initVantTokens must have run before a
     * download completes.
     */
    FileDownloadService.DownloadCallback downloadListener = new FileDownloadService.DownloadCallback() {
        @Override
        public void onDownloadFailed() {
            // A failed download only hides loading and logs.
            view.hideLoading();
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

            // The deleted path is the files directory, then the API client's study id, then this
            // presenter's studyId.
            if (getStudyId() != null) {
                Util.deleteExitsFileDir(new File(context.getFilesDir().getAbsolutePath() + "/" + MainApp.storageComponents.getApiClient().getStudyId() + "/" + getStudyId()));
            }
            view.hideLoading();
            // The study version comes from preferences and defaults to an empty string.
            ResourcePathManager.studyVersion = PreferenceCache.getPreferences(true).getString("studyVersion", "");

            // The downloaded flag is saved before initComponents runs.
            PreferenceCache.getPreferences(true).edit().putBoolean("configurationDownloaded", true).apply();
            ((MainApp) context.getApplicationContext()).initComponents();

            // The ending matches the single-account branch of onStudySetupComplete: record the
            // account, clear the device id, reset the app and complete.
            dataManager.updateAccount(view.getCurrentUserEmail(), MainApp.storageComponents.getApiClient().getCognitoUsername(), MainApp.storageComponents.getApiClient().getClientId());

            PreferenceCache.remove(PrefKeys.deviceId);

            MainApp.storageComponents.getApiClient().resetApp(context);
            view.onComplete();
        }

        @Override
        public void onDownloadStarted() {
            AppLogger.debug(TAG, "onDownloadStarted");
        }
    };

}
