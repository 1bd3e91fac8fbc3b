/*
 * Runs an onboarding step that asks a participant to confirm an email address or a phone number
 * and then moves the flow on. `initialize` reads the credentials from the step and fills the
 * screen in one of two modes, picked by the step identifier. The Continue button drives the rest.
 * In phone mode it saves the entered values and goes to the next step. In email mode it either
 * checks the account and authenticates with Cognito before calling the sign-in API, or calls the
 * sign-in API directly. A completed sign-in reaches the host through `StepCallbacks`. The resend
 * and wrong-email links, the progress overlay and the error dialogs all share the step, result and
 * credential fields set by `initialize`.
 */
package com.thread.TURBO.ui.layout;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.MessageResponse;
import com.thread.TURBO.events.Events;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.LanguageSelectionActivity;
import com.thread.TURBO.utils.Util;
import com.thread.widget.DocumentSubmitBar;

import app.auth.AuthManager;
import app.callbacks.ResultCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.study3.DisposableHolder;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import retrofit2.Response;

/**
 * Serves both as the step's view for the step host and as the view a
 * `VerificationCodeSignUpPresenterImpl` reports to when an SMS is resent.
 */
public class EmailVerificationStepLayout extends LinearLayout implements StepLayout, VerificationCodeSignUpView {
    @BindView(R.id.progress) View progress;
    @BindView(R.id.textMessage) TextView mTvtextMessage;
    @BindView(R.id.tvEmail) TextView mTvEmail;
    @BindView(R.id.tvFname) TextView mTvFname;
    @BindView(R.id.tvLname) TextView mTvLname;
    @BindView(R.id.tvWrongEmail) TextView mTvWrongEmail;
    @BindView(R.id.tvResendEmail) TextView mTvtvResendEmail;
    @BindView(R.id.textViewDesc) TextView mTvtextViewDesc;
    @BindView(R.id.tvFooter) TextView tvFooter;
    @BindView(R.id.divider) View divider;
    /**
     * Set by `setCallbacks` and used without a null check, so the host must set it before any
     * click or back press.
     */
    private StepCallbacks callbacks;
    /**
     * Kept from the constructor. It is used for resources, dialogs and the `MainApp` cast.
     */
    private Context context;
    private DocumentSubmitBar submitBar;
    private Step step;
    /**
     * Created in `initialize` when the host passes none. It is filled with flags such as
     * `change_email` and handed back to the host on every forward move.
     */
    private StepResult<Object> stepResult;
    /**
     * The five credential fields are copied from the `EmailVerificationStep` in `initialize` and
     * are not changed afterwards.
     */
    private String email;
    private String password;
    private String username;
    private String countryCode;
    private String phoneNumber;

