/*
 * Runs sign-in for study participants and for portal users who reach the IRB document tools,
 * chaining Cognito authentication, backend sign-in calls and study asset downloads. Portal path:
 * checkUsername, portalSignInHandler, forgotUsername, then handleIrbSignInResponse, which stores a
 * token and then either lists studies or checks the role; an adminSignIn error falls back to the
 * participant path. Participant path: validateCredentials, signInWithCredentials,
 * participantSignInHandler, then sendPasswordReset, whose response reaches onSignInSucceeded and,
 * after any asset download, proceedToMainApp. These async steps share instance fields, the static
 * participantSignInFailed and SignInStepLayout.isLegacyLogin. setView must come before any call
 * that uses the view.
 */
package com.thread.TURBO.login;

import applogger.AppLogger;
import applogger.LogTags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.IRBScreen.SessionInfoForIRB;
import com.thread.TURBO.IRBScreen.SignInForIRBDocumentActivity;
import com.thread.TURBO.IRBScreen.UserProfile;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.FileDownloadService;
import com.thread.TURBO.bridge.ParticipantStatus;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.AccessToken;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.StudyAssetsFiles;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.LanguageSelectionActivity;
import com.thread.TURBO.ui.SplashActivity;
import com.thread.TURBO.ui.fragment.signin.StudyListFragment;
import com.thread.TURBO.utils.Util;

import app.auth.AuthManager;
import io.reactivex.schedulers.Schedulers;
import app.study3.DisposableHolder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.services.WebSocketManager;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;
import app.study2.StudyManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import retrofit2.Response;

public class SignInPresenterImpl implements com.thread.TURBO.login.SignUpPresenter {
    private final static String logTag = SignUpPresenter.class.getName();
    /**
     * Screen this presenter drives, set through setView. Some branches cast it to SignInStepLayout
     * or SignInForIRBDocumentActivity, so it must be one of those types when those branches run.
     */
    private SignUpView2 view;
    private final Context context;
    /**
     * Set when the IRB document dialog opens and cleared by each of its buttons. While it is true,
     * validateCredentials does not open a second dialog.
     */
    boolean isIrbDialogShown = false;
    /**
     * Passed as the IS_DRAFT_LANGUAGE_AVAILABLE extra to the country and language screen. Only the
     * draft-language button sets it true; the date and screenshot buttons set it false.
     */
    boolean isDraftLanguageAvailable = false;
    /**
     * Sent with getStudyList. handleIrbSignInResponse sets "portal" and handleSignInFailure sets
     * "participant", so it is still null if signIn runs before either of them.
     */
    private String userType;
    /**
     * Token saved from a successful portal sign-in. While it is non-empty, validateCredentials
     * takes the role-check branch instead of signing a participant in.
     */
    private String participantToken;
    /**
     * Set by signIn from the hosting activity's type. It chooses between dialogs and inline
     * errors, and which view cast the later handlers use.
     */
    private boolean isIrbDocumentFlow;
    /**
     * sessionInfo and userName are kept by onSignInSucceeded so that downloadListener can still
     * call proceedToMainApp once the asynchronous asset download ends.
     */
    private SessionInfo sessionInfo;
    private String userName;
    /**
     * Study version that was current before new assets were fetched. onDownloadCompleted deletes
     * that version's folder under filesDir/studyId/.
     */
    public String studyVersionId;
    /**
     * Static flag set to true by handleSignInFailure after adminSignIn errors, and reset by
     * saveParticipantToken. While true, a failed participant sign-in shows showSignInConfirmDialog
     * instead of field errors.
     */
    public static boolean participantSignInFailed;
    /**
     * Cognito callbacks for a participant. getAuthenticationDetails supplies the saved password
     * with extra attributes, and onSuccess moves on to the backend sign-in.
     */
    AuthenticationHandler participantSignInHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {

            // Stores the session first, then keeps the ID token under aws_id_token. The log line
            // checks that the API client now reads a non-empty token from it.
            AuthManager.saveSession(cognitoUserSession);
            String id_token = cognitoUserSession.getIdToken().getJWTToken();

            SharedPreferences.Editor editor = PreferenceCache.getPreferences(true).edit();
            editor.putString("aws_id_token", id_token);
            editor.apply();
            AppLogger.error(logTag, "AWS_ID_TOKEN set: " + !TextUtils.isEmpty(MainApp.storageComponents.getApiClient().getAWSIDToken()));
            // The backend sign-in starts only after Cognito succeeds. It reuses the credentials
            // that handlePortalSignInResponse saved in AuthManager and the current legacy flag.
            sendPasswordReset(AuthManager.getUsername(), AuthManager.getPassword(), SignInStepLayout.isLegacyLogin);
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
            // Extra attributes sent with the credentials. languageId and countryId come from
            // preferences and are null if never chosen; userType "participant" and requestFor
            // "SIGNIN" are fixed.
            final Map<String, String> userAttr = new HashMap<>();
            String languageId = PreferenceCache.getPreferences(true).getString("languageId", null);
            String countryId = PreferenceCache.getPreferences(true).getString("countryId", null);
            userAttr.put("languageId", languageId);
            userAttr.put("countryId", countryId);
            userAttr.put("userType", "participant");
            userAttr.put("requestFor", "SIGNIN");
            userAttr.put("studyId", MainApp.storageComponents.getApiClient().getStudyId());

            authenticationContinuation.setAuthenticationDetails(new AuthenticationDetails(userId, AuthManager.getPassword(), userAttr));

            // continueTask resumes the paused Cognito flow; the result then arrives in onSuccess
            // or onFailure.
            authenticationContinuation.continueTask();
        }

