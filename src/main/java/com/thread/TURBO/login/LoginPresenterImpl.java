/*
 * Drives the login screen's recovery and sign-out flows by calling the API client through RxJava
 * chains and reporting results to a LoginView. Username recovery, password recovery and the study
 * lookup that can lead into password recovery each show loading, subscribe, and turn server
 * results into localized messages. Sign-out can de-register the push token first and then asks the
 * server to sign out. With several stored accounts it switches to another one, loading its country
 * and language when the "country" preference is set; otherwise it rebuilds the app configuration
 * off the main thread and returns home. The view and context fields are shared by every flow, and
 * the country and language helpers overwrite app-wide preferences, static API fields and the
 * database.
 */
package com.thread.TURBO.login;

import content.ContentManager;
import account.AccountSwitcher;

import applogger.LogTags;

import applogger.AppLogger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountSession;
import com.thread.TURBO.bridge.body.AccessToken;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.notification.fcm.FirebaseMessagingHelper;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.fragment.signin.StudyListFragment;
import com.thread.TURBO.utils.Util;

import app.study2.StudyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import app.study3.DisposableHolder;

import app.api.ApiClient;

import app.callbacks.ResultCallback;

import okhttp3.ResponseBody;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.TextUtils;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import retrofit2.Response;

import io.reactivex.Observable;

import app.services.WebSocketManager;

/**
 * setView must run before any request method, because every callback calls view without a null
 * check.
 */
public class LoginPresenterImpl implements LoginPresenter2 {
    /**
     * Receives every loading, message and error callback. The field is a strong reference, so the
     * view stays reachable for as long as this presenter does.
     */
    private LoginView view;
    /**
     * Used for string resources, the network check and, in fetchStudyList, as the hosting
     * activity. signOut overwrites it, so later calls use the sign-out caller's context.
     */
    private Context context;

    /**
     * fetchStudyList casts this context to AppCompatActivity. signOut replaces it with the
     * context it is given.
     */
    LoginPresenterImpl(Context context) {
        this.context = context;
    }

    /**
     * This is the only place view is assigned. Calling it again redirects later callbacks,
     * including those of requests already in flight, to the new view.
     */
    @Override
    public void setView(LoginView view) {
        this.view = view;
    }

