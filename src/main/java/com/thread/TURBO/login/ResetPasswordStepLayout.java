/*
 * A password-reset step screen that runs one of two flows depending on whether Cognito auth is
 * enabled. In Cognito mode, onResetClick checks the username through createUserName. A
 * USERNAME_EXISTS reply starts forgotPasswordInBackground, and forgotPasswordHandler stores the
 * returned continuation and switches to the code-entry pane. The set-password button then feeds
 * the new password and code into that continuation. In email mode the presenter does the work and
 * reports back through the LoginView methods. Validity flags shared by the text watchers decide
 * when the reset and set-password buttons are enabled, and a success dialog's OK returns to the
 * previous step.
 */
package com.thread.TURBO.login;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.datasync.adapter.DataSyncAdapter;
import com.thread.TURBO.utils.Util;
import com.thread.widget.DocumentSubmitBar;
import com.thread.widget.PinCodeEntryEditText;
import com.thread.widget.PwdTextView;

import app.ui.adapter.SimpleTextWatcher;

import com.jakewharton.rxbinding2.widget.RxTextView;

import app.auth.AuthManager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;

/**
 * The ButterKnife fields stay null until initialize binds them to the inflated
 * fragment_forgotpassword content, so nothing that touches a view may run before initialize.
 */
@SuppressLint("NonConstantResourceId")
public class ResetPasswordStepLayout extends RelativeLayout implements StepLayout, LoginView {
    @BindView(R.id.et_confirm_password)
    EditText mETConfirmPassword;
    @BindView(R.id.et_email)
    EditText mETEmail;
    @BindView(R.id.et_new_password)
    EditText mETNewPassword;
    @BindView(R.id.et_UserName)
    EditText mETUserName;
    @BindView(R.id.et_verification_code)
    PinCodeEntryEditText mETVerificationCode;
    @BindView(R.id.progress)
    View mProgressBar;
    @BindView(R.id.textInput_confirm_password)
    TextInputLayout mTILConfirmPassword;
    @BindView(R.id.textInput_email)
    TextInputLayout mTILEmail;
    @BindView(R.id.textInput_password)
    TextInputLayout mTILPassword;
    @BindView(R.id.textInput_UserName)
    TextInputLayout mTILUserName;
    @BindView(R.id.textInput_verification_code)
    TextInputLayout mTILVerificationCode;
    @BindView(R.id.tv_forgotpswd)
    TextView mTVTitle;
    @BindView(R.id.rrGetOTP)
    RelativeLayout rrGetOTP;
    @BindView(R.id.llSetOTP)
    RelativeLayout llSetOTP;
    @BindView(R.id.textViewForgotPasswordMessage)
    TextView textViewForgotPasswordMessage;
    @BindView(R.id.min_char)
    PwdTextView tvMinChar;
    @BindView(R.id.min_onenumber)
    PwdTextView tvMinNumber;
    @BindView(R.id.min_onesymbol)
    PwdTextView tvMinSymbol;
    @BindView(R.id.min_oneletter)
    PwdTextView tvOneLetter;
    @BindView(R.id.tvResendCode)
    TextView tvResendCode;
    /**
     * Null until the first getResetCode callback stores it. submitNewPassword uses it unchecked,
     * so a code must have been requested before a new password is submitted.
     */
    ForgotPasswordContinuation forgotPasswordContinuation;
    private DocumentSubmitBar resetButton,setPasswordButton;
    private Context context;
    private boolean isPasswordValid = false;
    /**
     * The first three flags together gate setPasswordButton, and isUsernameValid gates the reset
     * button on the username path. isResendPending tells getResetCode whether this callback
     * answers a resend or a first request.
     */
    private boolean isConfirmValid = false, isCodeValid = false, isUsernameValid = false,isResendPending = false;
    private ResetPasswordStep resetStep;
    private StepCallbacks stepCallbacks;
    /**
     * Only the delete key changes any state here; see onPasswordKey.
     */
    private final View.OnKeyListener keyListener = (v, keyCode, ev) -> onPasswordKey(v, keyCode, ev);
    private LoginPresenter2 passwordPresenter;
    /**
     * Receives the outcome of requestForgotPassword and of continueTask. Each callback first hides
     * the progress dialog those calls opened.
     */
    ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {
        @Override
        public void onSuccess() {
            Util.hideProgressDialog();
            showMessage(Sydalio.getString(context.getResources(), R.string.password_updated));

        }

        // The destination from the continuation parameters is appended to the label and shown in
        // the message view. The continuation is stored last, in both the resend and the
        // first-request branch.
        @Override
        public void getResetCode(ForgotPasswordContinuation cont) {
            Util.hideProgressDialog();
            String userName = cont.getParameters().getDestination();
            String emailMessage =  Sydalio.getString(context.getResources(),R.string.label_set_your_new_password_email_address) + " " + userName;
            Sydalio.setText(textViewForgotPasswordMessage, emailMessage);
            textViewForgotPasswordMessage.setVisibility(VISIBLE);
            if (isResendPending) {
                // A 5000 ms timer with 1000 ms ticks, so the resend link stays disabled and italic
                // for about five seconds. onFinish then clears isResendPending and restores the
                // normal link.
                new CountDownTimer(5000, 1000) {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvResendCode.setEnabled(false);
                        tvResendCode.setTypeface(null, Typeface.ITALIC);
                        Sydalio.setText(tvResendCode, Sydalio.getString(context.getResources(), R.string.label_verification_code_resent));
                    }

                    @Override
                    public void onFinish() {
                        isResendPending = false;
                        tvResendCode.setEnabled(true);
                        tvResendCode.setTypeface(null, Typeface.NORMAL);
                        Sydalio.setText(tvResendCode, Sydalio.getString(context.getResources(),R.string.label_resend_code));
                    }
                }.start();
            } else {
                // The first request shows a dialog whose OK opens the code-entry pane. The text
                // says SMS only when the step identifier is exactly ResetPasswordVerificationStep.
                if (resetStep.getIdentifier().equals("ResetPasswordVerificationStep")){
                    showVerificationSent( Sydalio.getString(context.getResources(), R.string.label_verification_code_sent_sms));
                }else{
                    showVerificationSent(Sydalio.getString(context.getResources(), R.string.label_verification_code_sent));
                }
            }

            setContinuation(cont);
        }