        // Only logs. The continuation is not resumed here, and neither is the one in
        // authenticationChallenge.
        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            AppLogger.debug(logTag, "getMFACode: ");
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation challengeContinuation) {

            AppLogger.debug(logTag, "authenticationChallenge: ");
        }

        @Override
        public void onFailure(Exception e) {
            // First writes an empty aws_id_token, so no token from an earlier session survives a
            // failed attempt. The AuthManager error code then picks the message, which is shown
            // through view.showCountryCode.
            AppLogger.error(LogTags.AUTH, "onFailure: Sign-in failed" + AuthManager.getErrorCode(e));

            SharedPreferences.Editor editor = PreferenceCache.getPreferences(true).edit();
            editor.putString("aws_id_token", "");
            editor.apply();
            AppLogger.error(logTag, "AWS_ID_TOKEN set: " + !TextUtils.isEmpty(MainApp.storageComponents.getApiClient().getAWSIDToken()));


            switch (AuthManager.getErrorCode(e)) {
                case "USER_CREDENTIALS_NOT_FOUND":
                case "NOT_AUTHORIZED":
                    view.hideLoading();
                    String toastMsg = Sydalio.getString(context.getResources(), R.string.label_wrong_credentials);
                    view.showCountryCode(toastMsg);
                    break;
                case "USERNAME_NOT_FOUND":
                    if (MainApp.storageComponents.getApiClient().isLegacyAuthEnable()) {
                        if (isValidEmailAddress(AuthManager.getUsername())) {
                            SignInStepLayout.isLegacyLogin = true;
                            sendPasswordReset(AuthManager.getUsername(), AuthManager.getPassword(), SignInStepLayout.isLegacyLogin);
                        } else {
                            view.hideLoading();
                            toastMsg = Sydalio.getString(context.getResources(), R.string.label_username_not_found);
                            view.showCountryCode(toastMsg);
                        }
                    } else {
                        view.hideLoading();
                        toastMsg = Sydalio.getString(context.getResources(), R.string.label_username_not_found);
                        view.showCountryCode(toastMsg);
                    }
                    break;
                case "NOT_REGISTERED":
                    view.hideLoading();
                    toastMsg = Sydalio.getString(context.getResources(), R.string.label_account_not_registered);
                    view.showCountryCode(toastMsg);
                    break;
                case "EMAIL_NOT_VERIFIED":
                    view.hideLoading();
                    toastMsg = Sydalio.getString(context.getResources(), R.string.email_not_verified);
                    view.showCountryCode(toastMsg);
                    break;
                case "PARTICIPANT_ACCOUNT_DEACTIVE":
                    view.hideLoading();
                    toastMsg = Sydalio.getString(context.getResources(), R.string.label_account_deactivated);
                    view.showCountryCode(toastMsg);
                    break;
                case "EMAIL_NOT_FOUND":
                    view.hideLoading();
                    toastMsg = Sydalio.getString(context.getResources(), R.string.label_user_email_not_found);
                    view.showCountryCode(toastMsg);
                    break;
            }


        }

    };

    /**
     * Portal counterpart of participantSignInHandler. It saves the session with saveIrbSession,
     * keeps the token under aws_id_token_ibr, authenticates with the portal password and userType
     * "portal", and on success calls forgotUsername.
     */
    AuthenticationHandler portalSignInHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {

            AuthManager.saveIrbSession(cognitoUserSession);
            String id_token = cognitoUserSession.getIdToken().getJWTToken();

            SharedPreferences.Editor editor = PreferenceCache.getPreferences(true).edit();
            editor.putString("aws_id_token_ibr", id_token);
            editor.apply();
            AppLogger.error(logTag, "AWS_ID_TOKEN_IRB set: " + !TextUtils.isEmpty(MainApp.storageComponents.getApiClient().getAWSIDTokenIRB()));
            // forgotUsername performs the admin sign-in, using the portal credentials that
            // checkUsername saved.
            forgotUsername(AuthManager.getPortalUsername(), AuthManager.getPortalPassword());
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
            final Map<String, String> userAttr = new HashMap<>();
            String languageId = PreferenceCache.getPreferences(true).getString("languageId", null);
            String countryId = PreferenceCache.getPreferences(true).getString("countryId", null);
            userAttr.put("languageId", languageId);
            userAttr.put("countryId", countryId);
            userAttr.put("userType", "portal");
            userAttr.put("requestFor", "SIGNIN");
            userAttr.put("studyId", MainApp.storageComponents.getApiClient().getStudyId());

            authenticationContinuation.setAuthenticationDetails(new AuthenticationDetails(userId, AuthManager.getPortalPassword(), userAttr));

            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            AppLogger.debug(logTag, "getMFACode: ");
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation challengeContinuation) {

            AppLogger.debug(logTag, "authenticationChallenge: ");
        }

        @Override
        public void onFailure(Exception e) {
            AppLogger.error(LogTags.AUTH, "onFailure: Sign-in failed" + AuthManager.getErrorCode(e));

            SharedPreferences.Editor editor = PreferenceCache.getPreferences(true).edit();
            editor.putString("aws_id_token_ibr", "");
            editor.apply();
            AppLogger.error(logTag, "AWS_ID_TOKEN_IRB set: " + !TextUtils.isEmpty(MainApp.storageComponents.getApiClient().getAWSIDTokenIRB()));


            // Same mapping as the participant handler, except that USERNAME_NOT_FOUND has no
            // legacy retry and EMAIL_NOT_FOUND changes nothing in the view.
            switch (AuthManager.getErrorCode(e)) {
                case "USER_CREDENTIALS_NOT_FOUND":
                case "NOT_AUTHORIZED":
                    view.hideLoading();
                    String toastMsg = Sydalio.getString(context.getResources(), R.string.label_wrong_credentials);
                    view.showCountryCode(toastMsg);
                    break;
                case "USERNAME_NOT_FOUND":
                    view.hideLoading();
                    toastMsg = Sydalio.getString(context.getResources(), R.string.label_username_not_found);
                    view.showCountryCode(toastMsg);
                    break;
                case "NOT_REGISTERED":
                    view.hideLoading();
                    toastMsg = Sydalio.getString(context.getResources(), R.string.label_account_not_registered);
                    view.showCountryCode(toastMsg);
                    break;
                case "EMAIL_NOT_VERIFIED":
                    view.hideLoading();
                    toastMsg = Sydalio.getString(context.getResources(), R.string.email_not_verified);
                    view.showCountryCode(toastMsg);
                    break;
                case "PARTICIPANT_ACCOUNT_DEACTIVE":
                    view.hideLoading();
                    toastMsg = Sydalio.getString(context.getResources(), R.string.label_account_deactivated);
                    view.showCountryCode(toastMsg);
                    break;
                case "EMAIL_NOT_FOUND":
                    break;
            }


        }

    };

    /**
     * Receives events from the study asset download that downloadStudyAssets starts. Only
     * completion continues the sign-in.
     */
    FileDownloadService.DownloadCallback downloadListener = new FileDownloadService.DownloadCallback() {

        @Override
        public void onDownloadFailed() {
            // On failure only the progress dialog is hidden, and proceedToMainApp is not reached.
            Util.hideProgressDialog();
            AppLogger.debug(logTag, "onDownloadFailed");
        }

        @Override
        public void onDownloadStarted() {
            AppLogger.debug(logTag, "onDownloadStarted");
        }

        @Override
        public void onDownloadProgress(int progress) {
            AppLogger.debug(logTag, progress + " % onDownloadProgress");
        }

        @Override
        public void onDownloadCompleted() {
            AppLogger.debug(logTag, "onDownloadCompleted");
            // Completion order: clear the data dir, delete the previous version's folder, publish
            // the new version, mark the configuration downloaded, rebuild components, then enter
            // the app using the session kept by onSignInSucceeded.
            Util.deleteDataDir(context);

            // Removes filesDir/studyId/previousVersion. The step is skipped when no previous
            // version was recorded or when it equals the one fixed id tested here.
            if (getStudyVersionId() != null && !getStudyVersionId().equals("b1b0b248-aa3b-4064-8f5f-0106d932be1b")) {
                Util.deleteExitsFileDir(new File(context.getFilesDir().getAbsolutePath() + "/" + MainApp.storageComponents.getApiClient().getStudyId() + "/" + getStudyVersionId()));
            }
            // Reads the version that downloadStudyAssets committed before the download started.
            ResourcePathManager.studyVersion = PreferenceCache.getPreferences(true).getString("studyVersion", "");
            PreferenceCache.getPreferences(true).edit().putBoolean("configurationDownloaded", true).apply();

            MainApp app = (MainApp) context.getApplicationContext();
            // initComponents has to run before proceedToMainApp, because initializeServices there
            // takes the session store from the components built here.
            app.initComponents();
            proceedToMainApp(sessionInfo, userName);
            Util.setLocalizationDateTime(context);

        }

    };


    public SignInPresenterImpl(Context context) {
        this.context = context;
    }


    /**
     * Forwards to signInWithCredentials, which starts the participant Cognito path with the
     * language check.
     */
    @Override
    public void registerAccount(String emailId, String phone, boolean isLegacy) {
        signInWithCredentials(emailId, phone, isLegacy);
    }

    @Override
    public void clearForm() {
        if (view != null) {
            view.hideKeyboard();
        }
    }

    @Override
    public void setView(SignUpView2 view) {
        this.view = view;
    }

    @Override
    public void validateCredentials(String username, String phone) {
        // The branch depends on whether a portal sign-in already stored participantToken. With a
        // token, the user is a portal user checked by role; without one, the participant sign-in
        // starts.
        if (!TextUtils.isEmpty(participantToken)) {

            final Gson gson = new Gson();
            // The token is decoded with Util.decoded and parsed as a UserProfile JSON. Its id is
            // stored under participant_system_id_for_screenshot.
            UserProfile accessToken = gson.fromJson(Util.decoded(participantToken), UserProfile.class);
            PreferenceCache.getPreferences(true).edit().putString("participant_system_id_for_screenshot", accessToken.getId()).apply();

            // The four role names are compared case-insensitively, so "pi" is accepted like "Pi".
            // Any other role gets an error dialog whose OK button opens onboarding.
            if (accessToken.getUserRole().equalsIgnoreCase("SystemAdmin") || accessToken.getUserRole().equalsIgnoreCase("StudyAdmin")
                    || accessToken.getUserRole().equalsIgnoreCase("Pi") || accessToken.getUserRole().equalsIgnoreCase("Translations")) {
                if (!isIrbDialogShown) {
                    showIrbDocumentDialog(accessToken.getUserRole());
                }
            } else {
                showErrorDialog(ResourceUtils.getFormattedString(R.string.invalid_for_IRB_document_creation));
            }

        } else {
            // With Cognito enabled, the participant goes through Cognito first. Otherwise the
            // backend sign-in is called directly in legacy mode.
            if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                SignInStepLayout.isLegacyLogin = false;
                registerAccount(username, phone, false);
            } else {
                SignInStepLayout.isLegacyLogin = true;
                sendPasswordReset(username, phone, SignInStepLayout.isLegacyLogin);
            }
        }
    }

    @Override
    public void checkUsername(final String username, final String phone) {
        // Saves only the non-null portal credentials. portalSignInHandler reads them back from
        // AuthManager during authentication.
        view.showProgress();
        if (username != null) {
            AuthManager.savePortalUsername(username);
        }
        if (phone != null) {
            AuthManager.savePortalPassword(phone);
        }
        AuthManager.getUserPool().getUser(username).getSessionInBackground(portalSignInHandler);


    }

    /**
     * Requests the asset description for a study version. handleAssetFilesResponse reads a signed
     * URL from it and starts the archive download.
     */
    public void fetchStudyAssets(String studyVersion) {
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().getEnrollmentToken(MainApp.storageComponents.getApiClient().getStudyId(), studyVersion)
                .compose(ObservableUtils.applyDefault())
                .subscribe(responseBody -> {
                    handleAssetFilesResponse(studyVersion, responseBody);
                }, this::logStudyVersionError));
    }

    public String getStudyVersionId() {
        return this.studyVersionId;
    }


    @Override
    public void sendPasswordReset(final String username, String phone, boolean isLegacy) {
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", null);
        String countryId = PreferenceCache.getPreferences(true).getString("countryId", null);

        if (!Util.isNetworkAvailable(context)) {
            view.showEmailError(Sydalio.getString(context.getResources(), R.string.no_internet));
            return;
        }

        view.showProgress();
        final AppCompatActivity activity = (AppCompatActivity) context;

        // The request runs on the io scheduler and the result is observed on the main thread,
        // because every handler updates the view.
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().signIn(username, phone, languageId, countryId, isLegacy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sessionInfoResponse -> {
                    handleSignInResponse(activity, username, phone, sessionInfoResponse);
                }, throwable -> {
                    handleSignInError(throwable);
                }));

    }


    @Override

    public void signIn(final String username, final String phone) {
        // Unlike the other requests, which default to null, a missing countryId is sent here as an
        // empty string.
        String countryId = PreferenceCache.getPreferences(true).getString("countryId", "");

        AppCompatActivity activity = (AppCompatActivity) context;
        if (activity instanceof SignInForIRBDocumentActivity) {
            isIrbDocumentFlow = true;

            PreferenceCache.put(PrefKeys.isIrbLoginInstanceApp, true);
        } else {
            isIrbDocumentFlow = false;
        }

        view.showProgress();

        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().getStudyList(username, countryId, userType)
                .compose(ObservableUtils.applyDefault())
                .subscribe(sessionInfoResponse -> {
                    handleStudyListResponse(activity, username, phone, sessionInfoResponse);
                }, throwable -> {
                    handleStudyListError(throwable);
                }));


    }

    @Override
    public boolean isValidEmailAddress(String emailAddress) {
        String regex = "^[\\w!#$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$";
        return !TextUtils.isEmpty(emailAddress) && emailAddress.matches(regex);
    }

    @Override
    public boolean isNotBlank(String str) {
        return !TextUtils.isEmpty(str);
    }

    @Override
    public boolean isValidPhone(String phone) {
        // Only the length is checked: "1234567" (7 characters) fails and "12345678" passes.
        return !TextUtils.isEmpty(phone) && phone.length() >= 8;
    }

    @Override
    public void cancelSignUp() {
        if (view != null) {
            view.showLoading();
        }
    }

    /**
     * Final step after the session is saved. It stores the study version under a key equal to the
     * participant id, then shows the language list.
     */
    public void finishSignIn() {
        MainApp.appComponents.getResourceManager().saveStringPref(MainApp.storageComponents.getApiClient().getParticipantId(), MainApp.storageComponents.getApiClient().getStudyVersion());
        view.hideLoading();
        view.showLanguageList();
    }


    @Override
    public void loadCountries() {
        if (view != null) {
            view.showEmptyState();
        }
    }


    /**
     * Keeps the session and user name in fields before anything asynchronous, because the download
     * path calls proceedToMainApp from downloadListener later.
     */
    public void onSignInSucceeded(SessionInfo sessionInfo, String userName) {
        this.sessionInfo = sessionInfo;
        this.userName = userName;
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            sessionInfo.setUserName(userName);
        }
        // commit writes synchronously, so the flag is stored before the version check below.
        PreferenceCache.getPreferences(true).edit().putBoolean("restoreCompileStudyVersion", false).commit();
        // When the language was changed, the session is not saved here. proceedToMainApp clears
        // all data on that path anyway.
        if (!view.isLanguageChanged()) {
            MainApp.appComponents.getAccountStore().saveSessionInfo(sessionInfo);
        }

        // Compares the configured version with the session's. For example, stored "v1" and session
        // "v1" enter the app at once; stored "v1" and session "v2" record "v1" for deletion and
        // download "v2" first.
        String currentConfig = MainApp.storageComponents.getApiClient().getStudyVersion();
        if (currentConfig.equals(this.sessionInfo.getStudyVersionId())) {
            proceedToMainApp(sessionInfo, userName);
        } else {
            setStudyVersionId(currentConfig);
            fetchStudyAssets(this.sessionInfo.getStudyVersionId());
        }
        // Runs on both branches, so in the download branch the socket is closed before the assets
        // arrive.
        WebSocketManager.INSTANCE.disconnectSocket("onSignInSuccess");
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    /**
     * The dialog is not cancelable, so its OK button, which opens onboarding, is the only way out.
     */
    public void showErrorDialog(String message) {

        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Sydalio.setMessage(builder, message);

            Sydalio.setPositiveButton(builder, Sydalio.getString(context.getResources(), R.string.label_ok), this::onOkClicked);

            AlertDialog alert = builder.setCancelable(false).create();
            alert.show();
        }
    }

    private void openOnboarding() {
        Intent intent = new Intent(context, OnboardingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Entry into the app after sign-in. A withdrawn participant only sees the deactivated message.
     */
    public void proceedToMainApp(SessionInfo sessionInfo, String userName) {
        AppLogger.info(LogTags.SIGN_IN, "Participant signed in successfully");
        if (isParticipantWithdrawn(sessionInfo)) {
            view.showEmailError(ResourceUtils.getFormattedString(R.string.label_account_deactivated));
        } else {
            // A language change wipes the stored app data and the multiConsent preference before
            // the session is saved again.
            if (view.isLanguageChanged()) {
                MainApp.appComponents.clearAllData();
                PreferenceCache.remove(PrefKeys.multiConsent);
            }
            // The provider takes the session store of the components just built before it saves
            // the session into it. The callback only finishes the sign-in UI.
            MainApp.storageComponents.getApiClient().initializeServices();
            MainApp.storageComponents.getApiClient().completeSignIn(
                    context, sessionInfo, userName, b -> {
                        onSessionSaved(b);
                    });
        }
    }

    /**
     * Asks the backend whether the account's country and language fit the stored choices. Only a
     * successful check moves on to Cognito.
     */
    public void signInWithCredentials(String email, String phone, boolean isLegacyLogin) {
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", null);
        String countryId = PreferenceCache.getPreferences(true).getString("countryId", null);

        if (!Util.isNetworkAvailable(context)) {
            view.showEmailError(Sydalio.getString(context.getResources(), R.string.no_internet));
            return;
        }
        view.showProgress();

        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().checkLanguage(email, countryId, languageId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    handlePortalSignInResponse(isLegacyLogin, email, phone, responseBody);
                }, throwable -> {
                    handleCountryLanguageCheckError(throwable);
                }));

    }

    @Override
    public void forgotUsername(final String username, String phone) {
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", null);
        String countryId = PreferenceCache.getPreferences(true).getString("countryId", null);


        if (!Util.isNetworkAvailable(context)) {
            view.showEmailError(Sydalio.getString(context.getResources(), R.string.no_internet));
            return;
        }
        view.showProgress();



        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().adminSignIn(username, phone, languageId, countryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(irbSignInInfoResponse -> {
                    handleIrbSignInResponse(username, phone, irbSignInInfoResponse);
                }, throwable -> {
                    handleSignInFailure(username, phone, throwable);
                }));


    }

    @Override
    public void verifyPhone(final String username, String phone, boolean isLegacy) {
        if (!Util.isNetworkAvailable(context)) {
            view.showEmailError(Sydalio.getString(context.getResources(), R.string.no_internet));
            return;
        }

        view.showProgress();

        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().signInByLanguage(username, phone, isLegacy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sessionInfoResponse -> {
                    handleIrbCheckResponse(username, sessionInfoResponse);
                }, throwable -> {
                    handleIrbCheckError(throwable);
                }));



    }


    private void fetchLanguageCountryData(DataResponse dataResponse) {
        // Both static lists are replaced with empty ones before the fetch, so
        // handleLanguageCountryResponse fills them from scratch; until it does, they are empty
        // rather than null.
        SplashActivity.languageBeans = new ArrayList<>();
        SplashActivity.activeCountryBeans = new ArrayList<>();
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().fetchConfigBody(MainApp.storageComponents.getApiClient().getStudyId(), MainApp.storageComponents.getApiClient().getStudyVersion())
                .compose(ObservableUtils.applyDefault())
                .subscribe(responseBody -> {
                    handleLanguageCountryResponse(dataResponse, responseBody);
                }, throwable -> {
                    logFetchError(throwable);
                }));


    }


    /**
     * Opens country and language selection for the IRB options. Before starting, it writes fixed
     * values under the int key "0" and under the two IRB preference keys.
     */
    private void openCountryAndLanguageSelection() {
        Intent intent = new Intent(context, CountryAndLanguageSelectionActivity.class);
        intent.putExtra("IS_DRAFT_LANGUAGE_AVAILABLE", isDraftLanguageAvailable);
        PreferenceCache.getPreferences(true).edit().putInt(String.valueOf(0), 0).apply();
        PreferenceCache.getPreferences(true).edit().putString("SERVERLESS_BASE_URL_FOR_IRB", "https://irb-api.example").apply();
        PreferenceCache.getPreferences(true).edit().putString("STUDY_ID_FOR_IRB", "3f0aa4dd-6c94-4054-91fb-4103928f0709").apply();
        context.startActivity(intent);


    }

    /**
     * Scans the whole list and keeps the last bean whose id matches. It returns null when none
     * matches or when the list was never loaded.
     */
    private LanguageCountryModel.LanguagesBean findLanguageById(String languageId) {
        LanguageCountryModel.LanguagesBean selectedLanguage = null;
        if (SplashActivity.languageBeans != null) {
            for (LanguageCountryModel.LanguagesBean languagesBean : SplashActivity.languageBeans) {
                if (languagesBean.languageId.equals(languageId)) {
                    selectedLanguage = languagesBean;
                }
            }
        }
        return selectedLanguage;
    }


    /**
     * Compares case-insensitively with the WITHDRAWSTUDY name. A missing status counts as not
     * withdrawn.
     */
    private boolean isParticipantWithdrawn(SessionInfo sessionInfo) {
        String status = getAccessTokenStatus(sessionInfo);
        return ParticipantStatus.WITHDRAWSTUDY.name().equalsIgnoreCase(status);
    }

    /**
     * The access token is decoded with Util.decoded and parsed as an AccessToken JSON. It returns
     * null when there is no session or the token is empty.
     */
    private String getAccessTokenStatus(SessionInfo sessionInfo) {
        String status = null;
        if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getAccessToken())) {
            final Gson gson = new Gson();
            AccessToken accessToken = gson.fromJson(Util.decoded(sessionInfo.getAccessToken()), AccessToken.class);
            status = accessToken.getStatus();
        }
        return status;
    }

    /**
     * Clears participantSignInFailed. The token is read from getTokenDto when Cognito is enabled
     * and from getResult otherwise, then kept in the field and in preferences.
     */
    private void saveParticipantToken(SessionInfoForIRB body) {
        SignInPresenterImpl.participantSignInFailed = false;

        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            participantToken = body.getTokenDto().getToken();
        } else {
            participantToken = body.getResult().getToken();
        }

        PreferenceCache.getPreferences(true).edit()
                .putString("participant_token", participantToken)
                .apply();
    }

    /**
     * Parses the config body, then appends its countries and languages to the static lists. If the
     * language named in the error response is among them, that language and the server message are
     * passed to the view.
     */
    private void handleLanguageCountryResponse(DataResponse dataResponse, ResponseBody responseBody) throws Exception {
        final Gson gson = new Gson();
        LanguageCountryModel countryModel = null;
        try {
            countryModel = gson.fromJson(responseBody.string(), LanguageCountryModel.class);
            if (countryModel != null) {
                if (countryModel.countries.size() > 0) {
                    SplashActivity.activeCountryBeans.addAll(countryModel.countries);
                }
                if (countryModel.languages.size() > 0) {
                    // With exactly one language, that language becomes the stored languageId and
                    // languageCulture, without the user choosing.
                    if (countryModel.languages.size() == 1) {
                        PreferenceCache.getPreferences(true).edit().putString("languageId", countryModel.languages.get(0).languageId).apply();
                        PreferenceCache.getPreferences(true).edit().putString("languageCulture", countryModel.languages.get(0).languageCulture).apply();
                    }
                    SplashActivity.languageBeans.addAll(countryModel.languages);
                    LanguageCountryModel.LanguagesBean selectedLanguage = null;
                    for (LanguageCountryModel.LanguagesBean bean : SplashActivity.languageBeans) {
                        if (bean.languageId.equals(dataResponse.getLanguage()))
                            selectedLanguage = bean;
                    }

                    if (selectedLanguage != null) {
                        // This pattern repeats through the file. Once the language is confirmed,
                        // the server message is passed to the localized lookup as both key and
                        // fallback; before that, it is looked up in
                        // LanguageSelectionActivity.languageMap, which gives null for unknown
                        // keys.
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            view.setLanguage(Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage()), selectedLanguage);
                        } else {
                            view.setLanguage(LanguageSelectionActivity.languageMap.get(dataResponse.getMessage()), selectedLanguage);

                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void logFetchError(Throwable throwable) throws Exception {
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    /**
     * Handles the study list. More than one study opens a picker. One study that has a version id
     * goes on to validateCredentials. An empty list, a study without a version id, or an
     * unsuccessful response shows the legacy-study message.
     */
    private void handleStudyListResponse(AppCompatActivity activity, String username, String phone, StudyListBody sessionInfoResponse) throws Exception {
        if (sessionInfoResponse.getSuccess()) {

            List<StudyListBody.Study> studyList = sessionInfoResponse.getStudies();


            if (studyList != null && !studyList.isEmpty()) {

                // The picker fragment gets the view cast for the current flow, so the view must
                // match isIrbDocumentFlow here.
                if (studyList.size() > 1) {
                    view.hideLoading();
                    StudyListFragment signInMultiStudyFragment;
                    if (isIrbDocumentFlow) {
                        signInMultiStudyFragment = StudyListFragment.newInstanceForIrb(
                                (ArrayList) studyList, (SignInForIRBDocumentActivity) view);
                    } else {
                        signInMultiStudyFragment = StudyListFragment.newInstance(
                                (ArrayList) studyList, (SignInStepLayout) view);
                    }
                    signInMultiStudyFragment.show(activity.getSupportFragmentManager(), signInMultiStudyFragment.getTag());
                } else if (studyList.get(0).getStudyVersionId() != null && !studyList.get(0).getStudyVersionId().isEmpty()) {
                    StudyManager.getInstance().setStudyIdField(studyList.get(0).getStudyId());
                    if (!isIrbDocumentFlow) {
                        SignInStepLayout.isLegacyLogin = true;
                    }
                    validateCredentials(username, phone);

                } else {
                    if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
                        view.showEmailError(Sydalio.getString("USER_CREDENTIALS_NOT_FOUND", ResourceUtils.getFormattedString(R.string.label_legacy_study_msg)));
                    } else {
                        view.showEmailError(ResourceUtils.getFormattedString(R.string.label_legacy_study_msg));
                    }


                }


            } else {
                // In the IRB document flow errors appear in a dialog, which on OK opens
                // onboarding. Otherwise they appear as an inline email error.
                view.hideLoading();
                if (isIrbDocumentFlow) {
                    if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
                        showErrorDialog(Sydalio.getString("USER_CREDENTIALS_NOT_FOUND", ResourceUtils.getFormattedString(R.string.label_legacy_study_msg)));
                    } else {
                        showErrorDialog(ResourceUtils.getFormattedString(R.string.label_legacy_study_msg));
                    }

                } else {
                    if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
                        view.showEmailError(Sydalio.getString("USER_CREDENTIALS_NOT_FOUND", ResourceUtils.getFormattedString(R.string.label_legacy_study_msg)));
                    } else {
                        view.showEmailError(ResourceUtils.getFormattedString(R.string.label_legacy_study_msg));
                    }
                }

            }

        } else {
            view.hideLoading();
            if (isIrbDocumentFlow) {
                if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
                    showErrorDialog(Sydalio.getString("USER_CREDENTIALS_NOT_FOUND", ResourceUtils.getFormattedString(R.string.label_legacy_study_msg)));
                } else {
                    showErrorDialog(ResourceUtils.getFormattedString(R.string.label_legacy_study_msg));
                }
            } else {
                if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
                    view.showEmailError(Sydalio.getString("USER_CREDENTIALS_NOT_FOUND", ResourceUtils.getFormattedString(R.string.label_legacy_study_msg)));
                } else {
                    view.showEmailError(ResourceUtils.getFormattedString(R.string.label_legacy_study_msg));
                }
            }


        }
    }

    private void handleStudyListError(Throwable throwable) throws Exception {
        view.hideLoading();
        AppLogger.errorFormat(LogTags.SIGN_IN, "SignIn Error: %s ", throwable);

    }


    /**
     * Does nothing when the archive body is null. Otherwise it streams the archive to
     * dataDir/asset_download, unzips it, and lets downloadListener finish.
     */
    private void downloadStudyAssets(String studyVersion, StudyAssetsFiles studyAssetsFiles, ResponseBody archiveBody) throws Exception {
        if (archiveBody != null) {
            // commit, not apply: onDownloadCompleted reads this value back, so it must be stored
            // before the download starts.
            PreferenceCache.getPreferences(true).edit().putString("studyVersion", studyVersion).commit();

            String dataDirPath = Util.getDataDir(context).getAbsolutePath();
            File archiveFile = new File(dataDirPath, "asset_download");

            String studyId = MainApp.storageComponents.getApiClient().getStudyId();
            // the version being downloaded, the one onDownloadCompleted makes current
            String configurationId = studyVersion;
            String zipFileUri = archiveFile.getAbsolutePath();

            // Unzip target. For study "s1" and version "v2" it is dataDir/s1/v2/.
            String studyPath = Util.getDataDir(context, studyId + "/" + configurationId + "/").getAbsolutePath();

            FileDownloadService.DownloadRequest downloadRequest = new FileDownloadService.DownloadRequest(studyAssetsFiles.getSignedURL(),
                    zipFileUri);
            // The zip is extracted to studyPath and then deleted, so only the unpacked files
            // remain.
            downloadRequest.setUnzip(true);
            downloadRequest.setDeleteAfterUnzip(true);
            downloadRequest.setUnzipPath(studyPath);
            FileDownloadService.FileDownloader.create(downloadRequest, downloadListener, archiveBody).start(context);

        }
    }

    /**
     * Drops the error it is given.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    /**
     * Parses the asset description. A missing or empty signed URL starts nothing, and parse or
     * read errors are only printed.
     */
    private void handleAssetFilesResponse(String studyVersion, ResponseBody responseBody) throws Exception {
        {
            final Gson gson = new Gson();
            StudyAssetsFiles studyAssetsFiles;
            try {
                studyAssetsFiles = gson.fromJson(responseBody.string(), StudyAssetsFiles.class);

                if (studyAssetsFiles.getSignedURL() != null && !studyAssetsFiles.getSignedURL().isEmpty()) {
                    // The signed URL is fetched as a raw body, which downloadStudyAssets then
                    // saves. A failure hides the loading view and logs the error.
                    MainApp.storageComponents.getApiClient().getUserByToken(studyAssetsFiles.getSignedURL())
                            .compose(ObservableUtils.applyDefault())
                            .subscribe(archiveBody -> {
                                downloadStudyAssets(studyVersion, studyAssetsFiles, archiveBody);
                            }, throwable -> {
                                view.hideLoading();
                                logStudyVersionError(throwable);
                            });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void logStudyVersionError(Throwable throwable) throws Exception {
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    /**
     * Yes in the confirm dialog retries the sign-in through verifyPhone with the same credentials
     * and legacy flag.
     */
    private void onIrbConfirmYes(String username, String phone, boolean isLegacyLogin, DialogInterface dialog, int which) {
        verifyPhone(username, phone, isLegacyLogin);

    }

    /**
     * Cancel hides the loading view and closes the dialog; no further request is made.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        view.hideLoading();
        dialog.dismiss();
    }

    private void onSessionSaved(Boolean aBoolean) {
        finishSignIn();
    }

    /**
     * Draft-language option: time travel is off, the screenshot marker is "no", and the selection
     * screen receives the draft-language flag as true.
     */
    private void onDraftLanguageClicked(Dialog dialog, View v) {
        dialog.dismiss();
        isIrbDialogShown = false;
        isDraftLanguageAvailable = true;
        PreferenceCache.put(PrefKeys.uatTimeTravelActive, false);
        PreferenceCache.getPreferences(true).edit().putString("CAME_FROM_SCREENSHOT_FEATURE", "no").apply();
        openCountryAndLanguageSelection();
    }

    /**
     * OK in the error dialog leads to onboarding.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        openOnboarding();
    }

    /**
     * Backend sign-in result. Instance apps receive the session as the view's data model and
     * download the study configuration. Other apps stamp it with the legacy flag and user name and
     * go to onSignInSucceeded.
     */
    private void handleSignInResponse(AppCompatActivity activity, String username, String phone, Response<SessionInfo> sessionInfoResponse) throws Exception {
        if (sessionInfoResponse.isSuccessful() && sessionInfoResponse.body() != null) {
            PinCodeActivity.isDisableQuestion = false;

            if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                // Both the flag and the activity type must point to the IRB activity before the
                // view is cast to it.
                if (isIrbDocumentFlow && activity instanceof SignInForIRBDocumentActivity) {
                    ((SignInForIRBDocumentActivity) view).setDataModel(sessionInfoResponse.body());
                    StudyManager.getInstance().downloadStudyConfiguration(context, (StepLayout) view);
                } else {
                    ((SignInStepLayout) view).setDataModel(sessionInfoResponse.body());
                    StudyManager.getInstance().downloadStudyConfiguration(context, (SignInStepLayout) view);
                }
                StudyManager.getInstance().setStudyVersionField(sessionInfoResponse.body().getStudyVersionId());
            } else {
                SessionInfo tempSessionInfo = sessionInfoResponse.body();
                tempSessionInfo.setLagacyUser(SignInStepLayout.isLegacyLogin);
                tempSessionInfo.setUserName(username);
                onSignInSucceeded(tempSessionInfo, username);
            }
        } else if (participantSignInFailed) {
            showSignInConfirmDialog(sessionInfoResponse, username, phone, SignInStepLayout.isLegacyLogin);
        } else {
            handleParticipantSignInFailure(sessionInfoResponse);
        }
    }

    private void handleSignInError(Throwable throwable) throws Exception {
        view.hideLoading();
        AppLogger.errorFormat(LogTags.SIGN_IN, "SignIn Error: %s ", throwable);
    }

    private void handleIrbSignInResponse(String username, String phone, SessionInfoForIRB sessionInfoForIRB) throws Exception {
        // A response counts as success when it carries either a result or a token DTO, matching
        // the two sources saveParticipantToken reads from.
        if (sessionInfoForIRB != null && (sessionInfoForIRB.getResult() != null || sessionInfoForIRB.getTokenDto() != null)) {
            view.hideLoading();
            userType = "portal";
            saveParticipantToken(sessionInfoForIRB);

            // Instance apps first list studies through signIn. Other apps go directly to the role
            // check in validateCredentials.
            if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                signIn(username, phone);
            } else {
                validateCredentials(username, phone);
            }


        } else {
            showErrorDialog(ResourceUtils.getFormattedString(R.string.wrong_credentials1));
        }
    }

    /**
     * An admin sign-in error is taken to mean the user is a participant. The sign-in is retried in
     * order: study list for instance apps, then the Cognito path, then the direct legacy sign-in.
     */
    private void handleSignInFailure(String username, String phone, Throwable throwable) throws Exception {// handle irb login fail.
        participantSignInFailed = true;
        userType = "participant";
        PreferenceCache.put(PrefKeys.uatTimeTravelActive, false);
        if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
            signIn(username, phone);
        } else if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            SignInStepLayout.isLegacyLogin = false;
            registerAccount(username, phone, SignInStepLayout.isLegacyLogin);
        } else {
            SignInStepLayout.isLegacyLogin = true;
            sendPasswordReset(username, phone, SignInStepLayout.isLegacyLogin);
        }
        AppLogger.errorFormat(LogTags.SIGN_IN, "SignIn Error: %s ", throwable);
    }

    /**
     * Result of the retry from the confirm dialog. Success follows the same split as
     * handleSignInResponse, and an error body is shown through showCountryCode.
     */
    private void handleIrbCheckResponse(String username, Response<SessionInfo> sessionInfoResponse) throws Exception {
        if (sessionInfoResponse.isSuccessful() && sessionInfoResponse.body() != null) {


            if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                if (isIrbDocumentFlow) {
                    ((SignInForIRBDocumentActivity) view).setDataModel(sessionInfoResponse.body());

                    // In the IRB document flow, the configuration download receives no step
                    // layout.
                    StudyManager.getInstance().downloadStudyConfiguration(context, null);
                } else {
                    ((SignInStepLayout) view).setDataModel(sessionInfoResponse.body());

                    StudyManager.getInstance().downloadStudyConfiguration(context, (SignInStepLayout) view);
                }
                StudyManager.getInstance().setStudyVersionField(sessionInfoResponse.body().getStudyVersionId());
            } else {
                onSignInSucceeded(sessionInfoResponse.body(), username);
            }
        } else {
            DataResponse dataResponse = null;
            view.hideLoading();
            final Gson gson = new Gson();

            // errorBody and the parsed message are used without null checks here.
            dataResponse = gson.fromJson(sessionInfoResponse.errorBody().string(), DataResponse.class);

            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                view.showCountryCode(Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage()));
            } else {
                view.showCountryCode(LanguageSelectionActivity.languageMap.get(dataResponse.getMessage()));

            }

        }
    }

    private void handleIrbCheckError(Throwable throwable) throws Exception {
        view.hideLoading();
        AppLogger.errorFormat(LogTags.SIGN_IN, "SignIn Error: %s ", throwable);
    }

    /**
     * Result of the country and language check. A body with HTTP 200 continues into Cognito.
     * Without a body, the status code picks the reaction: 419 changes language, 429 shows a
     * message on the phone field, and anything else shows username not found.
     */
    private void handlePortalSignInResponse(boolean isLegacyLogin, String email, String phone, Response<DataResponse> sessionInfoResponse) throws Exception {


        if (sessionInfoResponse.body() != null) {
            if (sessionInfoResponse.code() == HttpURLConnection.HTTP_OK) {

                // The username and password are saved before Cognito starts, because
                // participantSignInHandler and its onSuccess read them back from AuthManager.
                SignInStepLayout.isLegacyLogin = isLegacyLogin;
                if (email != null) {
                    AuthManager.saveUsername(email);
                }
                if (phone != null) {
                    AuthManager.savePassword(phone);
                }
                AuthManager.getUserPool().getUser(email).getSessionInBackground(participantSignInHandler);
            }
        } else {
            view.hideLoading();
            int httpStatusCode = sessionInfoResponse.code();

            DataResponse dataResponse = null;
            final Gson gson = new Gson();

            dataResponse = gson.fromJson(sessionInfoResponse.errorBody().string(), DataResponse.class);

            switch (httpStatusCode) {
                // 419 names the language to switch to. If the languages are not loaded yet, they
                // are fetched first, and handleLanguageCountryResponse then applies the switch.
                case 419:
                    //change language
                    if (SplashActivity.languageBeans != null) {
                        LanguageCountryModel.LanguagesBean selectedLanguage = null;
                        selectedLanguage = findLanguageById(dataResponse.getLanguage());
                        if (selectedLanguage != null) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                view.setLanguage(Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage()), selectedLanguage);
                            } else {
                                view.setLanguage(LanguageSelectionActivity.languageMap.get(dataResponse.getMessage()), selectedLanguage);
                            }

                        }

                    } else {
                        fetchLanguageCountryData(dataResponse);
                    }

                    break;
                case 429:
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        view.showPhoneNumber(Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage()));
                    } else {
                        view.showPhoneNumber(LanguageSelectionActivity.languageMap.get(dataResponse.getMessage()));
                    }

                    break;
                default:
                    view.showEmailError(ResourceUtils.getFormattedString(R.string.label_username_not_found));
                    break;
            }


        }
    }

    private void handleCountryLanguageCheckError(Throwable throwable) throws Exception {
        view.hideLoading();
        AppLogger.errorFormat(LogTags.SIGN_IN, "User Country Language Check Error: %s ", throwable);

    }

    /**
     * Maps a failed participant sign-in by status code: 409 goes to the phone field, 419 changes
     * language, 429 goes to the phone number field, and any other code goes to the country code
     * field. The exception is PARTICIPANT_CONFIGURED_COUNTRY_ERROR, which goes to the phone number
     * field.
     */
    private void handleParticipantSignInFailure(Response<SessionInfo> sessionInfoResponse) {
        String toastMsg;
        try {
            view.hideLoading();
            final Gson gson = new Gson();
            DataResponse dataResponse = gson.fromJson(sessionInfoResponse.errorBody().string(), DataResponse.class);
            if (sessionInfoResponse.code() == 409) {

                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    view.showPhone(Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage()));

                } else {
                    view.showPhone(LanguageSelectionActivity.languageMap.get(dataResponse.getMessage()));
                }


            } else if (sessionInfoResponse.code() == 419) {
                if (SplashActivity.languageBeans != null) {
                    LanguageCountryModel.LanguagesBean selectedLanguage = null;
                    selectedLanguage = findLanguageById(dataResponse.getLanguage());
                    if (selectedLanguage != null) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            view.setLanguage(Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage()), selectedLanguage);
                        } else {
                            view.setLanguage(LanguageSelectionActivity.languageMap.get(dataResponse.getMessage()), selectedLanguage);
                        }

                    }

                } else {
                    fetchLanguageCountryData(dataResponse);
                }

            } else if (sessionInfoResponse.code() == 429) {
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    view.showPhoneNumber(Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage()));
                } else {
                    view.showPhoneNumber(LanguageSelectionActivity.languageMap.get(dataResponse.getMessage()));
                }

            } else {
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    if (dataResponse.getMessage().equals("PARTICIPANT_CONFIGURED_COUNTRY_ERROR")) {
                        view.showPhoneNumber(Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage()));

                    } else {
                        view.showCountryCode(Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage()));
                    }

                } else {
                    if (dataResponse.getMessage().equals("PARTICIPANT_CONFIGURED_COUNTRY_ERROR")) {
                        view.showPhoneNumber(LanguageSelectionActivity.languageMap.get(dataResponse.getMessage()));

                    } else {
                        view.showCountryCode(LanguageSelectionActivity.languageMap.get(dataResponse.getMessage()));
                    }


                }


            }
            AppLogger.infoFormat(LogTags.SIGN_IN, "Participant signIn failed. %s", dataResponse.getMessage());
        } catch (IOException | NullPointerException e) {
            toastMsg = ResourceUtils.getFormattedString(R.string.wrong_credentials);
            view.showEmailError(toastMsg);
        }
    }

    /**
     * Shows the server's error message with Yes and Cancel buttons. If the error body cannot be
     * read, it only hides the loading view.
     */
    private void showSignInConfirmDialog(Response<SessionInfo> sessionInfoResponse, String username, String phone, boolean isLegacyLogin) {
        if (context == null) return;

        DataResponse dataResponse = null;
        try {
            final Gson gson = new Gson();

            dataResponse = gson.fromJson(sessionInfoResponse.errorBody().string(), DataResponse.class);
        } catch (IOException e) {
            view.hideLoading();
            e.printStackTrace();
            return;
        }
        String msg = "";
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            msg = Sydalio.getString(dataResponse.getMessage(), dataResponse.getMessage());
        } else {
            // Before language confirmation, the raw server message is shown, not a languageMap
            // lookup as elsewhere.
            msg = dataResponse.getMessage();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Sydalio.setMessage(builder, msg);

        Sydalio.setPositiveButton(builder, Sydalio.getString(context.getResources(), R.string.yes), (dialog, which) -> {
            onIrbConfirmYes(username, phone, isLegacyLogin, dialog, which);
        });

        Sydalio.setNegativeButton(builder, Sydalio.getString(context.getResources(), R.string.label_cancel), this::onCancelClicked);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Offers portal users three tools: change study date, generate screenshots and access draft
     * language. Each of them sets preference flags and then opens country and language selection.
     */
    private void showIrbDocumentDialog(String userType) {
        // The flag is set before the null check, so a null context leaves it true and
        // validateCredentials will not try the dialog again.
        isIrbDialogShown = true;

        if (context == null) return;
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_irbdocument_confirmation_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.button_round_shape);
        TextView btnNo = dialog.findViewById(R.id.btn_no);
        TextView btnChangeStudyDate = dialog.findViewById(R.id.btn_change_study_date_time);
        TextView btnGenerateStudyAppScreenshot = dialog.findViewById(R.id.btn_generate_study_app_screenshot);
        TextView btnAccessDraftLanguage = dialog.findViewById(R.id.btn_access_draft_language);
        // The Translations role only gets the draft-language and No buttons.
        if (userType.equalsIgnoreCase("Translations")) {
            btnChangeStudyDate.setVisibility(View.GONE);
            btnGenerateStudyAppScreenshot.setVisibility(View.GONE);
        }
        // Change study date turns time travel on and sets the screenshot marker to "no".
        btnChangeStudyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isIrbDialogShown = false;
                isDraftLanguageAvailable = false;
                PreferenceCache.getPreferences(true).edit().putString("CAME_FROM_SCREENSHOT_FEATURE", "no").apply();
                PreferenceCache.put(PrefKeys.uatTimeTravelActive, true);
                openCountryAndLanguageSelection();
            }
        });
        // Generate screenshots turns time travel off and sets the screenshot marker to "yes".
        btnGenerateStudyAppScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isIrbDialogShown = false;
                isDraftLanguageAvailable = false;
                PreferenceCache.put(PrefKeys.uatTimeTravelActive, false);
                PreferenceCache.getPreferences(true).edit().putString("CAME_FROM_SCREENSHOT_FEATURE", "yes").apply();
                openCountryAndLanguageSelection();
            }
        });
        btnAccessDraftLanguage.setOnClickListener(v -> onDraftLanguageClicked(dialog, v));

        // No only closes the dialog and clears the flag, so the dialog can be shown again later.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isIrbDialogShown = false;
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is set after show and uses integer math: on a 1080-pixel-wide screen, 6 * 1080
        // / 7 gives 925 pixels.
        Objects.requireNonNull(dialog.getWindow()).setLayout((6 * context.getResources().getDisplayMetrics().widthPixels) / 7, WindowManager.LayoutParams.WRAP_CONTENT);
    }


}