    /**
     * Same test as checkNetworkConnection, but against the given context rather than the field, so
     * sign-out, session restore and sync can check the context they were handed. Returns false
     * after showing the no-internet error.
     */
    private boolean checkNetwork(final Context context) {
        if (!Util.isNetworkAvailable(context)) {
            view.showError(Sydalio.getString(context.getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }

    /**
     * Without a network it only shows the error. The subscription's disposable is not kept, which
     * is why the CheckResult lint warning is suppressed.
     */
    @SuppressLint("CheckResult")
    @Override
    public void requestUsername(String phone, String country) {
        if (checkNetworkConnection()) {
            view.showLoading();
            // Only phone is sent. Results arrive in onUsernameResponse and failures in
            // onUsernameError.
            MainApp.storageComponents.getApiClient().sendPreferenceEmail(phone)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(this::onUsernameResponse, this::onUsernameError);
        }
    }

    /**
     * A 200 status that carries an error message still means failure. Known codes map to localized
     * texts: USER_DOES_NOT_HAVE_USERNAME becomes a warning and the other listed codes become
     * errors. Any other status code only hides the loader, with nothing shown or logged.
     */
    private void onUsernameResponse(DataResponse dataResponse) throws Exception {
        view.hideLoading();

        if (dataResponse.getStatusCode() == 200) {
            if (dataResponse.getErrorMessage() != null) {
                // Handling Username Response
                if (dataResponse
                        .getErrorMessage()
                        .equalsIgnoreCase("USER_DOES_NOT_HAVE_USERNAME")) {
                    view.showWarning(Sydalio.getString(context.getResources(), R.string.label_user_dose_not_have_username));
                } else if (dataResponse
                        .getErrorMessage()
                        .equalsIgnoreCase("USERNAME_NOT_FOUND")) {
                    view.showError(Sydalio.getString(context.getResources(), R.string.label_user_email_not_found));
                } else if (dataResponse
                        .getErrorMessage()
                        .equalsIgnoreCase("NOT_REGISTERED")) {
                    view.showError(Sydalio.getString(context.getResources(), R.string.label_account_not_registered));
                } else if (dataResponse
                        .getErrorMessage()
                        .equalsIgnoreCase("PARTICIPANT_ACCOUNT_DEACTIVE")) {
                    view.showError(Sydalio.getString(context.getResources(), R.string.label_account_deactivated));
                } else if (dataResponse
                        .getErrorMessage()
                        .equalsIgnoreCase("EMAIL_NOT_VERIFIED")) {
                    view.showError(Sydalio.getString(context.getResources(), R.string.label_verify_email));
                } else {
                    // Fallback for codes not matched above. It shows the server's getMessage text,
                    // not the code itself.
                    view.showError(dataResponse.getMessage());
                }

            } else {
                // Handling Username Response String with Status Code 200
                view.showMessage(Sydalio.getString(context.getResources(), R.string.label_username_has_been_sent));
            }
            // Logging Response
            AppLogger.info(LogTags.USERNAME, dataResponse.getMessage());
        }
    }

    /**
     * Network or parsing failures only hide the loader and log, so the user sees no message.
     */
    private void onUsernameError(Throwable throwable) throws Exception {
        view.hideLoading();
        // Logging Error
        AppLogger.errorClassThrowable(this.getClass(), throwable);
    }


    /**
     * The request uses the stored country id rather than the country argument, which is only
     * passed on to onStudyListResponse. The cast needs the presenter to have been built with an
     * AppCompatActivity; otherwise a ClassCastException is thrown before any request starts.
     */
    @Override
    public void fetchStudyList(String phone, String country) {
        // Returns an empty string when no country has been stored. In this class, applyCountry is
        // the method that writes "countryId".
        String countryId = PreferenceCache
                .getPreferences(true)
                .getString("countryId", "");
        AppCompatActivity activity = (AppCompatActivity) context;

        view.showLoading();
        // Unlike the username and password requests, this subscription is handed to
        // DisposableHolder instead of being dropped.
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient()
                .getStudyList(phone, countryId, "participant")
                .compose(ObservableUtils.applyDefault())
                .subscribe(s -> onStudyListResponse(activity, phone, country, s), throwable -> {
                    view.hideLoading();
                    AppLogger.errorClassThrowable(this.getClass(), throwable);
                }));
    }

    /**
     * Failure or an empty or null study list shows the FORGOT_PASS_PWD text. Exactly one study
     * starts recovery, and two or more open a picker. Example: a list of size 3 opens the dialog,
     * size 1 calls forgotPassword, and size 0 shows the error.
     */
    private void onStudyListResponse(AppCompatActivity activity, String phone, String country, StudyListBody data)
            throws Exception {
        if (data.getSuccess()) {
            // Loading is hidden here, and on the single-study path forgotPassword shows it again
            // for its own request.
            view.hideLoading();
            List<StudyListBody.Study> studies = data.getStudies();
            if (studies != null && studies.size() > 0) {
                if (studies.size() > 1) {
                    // The casts need the response list to be a java.util.ArrayList and the view to
                    // be a ResetPasswordStepLayout. Any other LoginView implementation throws
                    // ClassCastException here.
                    StudyListFragment studyListDialog = StudyListFragment.newInstance((ArrayList<StudyListBody.Study>) studies, (ResetPasswordStepLayout) view);
                    studyListDialog.show(activity.getSupportFragmentManager(), studyListDialog.getTag());
                } else {
                    // With exactly one study it is chosen automatically. Phone and country go to
                    // forgotPassword as participantId and emailAddress, with isEmail false.
                    StudyManager.getInstance().setStudyIdField(studies.get(0).getStudyId());
                    forgotPassword(phone, country, false);
                }
            } else {
                view.hideLoading();
                // Once the language is confirmed, the text is looked up by key with the bundled
                // resource as the default; otherwise only the bundled resource is used.
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    view.showError(Sydalio.getString("FORGOT_PASS_PWD", Sydalio.getString(context.getResources(), R.string.FORGOT_PASS_PWD)));
                } else {
                    view.showError(Sydalio.getString(context.getResources(), R.string.FORGOT_PASS_PWD));
                }
            }
        } else {
            view.hideLoading();
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                view.showError(Sydalio.getString("FORGOT_PASS_PWD", Sydalio.getString(context.getResources(), R.string.FORGOT_PASS_PWD)));
            } else {
                view.showError(Sydalio.getString(context.getResources(), R.string.FORGOT_PASS_PWD));
            }
        }
    }