    public EmailVerificationStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public EmailVerificationStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EmailVerificationStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Phone-mode path behind Continue: records the country code and number, plus the username and
     * password when Cognito auth is on. It sets `VERIFY_OTP` and asks the host to advance without
     * any network call here.
     */
    private void saveStepState() {
        stepResult.setResultForIdentifier("ID_COUNTRY_CODE", countryCode);
        stepResult.setResultForIdentifier("ID_PHONE_NUMBER", phoneNumber);
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            stepResult.setResultForIdentifier("ID_USERNAME", username);
            stepResult.setResultForIdentifier("ID_PASSWORD", password);
        }
        stepResult.setResultForIdentifier("VERIFY_OTP", true);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    /**
     * Reads the Retrofit error body as a JSON `MessageResponse` with Gson and shows its message.
     * The message is localized through Sydalio when the language is confirmed, or through
     * `languageMap` otherwise. An empty message shows nothing.
     */
    private void showResponseError(Response<SessionInfo> response) {
        try {
            Gson gson = new Gson();
            MessageResponse messageResponse = gson.fromJson(Objects.requireNonNull(response.errorBody()).string(), MessageResponse.class);
            if (messageResponse != null && !TextUtils.isEmpty(messageResponse.getMessage())) {
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    showPasswordError(Sydalio.getString(messageResponse.getMessage(), messageResponse.getMessage()));
                } else {
                    showPasswordError(LanguageSelectionActivity.languageMap.get(messageResponse.getMessage()));
                }
            }
        } catch (Exception e) {
            // Any failure lands here and shows the generic parse error. This covers a null error
            // body (`requireNonNull` throws), an I/O error while reading it, or malformed JSON.
            showPasswordError(ResourceUtils.getFormattedString(R.string.unable_to_parse));
        }
    }

    /**
     * Finishes a successful sign-in. `completeSignIn` receives the callback built in
     * `onSignInResponse`, which leads to `navigateToHome` when it is invoked.
     */
    private void onSignInSuccess(SessionInfo sessionInfo, String email, ResultCallback<Boolean> callback) {
        PinCodeActivity.isDisableQuestion = false;
        AppLogger.info(LogTags.ONBOARDING, "Participant signed in successfully");
        // Re-initializes the app configuration only when it is already marked as downloaded. The
        // flag is then set to true below in every case.
        if (((MainApp) context.getApplicationContext()).isConfigurationDownloaded()) {
            ((MainApp) context.getApplicationContext()).initializeConfiguration();
        }
        // With Cognito on, the session and `completeSignIn` carry the username instead of the
        // email. Only the parameter is reassigned, so the `email` field is unchanged.
        if(username != null && MainApp.storageComponents.getApiClient().isCognitoAuthEnable()){
            email = username;
            sessionInfo.setUserName(username);
        }
        // the participant signed up to the study the app is built with: that configuration is in
        // place (the sign-in step marks it after its download), so calls carry the session, and
        // the provider takes the session store before it saves the session, as on the sign-in step
        PreferenceCache.getPreferences(true).edit().putBoolean("configurationDownloaded", true).apply();
        MainApp.storageComponents.getApiClient().initializeServices();
        MainApp.storageComponents.getApiClient().completeSignIn(context, sessionInfo, email, callback );
        MainApp.storageComponents.getApiClient().refreshAllData();
    }

    /**
     * Email-mode resend link. It needs network and the temporary registration session kept in
     * preferences. Without that session it returns silently and shows no spinner.
     */
    private void resendEmail() {
        // An unset language id is sent as an empty string.
        String currentLanguageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        if (!Util.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        SessionInfo sessionInfo = PreferenceCache.getOrDefault(PrefKeys.regTempSession, null);
        if(sessionInfo == null){
            return;
        }
        showLoading();
        MainApp.storageComponents.getApiClient().sendEmailWithMobile(email, sessionInfo, currentLanguageId).compose(ObservableUtils.applyDefault())
                .subscribe(response -> onResendEmailResponse(response), error -> onResendEmailError(error));
    }

    /**
     * Margins passed to `setMargins` are in pixels. The change applies only when the view's layout
     * params support margins, and `requestLayout` makes it take effect.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Records a Pinpoint analytics event under the onboarding category and the email-verification
     * sub-category.
     */
    private void logAnalyticsEvent(String eventName) {
        AnalyticsEvent customEvent = MainApp.appComponents.analyticsManager(getContext()).getPinpointManager().getAnalyticsClient().createEvent(eventName)
                .withAttribute("CATEGORY", Events.Category.ON_BOARDING.name())
                .withAttribute("SUB_CATEGORY", Events.SubCategory.EMAIL_VERIFICATION.name());
        MainApp.appComponents.analyticsManager(getContext()).recordEvent(customEvent);
    }

    /**
     * Calls the sign-in API with the stored email and password. `isLegacyLogin` is true when
     * Cognito is off or when Cognito reports `USERNAME_NOT_FOUND` and legacy auth is enabled. It
     * is false after a successful Cognito session.
     */
    private void signIn(boolean isLegacyLogin) {
        String currentLanguageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        String currentCountryId = PreferenceCache.getPreferences(true).getString("countryId", "");
        if (!Util.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        showLoading();
        // The request runs on the IO scheduler and its result is handled on the main thread,
        // because the handlers touch views. The `Disposable` is registered with
        // `DisposableHolder`.
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().signIn(email, password, currentLanguageId, currentCountryId, isLegacyLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onSignInResponse(response),
                        error -> onSignInError(error)
                ));
    }

    /**
     * Success logs the event and clears `change_email`. It then continues in `onSignInSuccess`,
     * with the body cast to `SessionInfo`. A non-2xx response hides the spinner and shows the
     * parsed error body.
     */
    private void onSignInResponse(Response responseBody) throws Exception {
        if (responseBody.isSuccessful()) {
            logAnalyticsEvent(Events.Event.EMAIL_VERIFICATION_SUCCESS.name());
            stepResult.setResultForIdentifier("change_email", false);
            onSignInSuccess((SessionInfo) responseBody.body(), email, result -> onEmailChangeResult(result));
        } else {
            hideLoading();
            logAnalyticsEvent(Events.Event.EMAIL_VERIFICATION_FAIL.name());
            hideLoading();
            showResponseError(responseBody);
        }
    }

    /**
     * Network or stream errors show the throwable's message in the blocking error dialog and log
     * it.
     */
    private void onSignInError(Throwable exception) throws Exception {
        hideLoading();
        showPasswordError(exception.getMessage());
        AppLogger.errorFormat(LogTags.ONBOARDING, "SignIn Error: %s ", exception);
    }

    /**
     * The callback's value is ignored. Any completion moves the step forward.
     */
    private void onEmailChangeResult(Boolean result) {
        navigateToHome();
    }

    /**
     * A failed OTP account check only hides the spinner and logs. The user sees no dialog.
     */
    private void onResendCodeError(Throwable throwable) throws Exception {
        hideLoading();
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    /**
     * A non-200 response hides progress and shows its message. In a 200, a null error message means the account check
     * passed and Cognito authentication starts. Any other message is shown, mapped to a localized
     * string where the code is listed below, or left as received otherwise.
     */
    private void onResendCodeResponse(DataResponse response) throws Exception {
        if (response.getStatusCode() == 200) {
            String message = response.getErrorMessage();
            if (message != null) {
                switch (message) {
                    case "OTP_EXPIRED":
                        message = Sydalio.getString(context.getResources(), R.string.label_verification_code_expired);
                        break;
                    case "INVALID_OTP":
                        message = Sydalio.getString(context.getResources(), R.string.label_verification_code_invalid);
                        break;
                    case "LIMIT_EXCEEDED":
                        message = Sydalio.getString(context.getResources(), R.string.label_attempt_limit_exceeded);
                        break;
                    case "USERNAME_NOT_FOUND":
                        message = Sydalio.getString(context.getResources(), R.string.label_username_not_found);
                        break;
                    case "PARTICIPANT_ACCOUNT_DEACTIVE":
                        message = Sydalio.getString(context.getResources(), R.string.label_account_deactivated);
                        break;
                    case "NOT_REGISTERED":
                        message = Sydalio.getString(context.getResources(), R.string.label_account_not_registered);
                        break;
                    case "EMAIL_NOT_VERIFIED":
                        message = Sydalio.getString(context.getResources(), R.string.email_not_verified);
                        break;
                    case "EMAIL_NOT_FOUND":
                        message = Sydalio.getString(context.getResources(), R.string.label_user_email_not_found);
                        break;
                }
                // Reached for every non-null message. Codes not listed above are shown exactly as
                // the server sent them.
                hideLoading();
                showPasswordError(message);
            } else {
                // The check passed, so the spinner stays on while Cognito authentication runs and
                // later the sign-in API call.
                authenticateUser(username, password);
            }
            AppLogger.info(LogTags.AUTH, response.getMessage());
        } else {
            hideLoading();
            showPasswordError(response.getErrorMessage() != null ? response.getErrorMessage() : response.getMessage());
        }
    }

    /**
     * Picks the screen mode. It relies on `step` having been set by `initialize`.
     */
    private boolean isPhoneVerification() {
        return step.getIdentifier().equals("PhoneVerification");
    }

    @OnClick({R.id.tvResendEmail, R.id.tvWrongEmail})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvResendEmail:
                if (isPhoneVerification()) {
                    // A new presenter is made on each tap and given this layout as its view, so
                    // its results come back through the view methods below.
                    VerificationCodeSignUpPresenterImpl presenter = new VerificationCodeSignUpPresenterImpl(context);
                    presenter.setView(this);
                    presenter.resendVerificationSMS();
                } else {
                    resendEmail();
                }
                break;
            case R.id.tvWrongEmail:
                // Marks that the participant wants to change the address, then advances with that
                // result rather than going back.
                stepResult.setResultForIdentifier("change_email", true);
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
                break;
        }
    }

    /**
     * Tells the host to go back, with no result. Returning false leaves the back press unconsumed.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public boolean isViewAttached() {
        return false;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        if (result == null) {
            result = new StepResult(step);
        }
        this.stepResult = result;
        final View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_email_verification, this, true);
        ButterKnife.bind(this, view);
        submitBar = view.findViewById(R.id.btnContinue);
        submitBar.hideDivider();
        submitBar.hideTopDivider();
        submitBar.setNextButtonVisible();
        submitBar.setNextActionViewEnabled(true);
        submitBar.setNextButtonTitle(ResourceUtils.getFormattedString(R.string.label_continue));
        // Continue is the only entry into the verification flow. See `onContinueClick`.
        submitBar.getNextActionView().setOnClickListener(view1 -> onContinueClick(view1));
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            // Prepares `AuthManager` only when Cognito auth is on, which is the only case where
            // `authenticateUser` runs.
            AuthManager.init(context, false);
        }
        // The cast requires the host to pass an `EmailVerificationStep`. Any other step type
        // throws a `ClassCastException`.
        EmailVerificationStep verificationStep = (EmailVerificationStep) step;
        String emailIdKey = verificationStep.getEmail();
        email = emailIdKey;
        String passwordId = verificationStep.getPassword();
        password = passwordId;
        String usernameId = verificationStep.getUsername();
        username = usernameId;
        String countryCodeId = verificationStep.getCountryCode();
        countryCode = countryCodeId;
        String numberId = verificationStep.getPhoneNumber();
        phoneNumber = numberId;
        StudyModel studyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(context);
        // Invitation-only studies offer no wrong-email link in either mode.
        if("ByInvitation".equalsIgnoreCase(studyModel.getOnBoardType())){
            mTvWrongEmail.setVisibility(GONE);
        }
        if (isPhoneVerification()) {
            mTvWrongEmail.setVisibility(GONE);
            tvFooter.setVisibility(GONE);
            divider.setVisibility(GONE);
            mTvFname.setVisibility(VISIBLE);
            mTvLname.setVisibility(VISIBLE);
            Sydalio.setText(mTvFname, MainApp.appComponents.getResourceManager().getFirstName());
            Sydalio.setText(mTvLname, MainApp.appComponents.getResourceManager().getLastName());
            // A `+1` country code is formatted with US rules. For example, "2025550123" may
            // display as "(202) 555-0123". Other codes use the invitation's `mobileIso3` as the
            // region, and the number is shown raw when that is null.
            if (countryCode != null && countryCode.equalsIgnoreCase("+1")) {
                String code = PhoneNumberUtils.formatNumber(phoneNumber, "US");
                Sydalio.setText(mTvEmail, code);
            } else {
                if (MainApp.appComponents.getResourceManager().getInvitation().mobileIso3 != null) {
                    String code = PhoneNumberUtils.formatNumber(phoneNumber, MainApp.appComponents.getResourceManager().getInvitation().mobileIso3);
                    Sydalio.setText(mTvEmail, code);
                } else {
                    Sydalio.setText(mTvEmail, phoneNumber);
                }
            }
            // Once the language is confirmed, strings come from Sydalio by key, with the bundled
            // resource as fallback. Before that, only the bundled resources are used.
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                Sydalio.setText(mTvtextViewDesc, Sydalio.getString("label_verification_sent_to", Sydalio.getString(getResources(),R.string.label_verification_sent_to)));
                Sydalio.setText(mTvtextMessage, Sydalio.getString("verify_verification_message", Sydalio.getString(getResources(),R.string.verify_verification_message)));
                Sydalio.setText(mTvtvResendEmail, Sydalio.getString("label_resend_sms", Sydalio.getString(getResources(),R.string.label_resend_sms)));
            } else {
                Sydalio.setText(mTvtextViewDesc, Sydalio.getString(getResources(),R.string.label_verification_sent_to));
                Sydalio.setText(mTvtextMessage, Sydalio.getString(getResources(),R.string.verify_verification_message));
                Sydalio.setText(mTvtvResendEmail, Sydalio.getString(getResources(),R.string.label_resend_sms));
            }
            // Phone mode gives the resend link more space, with a 50 px top and 100 px bottom
            // margin, because the footer and divider are hidden.
            setViewMargins(mTvtvResendEmail, 0, 50, 0, 100);
        } else {
            mTvFname.setVisibility(VISIBLE);
            mTvLname.setVisibility(VISIBLE);
            tvFooter.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            Sydalio.setText(mTvFname, MainApp.appComponents.getResourceManager().getFirstName());
            Sydalio.setText(mTvLname, MainApp.appComponents.getResourceManager().getLastName());
            Sydalio.setText(mTvEmail, email);
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                Sydalio.setText(mTvtextViewDesc, Sydalio.getString("label_email_sent_to", Sydalio.getString(getResources(),R.string.label_email_sent_to)));
                Sydalio.setText(mTvtextMessage, Sydalio.getString("verify_email_message", Sydalio.getString(getResources(),R.string.verify_email_message)));
                Sydalio.setText(mTvtvResendEmail, Sydalio.getString("label_resend_email", Sydalio.getString(getResources(),R.string.label_resend_email)));
            } else {
                Sydalio.setText(mTvtextViewDesc, context.getText(R.string.label_email_sent_to));
                Sydalio.setText(mTvtextMessage, context.getText(R.string.verify_email_message));
                Sydalio.setText(mTvtvResendEmail, context.getText(R.string.label_resend_email));
            }
            setViewMargins(mTvtvResendEmail, 0, 10, 0, 0);
        }
        // Android drops touches while another window covers this view, so taps cannot reach
        // Continue through an overlay.
        setFilterTouchesWhenObscured(true);
    }

    /**
     * Drives the Cognito session request started by `authenticateUser`. Every outcome either
     * continues to `signIn` or hides the spinner and shows a message. The only exceptions are the
     * MFA and challenge callbacks, which just log.
     */
    AuthenticationHandler authHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            // Keeps the Cognito session, stores its ID token JWT in preferences under
            // `aws_id_token`, then calls the sign-in API in non-legacy mode.
            AuthManager.saveSession(userSession);
            String awsIdToken = userSession.getIdToken().getJWTToken();
            SharedPreferences.Editor editor = PreferenceCache.getPreferences(true).edit();
            editor.putString("aws_id_token", awsIdToken);
            editor.apply();
            AppLogger.error(LogTags.AUTH, "AWS_ID_TOKEN stored");
            signIn(false);
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authContinuation, String userId) {
            Map<String, String> validationData = new HashMap<>();
            // Missing language or country preferences are sent as null values in the validation
            // data. The data also marks the request as a participant sign-in for this study.
            String languageId = PreferenceCache.getPreferences(true).getString("languageId", null);
            String countryId = PreferenceCache.getPreferences(true).getString("countryId", null);
            validationData.put("languageId", languageId);
            validationData.put("countryId", countryId);
            validationData.put("userType", "participant");
            validationData.put("requestFor","SIGNIN");
            validationData.put("studyId",MainApp.storageComponents.getApiClient().getStudyId());
            authContinuation.setAuthenticationDetails(new AuthenticationDetails(userId, AuthManager.getPassword(), validationData));
            authContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            AppLogger.debug(LogTags.AUTH, "getMFACode: ");
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
            AppLogger.debug(LogTags.AUTH, "authenticationChallenge: ");
        }

        @Override
        public void onFailure(Exception e) {
            AppLogger.error(LogTags.AUTH,"onFailure: Sign-in failed" + AuthManager.getErrorCode(e));
            // Maps the Cognito error code to a localized message. Unmapped codes show the
            // exception's own message.
            switch (AuthManager.getErrorCode(e)){
                case "NOT_REGISTERED":
                    hideLoading();
                    String message = Sydalio.getString((context.getResources()), R.string.label_account_not_registered);
                    showPasswordError(message);
                    break;
                case "EMAIL_NOT_VERIFIED":
                    hideLoading();
                    message = Sydalio.getString((context.getResources()), R.string.email_not_verified);
                    showPasswordError(message);
                    break;
                case "EMAIL_NOT_FOUND":
                    hideLoading();
                    message = Sydalio.getString((context.getResources()), R.string.label_user_email_not_found);
                    showPasswordError(message);
                    break;
                case "USERNAME_NOT_FOUND":
                    // With legacy auth enabled, an unknown username falls back to the legacy
                    // sign-in API. The spinner stays on in that case.
                    if(MainApp.storageComponents.getApiClient().isLegacyAuthEnable()){
                        signIn(true);
                    }else {
                        hideLoading();
                        message = Sydalio.getString((context.getResources()), R.string.label_username_not_found);
                        showPasswordError(message);
                    }
                    break;
                case "NOT_AUTHORIZED":
                    hideLoading();
                    message = Sydalio.getString((context.getResources()), R.string.label_wrong_credentials);
                    showPasswordError(message);
                    break;
                case "PARTICIPANT_ACCOUNT_DEACTIVE":
                    hideLoading();
                    message = Sydalio.getString((context.getResources()), R.string.label_account_deactivated);
                    showPasswordError(message);
                    break;
                default:
                    hideLoading();
                    showPasswordError(e.getMessage());
                    break;
            }
        }

    };

    /**
     * Starts the Cognito flow. The credentials are saved first because the handler's
     * `getAuthenticationDetails` reads the password from `AuthManager`. Null values leave what was
     * saved before.
     */
    public void authenticateUser(String username, String password) {
        if (username != null) AuthManager.saveUsername(username);
        if (password != null) AuthManager.savePassword(password);
        AuthManager.getUserPool().getUser(username).getSessionInBackground(this.authHandler);
    }

    @Override
    public void onVerified() {

    }

    /**
     * Does nothing without a context. Otherwise it shows a dismissible dialog whose OK button
     * closes it.
     */
    @Override
    public void showEmailError(String message) {
        if (context == null) {
            return;
        }
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(context), message),
                Sydalio.getString(getResources(),R.string.label_ok), (dialog, which) -> dismissDialogClick(dialog, which))
                .create().show();
    }

    /**
     * Email-mode Continue with Cognito on. It shows the spinner and asks the API to check the
     * account for `username`. `onResendCodeResponse` decides whether authentication follows. The
     * lint suppression covers the unkept `Disposable`.
     */
    @SuppressLint("CheckResult")
    public void resendVerificationCode() {
        showLoading();
        MainApp.storageComponents.getApiClient().verifyOtp(username).compose(ObservableUtils.applyDefault())
                .subscribe(response -> onResendCodeResponse(response),
                        error -> onResendCodeError(error));
    }

    public String getCurrentUserEmail() {
        return null;
    }

    /**
     * Shows a dialog that back and outside taps cannot dismiss. An AlertDialog button closes the
     * dialog after its listener runs, so the empty listener still lets OK close it.
     */
    @Override
    public void showPasswordError(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        Sydalio.setMessage(builder, message);
        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(),R.string.label_ok), (dialog, which) -> noOpDialogClick(dialog, which));
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void noOpDialogClick(DialogInterface dialog, int which) {

    }

    @Override
    public void showToast(String error) {

    }

    @Override
    public void showMessage(String message) {
        Sydalio.setPositiveButton(Sydalio.setMessage(new androidx.appcompat.app.AlertDialog.Builder(context), message),
                Sydalio.getString(getResources(),R.string.label_ok), (dialog, which) -> dismissErrorDialog(dialog, which))
                .create().show();
    }

    private static void dismissErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void showInfo(String message) {

    }

    /**
     * Fades the progress overlay in. The start action makes it visible at alpha zero before it
     * animates to fully opaque.
     */
    @Override
    public void showLoading() {
        progress.animate().alpha(1.0f).withStartAction(() -> setProgressVisible());
    }

    private void setProgressVisible() {
        progress.setVisibility(VISIBLE);
        progress.setAlpha(0.0f);
    }

    /**
     * Fades the overlay out and sets it to `GONE` only when the fade ends. Until then
     * `onContinueClick` still treats the view as loading.
     */
    @Override
    public void hideLoading() {
        progress.animate().alpha(0.0f).withEndAction(() -> setProgressGone());
    }

    private void setProgressGone() {
        progress.setVisibility(GONE);
    }

    /**
     * Does nothing without a context. The dialog can be closed with OK or by the timer below.
     */
    @Override
    public void showPhoneError(String message) {
        if (context == null) {
            return;
        }
        AlertDialog dialog = Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(context), message),
                Sydalio.getString(getResources(),R.string.label_ok), (dialogInterface, which) -> dismissTimedDialog(dialogInterface, which))
                .create();
        dialog.show();
        // Dismiss the dialog automatically after five seconds
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the `Timer`'s own thread, 5000 ms after the dialog is shown.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cancelling after the single run ends the `Timer`'s thread.
                timer.cancel();
            }
        }, 5000);
    }

    /**
     * The response message is JSON for a `MessageResponse`. A null message only hides the spinner,
     * with no dialog and no log.
     */
    private void onResendEmailResponse(DataResponse response) throws Exception {
        hideLoading();
        if (response.getMessage() != null) {
            // With a confirmed language, a 200 response is localized by its `message_key`, falling
            // back to the raw JSON string. Any other status is localized by its message. Without a
            // confirmed language, a 200 response shows the message as sent and other statuses go
            // through `languageMap`.
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                MessageResponse msgResponse=new Gson().fromJson(response.getMessage(), MessageResponse.class);
                if (response.getStatusCode() == 200) {
                    showPasswordError(Sydalio.getString(msgResponse.getMessage_key(), response.getMessage()));
                } else {
                    showPasswordError(Sydalio.getString(msgResponse.getMessage(), msgResponse.getMessage()));
                }
            } else {
                MessageResponse msgResponse=new Gson().fromJson(response.getMessage(), MessageResponse.class);
                if (response.getStatusCode() == 200) {
                    showPasswordError(msgResponse.getMessage());
                } else {
                    showPasswordError(LanguageSelectionActivity.languageMap.get(msgResponse.getMessage()));
                }
            }
            AppLogger.infoFormat(LogTags.ONBOARDING, "Status code : %s, %s", response.getStatusCode(), response
                    .getMessage());
        }
    }

    private static void dismissDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows the error as a long toast. Once the language is confirmed, the throwable's message is
     * also used as the Sydalio lookup key.
     */
    private void onResendEmailError(Throwable throwable) throws Exception {

        hideLoading();
        if(LanguageConfirmationActivity.isLanguageConfirmed()){
            Toast.makeText(getContext(), Sydalio.getString(throwable.getMessage(),throwable.getMessage()) , Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
        }
        AppLogger.errorThrowable(LogTags.VERIFICATION, throwable, "Resend Email verification exception");
    }

    private static void dismissTimedDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Ignores taps while the overlay is visible, including during the fade-out, so only one
     * verification runs at a time. It then picks between saving the phone step, the Cognito path
     * and the legacy sign-in.
     */
    private void onContinueClick(View view) {
        if (progress.getVisibility() != VISIBLE) {
            if (isPhoneVerification()) {
                saveStepState();
            } else {
                if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                    resendVerificationCode();
                } else {
                    signIn(true);
                }
            }
        }
    }

    public Boolean getLegacyLoginStatus() {
        return null;
    }

    /**
     * End of a successful sign-in. It hides the spinner and advances with `stepResult`, where
     * `change_email` was set to false in `onSignInResponse`.
     */
    @Override
    public void navigateToHome() {
        hideLoading();
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    @Override
    public void navigateToNext() {
        //Not used in this view
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setLegacyLoginStatus(Boolean status) {

    }
}