        // Clearing isResendPending makes the next getResetCode take the first-request path again.
        @Override
        public void onFailure(Exception e) {
            Util.hideProgressDialog();
            isResendPending = false;

            AppLogger.error(LogTags.LOGIN, "onFailure: " + AuthManager.getErrorCode(e));
            String eString = AuthManager.getErrorCode(e);
            // Unknown error codes are shown as they are
            String errorMessage = eString;
            // Account-level errors also bring back the request pane. INVALID_OTP and OTP_EXPIRED
            // leave the code-entry pane open so the user can retry the code.
            switch (eString) {
                case "LIMIT_EXCEEDED":
                    errorMessage = Sydalio.getString(context.getResources(), R.string.label_attempt_limit_exceeded);
                    showRequestCodeLayout();
                    break;
                case "EMAIL_NOT_FOUND":
                    errorMessage = Sydalio.getString(context.getResources(), R.string.label_user_email_not_found);
                    showRequestCodeLayout();
                    break;
                case "USERNAME_NOT_FOUND":
                    errorMessage = Sydalio.getString(context.getResources(), R.string.label_username_not_found);
                    showRequestCodeLayout();
                    break;
                case "PHONE_NOT_FOUND":
                    errorMessage = Sydalio.getString(context.getResources(), R.string.label_user_phone_not_found);
                    showRequestCodeLayout();
                    break;
                case "NOT_REGISTERED":
                    errorMessage = Sydalio.getString(context.getResources(), R.string.label_account_not_registered);
                    showRequestCodeLayout();
                    break;
                case "INVALID_OTP":
                    errorMessage = Sydalio.getString(context.getResources(), R.string.label_verification_code_invalid);
                    break;
                case "OTP_EXPIRED":
                    errorMessage = Sydalio.getString(context.getResources(), R.string.label_verification_code_expired);
                    break;
                case "PARTICIPANT_ACCOUNT_DEACTIVE":
                    errorMessage = Sydalio.getString(context.getResources(), R.string.label_account_deactivated);
                    showRequestCodeLayout();
                    break;
                case "EMAIL_NOT_VERIFIED":
                    errorMessage = Sydalio.getString(context.getResources(), R.string.email_not_verified);
                    showRequestCodeLayout();
                    break;
            }
            showError(errorMessage);
        }

    };

    /**
     * The constructors only keep the context, which is used for resources and dialogs. Inflation
     * and binding wait for initialize.
     */
    public ResetPasswordStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ResetPasswordStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ResetPasswordStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Attached only in Cognito mode. Each edit recomputes the four rule checks. For example,
     * "abc12" has length 5, so the minimum-length check fails, the letter and digit checks pass,
     * and the symbol check fails.
     */
    private final SimpleTextWatcher newPasswordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updatePasswordState(s.toString());
        }

        private void updatePasswordState(String s) {
            isPasswordValid = false;
            tvMinChar.setDrawable(s.length() >= 8);
            // The lookahead is used with find, so it matches at position 0 whenever a letter
            // appears anywhere in the text.
            tvOneLetter.setDrawable(matchesPattern("(?=.*[a-zA-Z])", s));
            tvMinNumber.setDrawable(matchesPattern("(?=.*\\d)", s));
            tvMinSymbol.setDrawable(matchesPattern("(?=.*[-/:;()&@\".,?!'\\[\\]{}#%^*+=_\\\\|~<>$`])", s));
            // For empty text the gray checks override the states just set, and the button is
            // forced off.
            if (s.length() == 0) {
                tvMinChar.setGrayCheck();
                tvOneLetter.setGrayCheck();
                tvMinNumber.setGrayCheck();
                tvMinSymbol.setGrayCheck();
                setPasswordButton.setNextActionViewEnabled(false);
            }
            // Util.isValidPassword alone decides the error text and the flag. Empty text clears
            // the error but still leaves isPasswordValid false, because it becomes true only when
            // the text is non-empty.
            if (s.length() == 0 || Util.isValidPassword(s)) {
                mTILPassword.setError("");
                isPasswordValid = s.length() != 0;
                // Re-checks the confirm field, so editing the password after the confirmation
                // updates the match state.
                isConfirmPasswordValid();
                updateSetPasswordButton();
            } else {
                mTILPassword.setError(ResourceUtils.getFormattedString(R.string.error_password));
                isPasswordValid = false;
                updateSetPasswordButton();
            }
        }
    };

    /**
     * Compares against the edit text inside mTILPassword. For example, password "abc" with confirm
     * "ab" shows the error and clears isConfirmValid, while "abc" sets it.
     */
    private final SimpleTextWatcher confirmPasswordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            String text = s.toString();
            if (text.equals(Objects.requireNonNull(mTILPassword.getEditText()).getText().toString())) {
                mTILConfirmPassword.setErrorEnabled(false);
                isConfirmValid = true;
            } else {
                mTILConfirmPassword.setErrorEnabled(true);
                mTILConfirmPassword.setError(Sydalio.getString(context, R.string.error_confirm_password));
                isConfirmValid = false;
            }

            updateSetPasswordButton();
        }
    };

    /**
     * Reads the field directly rather than s. A code counts as valid at six or more characters, so
     * "12345" shows the error and "123456" passes.
     */
    private final SimpleTextWatcher verificationCodeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

            if (mETVerificationCode.getText().toString().length()>=6) {
                mTILVerificationCode.setErrorEnabled(false);
                isCodeValid = true;
            } else {
                mTILVerificationCode.setErrorEnabled(true);
                mTILVerificationCode.setError(Sydalio.getString(context, R.string.label_verification_code_error));
                isCodeValid = false;
            }

            updateSetPasswordButton();
        }
    };

    /**
     * Watches the username field in Cognito mode and the email field otherwise. In Cognito mode it
     * sets isUsernameValid once the field is non-empty and never clears it. onUsernameResponse is
     * the only place that clears it.
     */
    private final SimpleTextWatcher userNameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                if (mETUserName.getText().toString().length() != 0) {
                    isUsernameValid = true;
                }
                mTILUserName.setError("");
            }
            // Update reset  button
            updateResetButton();
        }
    };

    /**
     * The buttons are looked up and disabled before any watcher is attached, because the watchers
     * call the update methods that use them. The presenter is created first, since
     * updateResetButton depends on it.
     */
    @Override
    public void initialize(Step step, StepResult result) {
        resetStep = (ResetPasswordStep) step;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.fragment_forgotpassword, this, true);
        ButterKnife.bind(this, content);
        passwordPresenter = new LoginPresenterImpl(getContext());
        passwordPresenter.setView(this);
        resetButton = content.findViewById(R.id.bt_reset);
        setPasswordButton = content.findViewById(R.id.btnSetPassword);
        resetButton.setNextActionViewEnabled(false);
        setPasswordButton.setNextActionViewEnabled(false);
        // In Cognito mode the email input is hidden and the username input shown, and the step's
        // login id is prefilled after its watcher is attached.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            Sydalio.setText(mTVTitle, R.string.label_forgot_password_sub_title);
            mETNewPassword.addTextChangedListener(newPasswordWatcher);
            mETNewPassword.setOnKeyListener(keyListener);
            mETConfirmPassword.addTextChangedListener(confirmPasswordWatcher);
            mETVerificationCode.addTextChangedListener(verificationCodeWatcher);
            mETUserName.addTextChangedListener(userNameWatcher);
            Sydalio.setText(mETUserName,resetStep.getLoginId());
            mTILEmail.setVisibility(GONE);
            mTILUserName.setVisibility(VISIBLE);
        } else {
            // The email path has no username check, so the flag is set up front so that it never
            // blocks the reset button.
            isUsernameValid = true;
            mETEmail.addTextChangedListener(userNameWatcher);
            Sydalio.setText(mETEmail,resetStep.getLoginId());
        }
        resetButton.hideDivider();
        resetButton.hideTopDivider();
        resetButton.setNextButtonVisible();
        resetButton.setNextButtonTitle(Sydalio.getString(getResources(), R.string.text_forgopswd));
        resetButton.getNextActionView().setOnClickListener(this::onResetClick);
        setPasswordButton.hideDivider();
        setPasswordButton.hideTopDivider();
        setPasswordButton.setNextButtonVisible();
        setPasswordButton.setNextButtonTitle(Sydalio.getString(getResources(), R.string.text_forgopswd));
        setPasswordButton.getNextActionView().setOnClickListener(this::onSetPasswordClick);
        // Touches are discarded while another visible window covers this view.
        setFilterTouchesWhenObscured(true);

    }

    /**
     * Cognito path: the username is lowercased, an empty name does nothing, and
     * requestPasswordReset later hides the progress dialog shown here. The language id falls back
     * to an empty string when no preference is stored.
     */
    private void onResetClick(View v) {
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            String userName = mETUserName.getText().toString().toLowerCase();
            if (!userName.isEmpty()) {
                Util.showProgressDialog(context, Sydalio.getString(getResources(), R.string.please_wait), false);
                requestPasswordReset(userName, PreferenceCache.getPreferences(true).getString("languageId", ""));
            }
        } else {
            String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
            // The study list is fetched first only for instance apps where no study is selected
            // yet. Otherwise the request goes straight to forgotPassword.
            if (PreferenceCache.get(PrefKeys.studySelected) || !MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                passwordPresenter.forgotPassword(getETEmail(), languageId, false);
            } else {
                passwordPresenter.fetchStudyList(getETEmail(), languageId);
            }
        }
    }

    /**
     * Sends the raw new-password text and the typed code through the stored continuation.
     */
    private void onSetPasswordClick(View v) {
        submitNewPassword(mETNewPassword.getText().toString(), mETVerificationCode.getText().toString());
    }

    /**
     * On delete, isPasswordValid is set from the confirm-match result. Returning false lets the
     * key still reach the EditText.
     */
    private boolean onPasswordKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            isPasswordValid = isConfirmPasswordValid();
            updateSetPasswordButton();
        }
        return false;
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * An empty confirm field leaves isConfirmValid as it was and returns that earlier value,
     * without showing an error.
     */
    private boolean isConfirmPasswordValid() {
        String text = mETConfirmPassword.getText().toString();
        if (text.length() != 0) {
            if (text.equals(Objects.requireNonNull(mTILPassword.getEditText()).getText().toString())) {
                mTILConfirmPassword.setErrorEnabled(false);
                isConfirmValid = true;
            } else {
                mTILConfirmPassword.setErrorEnabled(true);
                mTILConfirmPassword.setError(Sydalio.getString(context, R.string.error_confirm_password));
                isConfirmValid = false;
            }
        }
        return isConfirmValid;
    }

    /**
     * Enabled when either the presenter accepts the email text, or the username is non-empty and
     * isUsernameValid holds.
     */
    private void updateResetButton() {
        if (passwordPresenter.isValidEmail(getETEmail()) || (passwordPresenter.isNotEmpty(mETUserName.getText().toString()) && isUsernameValid)) {
            resetButton.setNextActionViewEnabled(true);
        } else {
            resetButton.setNextActionViewEnabled(false);
        }
    }

    /**
     * All three of password, confirmation and code must be valid. A single false flag disables the
     * button.
     */
    private void updateSetPasswordButton() {
        if (isPasswordValid && isConfirmValid && isCodeValid) {
            setPasswordButton.setNextActionViewEnabled(true);
        } else {
            setPasswordButton.setNextActionViewEnabled(false);
        }
    }

    /**
     * The request pane and the code-entry pane swap, so that exactly one of the two is visible
     * after each of these calls.
     */
    private void showRequestCodeLayout() {
        rrGetOTP.setVisibility(VISIBLE);
        llSetOTP.setVisibility(GONE);
    }

    private void showSetCodeLayout() {
        rrGetOTP.setVisibility(GONE);
        llSetOTP.setVisibility(VISIBLE);
    }

    private String getETEmail() {
        if (MainApp.appComponents.getResourceManager().isReady()) {
            return mETEmail.getText().toString().trim();
        }
        return mETEmail.getText().toString().toLowerCase().trim();
    }

    /**
     * Does nothing without a context. The OK button leads to onRetryDialogOk, which opens the
     * code-entry pane.
     */
    public void showVerificationSent(String message) {
        if (getContext() == null) {
            return;
        }
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(getContext()), message), Sydalio.getString(getResources(), R.string.label_ok), (dialog, id) -> onRetryDialogOk(dialog, id)).create().show();
    }

    private void onRetryDialogOk(DialogInterface dialog, int id) {
        dialog.dismiss();
        showSetCodeLayout();
    }


    /**
     * The flag is set before the request, so the resulting getResetCode starts the countdown
     * instead of showing the code-sent dialog again. The username is lowercased and trimmed.
     */
    @OnClick(R.id.tvResendCode)
    public void onClick(View view) {
        if (view.getId() == R.id.tvResendCode) {
            isResendPending = true;
            requestForgotPassword(mETUserName.getText().toString().toLowerCase().trim(), textViewForgotPasswordMessage);
        }
    }

    /**
     * Saves the step with ACTION_PREV, then returns false.
     */
    @Override
    public boolean isBackEventConsumed() {
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_PREV, resetStep, null);
        return false;
    }

    @Override
    public View getLayout() {
        return this;
    }

    /**
     * Shows the progress dialog that forgotPasswordHandler later hides, and replaces the message
     * view field with the passed view. The map of userType, requestFor and the current studyId
     * travels with the request.
     */
    public void requestForgotPassword(String Username, TextView textViewForgotPasswordMessage) {
        Util.showProgressDialog(context, Sydalio.getString(getResources(), R.string.please_wait), false);
        this.textViewForgotPasswordMessage = textViewForgotPasswordMessage;

        Map<String, String> map = new HashMap<>();
        map.put("userType", "participant");
        map.put("requestFor", "FORGOT_PASSWORD");
        map.put("studyId", MainApp.storageComponents.getApiClient().getStudyId());
        AuthManager.getUserPool().getUser(Username).forgotPasswordInBackground(map, forgotPasswordHandler);
    }

    /**
     * continueTask submits the password and code, and the outcome arrives at onSuccess or
     * onFailure of forgotPasswordHandler.
     */
    public void submitNewPassword(String password, String code) {
        Util.showProgressDialog(context, Sydalio.getString(getResources(), R.string.please_wait), false);
        forgotPasswordContinuation.setPassword(password);
        forgotPasswordContinuation.setVerificationCode(code);
        forgotPasswordContinuation.continueTask();
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        stepCallbacks = callbacks;
    }

    /**
     * Reached from the presenter on the email path and from the success dialog. Both return to the
     * previous step.
     */
    @Override
    public void showPasswordSent() {
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_PREV, resetStep, null);
    }

    /**
     * Always calls forgotPassword directly, skipping the study-list fetch that onResetClick may
     * do.
     */
    public void resendEmailCode() {
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        passwordPresenter.forgotPassword(getETEmail(), languageId, false);
    }

    private void setContinuation(ForgotPasswordContinuation cont) {
        forgotPasswordContinuation = cont;
    }

    /**
     * When offline, an error dialog is shown and false is returned, so the caller stops.
     */
    private boolean isNetworkReady() {
        if (!Util.isNetworkAvailable(context)) {
            showError(Sydalio.getString(context.getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }


    /**
     * The regex is compiled on every call, and find succeeds on a match anywhere in the password.
     */
    private boolean matchesPattern(String regex, String password) {
        Pattern p = Pattern.compile(regex);
        return p.matcher(password).find();
    }

    /**
     * Used after a successful password change. The dialog's OK leads through showPasswordSent out
     * of this step.
     */
    @Override
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Sydalio.setMessage(builder, message);
        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.label_ok), (dialog, id) -> onSuccessDialogOk(dialog, id));
        builder.create().show();
    }

    private void onSuccessDialogOk(DialogInterface dialog, int id) {
        showPasswordSent();
    }

    @Override
    public void showWarning(String message) {

    }

    /**
     * Without a context nothing is shown. The OK button only dismisses the dialog.
     */
    @Override
    public void showError(String message) {
        if (getContext() == null) {
            return;
        }

        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(getContext()), message), Sydalio.getString(getResources(), R.string.label_ok), (dialog, id) -> dismissDialog(dialog, id)).create().show();
    }

    /**
     * The network check hides the progress dialog opened by onResetClick before returning. The
     * createUserName reply goes to onUsernameResponse and any error to onResetFailure.
     */
    @SuppressLint("CheckResult")
    public void requestPasswordReset(String userName, String lang) {
        if (!isNetworkReady()) {
            Util.hideProgressDialog();
            return;
        }
        MainApp.storageComponents.getApiClient().createUserName(userName, lang)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onUsernameResponse(userName, response), this::onResetFailure);
    }

    /**
     * Hides the progress dialog and logs the error. Nothing is shown to the user.
     */
    private void onResetFailure(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    /**
     * Only status 200 is handled, and other statuses just close the progress dialog.
     * USERNAME_EXISTS, compared ignoring case, means the account exists, so the reset request
     * proceeds and reopens the progress dialog. Any other error text clears isUsernameValid and is
     * shown. A null error text marks the username as not found.
     */
    private void onUsernameResponse(String username, DataResponse response) throws Exception {
        Util.hideProgressDialog();
        if (response.getStatusCode() == 200) {
            if (response.getErrorMessage() != null) {
                if (response.getErrorMessage().equalsIgnoreCase("USERNAME_EXISTS")) {
                    requestForgotPassword(username, textViewForgotPasswordMessage);
                } else {
                    isUsernameValid = false;
                    showError(response.getMessage());
                }
            } else {
                mTILUserName.setError(ResourceUtils.getFormattedString(R.string.label_username_not_found));
            }
            AppLogger.info(LogTags.LOGIN, response.getMessage());
        }
    }

    /**
     * The start action makes the bar visible at alpha 0 so that the fade to 1 is seen.
     */
    @Override
    public void showLoading() {
        mProgressBar.animate().alpha(1f).withStartAction(this::onLoadingStart);
    }

    /**
     * Fades the bar out, then sets it to GONE once the animation ends.
     */
    @Override
    public void hideLoading() {
        mProgressBar.animate().alpha(0f).withEndAction(this::onLoadingEnd);

    }

    @Override
    public void startAccountSync(DataSyncAdapter.SyncCallback callback) {

    }

    @Override
    public void navigateHome() {

    }

    /**
     * Always null in this layout.
     */
    @Override
    public String getCurrentUserEmail() {
        return null;
    }

    private void onLoadingStart() {
        mProgressBar.setVisibility(VISIBLE);
        mProgressBar.setAlpha(0f);
    }

    private void onLoadingEnd() {
        mProgressBar.setVisibility(GONE);

    }
}