    /**
     * @param emailAddressField email address to validate
     * @return true if the string is a valid email address
     */
    @Override
    public boolean isValidEmail(String emailAddressField) {
        // The local part is runs of word characters and the listed symbols joined by single dots.
        // Then come "@", one or more labels of letters, digits or hyphens each ending in a dot,
        // and a final part of 2 to 6 letters. A final part of 7 letters, or one containing a
        // digit, fails. Null or empty input returns false before the regex runs.
        return !android.text.TextUtils.isEmpty(emailAddressField)
                && emailAddressField.matches("^[\\w!#$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$");
    }

    @Override
    public boolean isNotEmpty(String input) {
        // True for any non-null string of length one or more, including a string of only spaces.
        return !android.text.TextUtils.isEmpty(input);
    }

    /**
     * Checks against the stored context field. With no network it shows the error and returns
     * false, so callers skip their request.
     */
    private boolean checkNetworkConnection() {
        if (!Util.isNetworkAvailable(context)) {
            view.showError(Sydalio.getString(context.getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }

    /**
     * isEmail is carried into the response handler, where it decides how a success is shown. As in
     * requestUsername, the disposable is not kept.
     */
    @SuppressLint("CheckResult")
    @Override
    public void forgotPassword(String participantId, String emailAddress, final boolean isEmail) {
        // Check network connectivity
        if (checkNetworkConnection()) {
            view.showLoading();
            // The stored context goes to the API client together with the ids. The result reaches
            // onPasswordRecoveryResponse along with isEmail.
            MainApp.storageComponents.getApiClient()
                    .forgotPassword(context, participantId, emailAddress, isEmail)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(observable -> onPasswordRecoveryResponse(isEmail, observable), this::onPasswordRecoveryError);
        }
    }

    /**
     * On success, email recovery shows the dedicated sent screen and any other recovery shows the
     * server message. On failure the server message is shown and logged. Example: the single-study
     * path of fetchStudyList passes isEmail false, so its success shows the server text.
     */
    private void onPasswordRecoveryResponse(boolean isEmail, DataResponse dataResponse) throws Exception {
        view.hideLoading();

        if (dataResponse.isSuccess()) {
            if (isEmail) {
                view.showPasswordSent();
            } else {
                view.showMessage(dataResponse.getMessage());
            }

        } else {
            view.showMessage(dataResponse.getMessage());
            // Logging Response
            AppLogger.info(LogTags.LOGIN, dataResponse.getMessage());
        }
    }

    /**
     * As with onUsernameError, no message reaches the user.
     */
    private void onPasswordRecoveryError(Throwable throwable) throws Exception {
        view.hideLoading();
        // Print Error
        AppLogger.errorClassThrowable(this.getClass(), throwable);
    }

    /**
     * Sign out the current session
     * First push notification unsubscribe then request sign out from server
     * If push unsubscribe failed,or couldn't unsubscribe, the user will still be able sign out.
     */
    @Override
    public void signOut(final Context context) {
        // checkNetwork reads the argument, so the error can be shown before the field is replaced.
        // The field is updated only when the network is available.
        if (checkNetwork(context)) {
            // From here on, every method that reads the field, including the activity cast in
            // fetchStudyList, uses this context.
            this.context = context;
            // When notifications are enabled, sign-out waits for the de-registration callback;
            // otherwise it is requested immediately.
            if (MainApp.storageComponents.getApiClient().isNotificationEnabled(context)) {
                subscribePush(aBoolean -> onPushChecked(context, aBoolean));
            } else {
                requestSignOut(context);
            }
        }
    }

    private void subscribePush(ResultCallback<Boolean> resultCallback) {
        FirebaseMessagingHelper.INSTANCE
                .deRegisterToken(resultCallback);
    }

    /**
     * aBoolean is never read, so any de-registration result leads to the sign-out request.
     */
    private void onPushChecked(Context context, Boolean aBoolean) {
        requestSignOut(context);
    }

    private void requestSignOut(Context context) {
        // Fetched before the request so that the response handler gets this same ContentManager
        // instance.
        ContentManager accountAppDelegate = MainApp.appComponents.getContentManager();
        // Network work runs on the io scheduler and the result is handled on the main thread,
        // because onSignOutResponse touches the view and may start account switching. Errors only
        // reach the logger.
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient()
                .signOut(context)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(dataResponse ->
                        onSignOutResponse(accountAppDelegate, context, dataResponse), LoginPresenterImpl::onSignOutError));
    }

    /**
     * The response body is not examined; any emitted response moves on. With several accounts, the
     * current one is updated and then either loaded through its country settings or, if a pin code
     * exists, switched to after onDataAuth. With a single account, app setup is finished instead.
     */
    private void onSignOutResponse(ContentManager accountAppDelegate,
                                   Context context,
                                   DataResponse responseBody)
            throws Exception {
        if (accountAppDelegate.hasMultipleAccounts()) {
            accountAppDelegate.updateAccount(view.getCurrentUserEmail(),
                    Util.getCurrentUserName(),
                    Util.getCurrentMobile());

            // When the "country" preference is true, loadAccount runs with isForRestore false, so
            // applyCountry ends in a direct account switch rather than a session restore.
            if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
                loadAccount(context, accountAppDelegate.getAccount().getEmail(), false);
            } else {
                // Without a stored pin code this branch does nothing further. With one, the
                // context must be a MainActivity for the cast on the next line to succeed.
                if (MainApp.storageComponents.getStorageAccess().hasPinCode(context)) {
                    ((MainActivity) context).onDataAuth();
                    new AccountSwitcher(context).switchAccount(accountAppDelegate.getAccount().getEmail(), accountAppDelegate.getAccount().getMobile(), accountAppDelegate.getAccount().getUsername());
                }
            }
        } else {
            finishSetup(context);
        }
    }

    /**
     * Static because it only logs.
     */
    private static void onSignOutError(Throwable throwable) throws Exception {
        // Error logging.
        AppLogger.errorThrowable(LogTags.SIGN_OUT, throwable, "Sign out exception");
    }


    /**
     * Sets the pin-code screen's static module language, then writes five preference keys, each
     * with its own edit and apply. languageCulture is stored under both "languageCulture" and
     * "languageCultureFull".
     */
    public void saveLanguage(LanguageCountryModel.LanguagesBean languagesBean) {
        PinCodeActivity.module_language = languagesBean.languageCulture;
        PreferenceCache.getPreferences(true).edit().putString("languageId", languagesBean.languageId).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageName", languagesBean.name).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", languagesBean.languageName).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCulture", languagesBean.languageCulture).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", languagesBean.languageCulture).apply();


    }

    /**
     * Looks up the stored account by username together with the current name and mobile. Country
     * is applied before language. A null country skips applyCountry, so neither an account switch
     * nor a session restore happens.
     */
    public void loadAccount(Context context, String username, boolean isForRestore) {
        Account account = MainApp.appComponents.getAccountStore().getAccountList().get(username, Util.getCurrentUserName(),
                Util.getCurrentMobile());

        if (account.getCountry() != null) {
            applyCountry(context, account.getCountry(), username, isForRestore);
        }

        if (account.getLanguage() != null) {
            saveLanguage(account.getLanguage());
            // The language preferences are saved either way, but the locale and the remote string
            // language change only when this flag is on.
            if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                setLocale(context, account.getLanguage().languageCulture);
                Sydalio.setLanguage(account.getLanguage().languageCulture);
                // The completion callback is empty, so nothing here waits for the update to
                // finish.
                Sydalio.update(new f2.SydalioCallback() {
                    @Override
                    public void onComplete(boolean s) {

                    }
                });
            }
        }
    }

    /**
     * Writes the country's URLs, ids, names, ISO codes, group and feature flags to preferences,
     * then points the socket manager at the new socket URL. It reinitializes services, rebuilds
     * the database and clears the static Retrofit fields. Finally it either restores the session
     * or switches account directly, depending on isForRestore.
     */
    public void applyCountry(Context context, LanguageCountryModel.Countries country, String username, boolean isForRestore) {
        PreferenceCache.getPreferences(true).edit().putString("countryBaseURL", country.baseUrl).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryId", country.country_id).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryName", country.name).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode", country.isoCode3).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode2", country.isoCode2).apply();
        PreferenceCache.getPreferences(true).edit().putBoolean("isTelehealthEnable", country.isTelehealthEnabled).apply();
        PreferenceCache.getPreferences(true).edit().putBoolean("isPinpointEnable", country.isPinpointEnable).apply();
        PreferenceCache.getPreferences(true).edit().putString("groupName", country.groupName).apply();

        PreferenceCache.getPreferences(true).edit().putString("serverlessWebSocketUrl", country.serverlessWebSocketUrl).apply();
        WebSocketManager.INSTANCE.setSocketUrl(country.serverlessWebSocketUrl);

        MainApp.storageComponents.getApiClient().initializeServices();

        // The old database is torn down before initDatabase, so the rebuilt instance replaces it.
        AppDatabase.Companion.destroyDataBase();
        MainApp.appComponents.initDatabase(context);
        // restoreSession, called just below, reaches the API through ApiClient.getApi() after
        // these static fields have been cleared.
        ApiClient.retrofit = null;
        ApiClient.api = null;

        if (isForRestore) {
            // Restoring session cache
            restoreSession(context, username);
        } else {
            new AccountSwitcher(context).switchAccount(username, Util.getCurrentMobile(), Util.getCurrentUserName());
        }

    }

    /**
     * Needs a stored session with session info and a pId inside its access token; then it fetches
     * the participant using Authorization, device and client-id headers. A missing session or an
     * empty pId removes the account through updateAccountInfo. With no network it only shows the
     * error.
     */
    private void restoreSession(Context context, String username) {
        if (checkNetwork(context)) {
            ContentManager accountAppDelegate = MainApp.appComponents.getContentManager();
            AccountSession previousSession = accountAppDelegate.getSession(username);
            if (previousSession != null && previousSession.getSessionInfo() != null) {
                String token = previousSession.getSessionInfo().getAccessToken();
                Map<String, String> map = new WeakHashMap<>();
                map.put("Authorization", token);
                map.put("latest_used_device", "Android");
                map.put("clientId", MainApp.storageComponents.getApiClient().getClientId());
                String pId = null;

                // Adds a null-token test to the outer checks. A null token leaves pId null, which
                // leads to updateAccountInfo.
                if (previousSession != null && previousSession.getSessionInfo() != null &&
                        previousSession.getSessionInfo().getAccessToken() != null) {
                    Gson gson = new Gson();
                    // Util.decoded turns the token into text that Gson maps onto AccessToken, and
                    // only its pId is kept.
                    pId = gson.fromJson(
                            Util.decoded(previousSession.getSessionInfo().getAccessToken()),
                            AccessToken.class)
                            .getPId();
                }

                if (!TextUtils.isEmpty(pId)) {
                    DisposableHolder.addDisposable(ApiClient.getApi().getParticipantRaw(map, pId)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(response ->
                                    onSessionResponse(context, username, response), LoginPresenterImpl::onSessionError));
                } else {
                    // In this case if pId is null then we have to
                    // continue with simple message
                    updateAccountInfo(username);
                }
            } else {
                updateAccountInfo(username);
            }
        }
    }

    private static void onSessionError(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.LOGIN, throwable.getMessage());
    }

    /**
     * isSuccessful means a status from 200 to 299. On success, a set "country" preference switches
     * account directly and otherwise a data sync starts. On failure the account is removed and the
     * error body is read. Example: a 401 response removes the account. Both outcomes log the
     * status code and message.
     */
    private void onSessionResponse(Context context, String username, Response<ResponseBody> response)
            throws Exception {
        if (response.isSuccessful()) {
            if (PreferenceCache
                    .getPreferences(true)
                    .getBoolean("country", false)) {
                new AccountSwitcher(context).switchAccount(username, Util.getCurrentMobile(), Util.getCurrentUserName());
            } else {
                syncAccount(context, username);
            }
        } else {
            updateAccountInfo(username);
            parseErrorBody(response);
        }
        // Logging Response Result.
        AppLogger.infoFormat(LogTags.LOGIN, "Status code : %s, %s", response.code(),
                response.message());
    }

    /**
     * errorBody().string() consumes the body, so it can be read only once. An IOException while
     * reading is logged instead of propagated.
     */
    private void parseErrorBody(Response<ResponseBody> response) {
        if (response.errorBody() != null) {
            try {
                DataResponse responseBody = new Gson().fromJson(response.errorBody().string(), DataResponse.class);
            } catch (IOException e) {
                AppLogger.error(LogTags.LOGIN,
                        "Error while parsing response. %s " + e.getMessage());
            }
        }
    }

    /**
     * Removes the stored account keyed by username plus the current name and mobile. It runs
     * whenever a session cannot be restored.
     */
    private void updateAccountInfo(String username) {
        MainApp
                .appComponents
                .getAccountStore()
                .removeAccount(username, Util.getCurrentUserName(), Util.getCurrentMobile());
    }

    /**
     * The view runs the sync and reports back through the callback. Without a network no sync
     * starts.
     */
    private void syncAccount(Context context, String username) {
        if (checkNetwork(context)) {
            view.startAccountSync((isSyncDone, errorMessage) ->
                    onSyncResult(context, username, isSyncDone, errorMessage));
        }
    }

    /**
     * A failed sync does nothing further, and errorMessage is not read. On success, push
     * de-registration comes first when notifications are enabled; otherwise the same country check
     * as navigateAfterSubscribe runs directly.
     */
    private void onSyncResult(Context context, String
            username, boolean isSyncDone, String errorMessage) {
        if (isSyncDone) {
            if (MainApp.storageComponents.getApiClient().isNotificationEnabled(context)) {
                subscribePush(aBoolean -> navigateAfterSubscribe(context, username, aBoolean));
            } else {
                // isForRestore true makes applyCountry call restoreSession again for this
                // username. With "country" still set, a successful session response then switches
                // account instead of syncing again.
                if (PreferenceCache
                        .getPreferences(true)
                        .getBoolean("country", false)) {
                    // Loading Account
                    loadAccount(context, username, true);
                } else {
                    new AccountSwitcher(context).switchAccount(username, Util.getCurrentMobile(), Util.getCurrentUserName());
                }
            }
        }
    }

    /**
     * aBoolean is ignored, so navigation happens whatever the de-registration result.
     */
    private void navigateAfterSubscribe(Context context, String username, Boolean aBoolean) {
        if (PreferenceCache
                .getPreferences(true)
                .getBoolean("country", false)) {
            // Loading Account
            loadAccount(context, username, true);
        } else {
            new AccountSwitcher(context).switchAccount(username, Util.getCurrentMobile(), Util.getCurrentUserName());
        }
    }


    /**
     * completeAppSetup runs on the io scheduler and its result is handled on the main thread. It
     * returns TRUE whenever it completes; an exception goes to onSetupError instead.
     */
    public void finishSetup(Context context) {
        ContentManager accountAppDelegate = MainApp.appComponents.getContentManager();
        DisposableHolder.addDisposable(Observable.fromCallable(() -> {
            return completeAppSetup(context);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> onSetupComplete(accountAppDelegate, context, aBoolean), LoginPresenterImpl::onSetupError));
    }

    /**
     * The compile-time study version is recorded with the current client before the static field
     * is cleared. The later getApiClient call comes after initializeConfiguration. The application
     * context must be a MainApp for the cast to succeed.
     */
    private static Boolean completeAppSetup(Context context) throws Exception {
        MainApp.lifecycleReady = true;
        MainApp.storageComponents.getApiClient().setCompliedTimeStudyVersion(context);
        MainApp.storageComponents.apiClient = null;
        ((MainApp) context.getApplicationContext()).initializeConfiguration();
        MainApp.storageComponents.getApiClient().initializeServices();
        return Boolean.TRUE;
    }

    /**
     * must is TRUE on every successful setup. The multiple-account branch repeats
     * onSignOutResponse. The single-account branch updates the account with the first stored
     * item's username and mobile, removes the device id, resets the app and navigates home.
     */
    private void onSetupComplete(ContentManager accountAppDelegate, Context context, Boolean must)
            throws Exception {
        if (must) {
            if (accountAppDelegate.hasMultipleAccounts()) {
                accountAppDelegate.updateAccount(view.getCurrentUserEmail(),
                        Util.getCurrentUserName(), Util.getCurrentMobile());

                if (PreferenceCache
                        .getPreferences(true)
                        .getBoolean("country", false)) {
                    loadAccount(context, accountAppDelegate.getAccount().getEmail(), false);
                } else {
                    if (MainApp.storageComponents.getStorageAccess().hasPinCode(context)) {
                        ((MainActivity) context).onDataAuth();
                        new AccountSwitcher(context).switchAccount(accountAppDelegate.getAccount().getEmail(), accountAppDelegate.getAccount().getMobile(), accountAppDelegate.getAccount().getUsername());
                    }
                }
            } else {
                accountAppDelegate.updateAccount(view.getCurrentUserEmail(), accountAppDelegate.getItems().get(0).getUsername(), accountAppDelegate.getItems().get(0).getMobile());
                // The device id is removed before resetApp and before the view navigates home.
                PreferenceCache.remove(PrefKeys.deviceId);
                MainApp.storageComponents.getApiClient().resetApp(context);
                view.navigateHome();
            }
        }
    }

    /**
     * Static because it only logs.
     */
    private static void onSetupError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.SET_COMPILE_TIME_STUDY_VERSION, throwable,
                "Set compile time study version");
    }

    /**
     * Treats the whole string as the language of a new Locale, sets it as the JVM default and
     * applies it to the context's resources. A culture for a right-to-left language also flips the
     * layout direction.
     */
    public void setLocale(Context context, String languageConfig) {
        Locale locale = new Locale(languageConfig);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        // Working on a copy leaves the resources' configuration unchanged until
        // updateConfiguration applies the new one.
        Configuration config = new Configuration(resources.getConfiguration());

        config.setLayoutDirection(locale);

        config.locale = locale;

        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

}
