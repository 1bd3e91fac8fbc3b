/*
 * Runs a password-reset screen. The user enters a username (when Cognito auth is enabled) or an
 * email, and the reset button starts a request for a verification code. When that request answers
 * with a code-delivery continuation, the screen shows the new-password, confirm and code fields,
 * whose validity flags decide whether the set-password button is enabled. Submitting passes the
 * password and code to the continuation. A successful update leads through a dialog to a
 * pending-data sync followed by sign-out. The continuation must be stored by the code callback
 * before setNewPassword runs.
 */
package com.thread.TURBO.login;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.datasync.adapter.DataSyncAdapter;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.utils.Util;
import com.thread.widget.PwdTextView;

import app.ui.adapter.SimpleTextWatcher;
import com.jakewharton.rxbinding2.widget.RxTextView;
import app.auth.AuthManager;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.utils.ObservableUtils;

/**
 * Finish Passcode Attempt Page
 */

public class PasscodeAttemptFinish extends AppCompatActivity implements LoginView, View.OnClickListener {

    /**
     * Stored only by getResetCode through setContinuation, and read by setNewPassword, so it stays
     * null until the first code is delivered.
     */
    ForgotPasswordContinuation continuation;
    TextView forgotPasswordLink;
    TextInputLayout usernameLayout;
    EditText usernameInput;
    TextInputLayout emailLayout;
    EditText emailInput;
    Button resetButton;
    RelativeLayout otpRequestLayout;
    LinearLayout setOtpLayout;
    View progressView;
    TextView forgotPasswordMessage;
    TextView resendCodeView;
    TextInputLayout passwordLayout;
    EditText newPasswordInput;
    TextInputLayout confirmPasswordLayout;
    EditText confirmPasswordInput;
    TextInputLayout verificationCodeLayout;
    EditText verificationCodeInput;
    Button setPasswordButton;
    PwdTextView minCharView;
    PwdTextView minLetterView;
    PwdTextView minNumberView;
    PwdTextView minSymbolView;
    /**
     * The three flags passwordValid, confirmValid and codeValid are written by their own watchers
     * and combined only in updateResetButtonState; the set-password button is enabled only when
     * all three are true.
     */
    private boolean passwordValid = false;
    private boolean confirmValid = false;
    private boolean codeValid = false;
    /**
     * Read with the username text by updateSubmitButton; in the non-Cognito branch onCreate sets
     * it true from the start.
     */
    private boolean usernameValid = false;
    /**
     * Set by the resend-code click before a code request, so that getResetCode shows a five-second
     * countdown on the resend link instead of the code-sent dialog.
     */
    private boolean resendPending = false;
    private final SimpleTextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only in Cognito mode does this watcher touch usernameValid or the error. The flag is
            // set true once the field is non-empty but is not set back to false here when the
            // field is cleared; only a failed send-code response does that.
            if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                if (usernameInput.getText().toString().length() != 0) {
                    usernameValid = true;
                }

                usernameLayout.setError("");

            }
            // Runs in both modes, so the reset button also tracks the email field, which this
            // watcher is attached to in onCreate.
            updateSubmitButton();
        }
    };
    private LoginPresenter2 presenter;
    /**
     * Attached to the new-password field so the delete key also re-checks the confirm match.
     */
    private final View.OnKeyListener keyListener = (v, keyCode, event) -> onPasswordKey(v, keyCode, event);
    private final SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit recomputes all four rule indicators from the full text, not just the
            // changed part.
            updatePasswordRules(s.toString());
        }

        // The four indicators only show progress; passwordValid is decided by
        // Util.isValidPassword. For example, "abc12345" passes the length, letter and digit checks
        // but not the symbol check.
        private void updatePasswordRules(String password) {
            passwordValid = false;
            // update rules
            minCharView.setDrawable(password.length() >= 8);
            // Each pattern is a bare lookahead used with find(), so it is true if a matching
            // character appears anywhere. "(?=.*\\d)" is true for "pass1" and false for
            // "password".
            minLetterView.setDrawable(matchesPattern("(?=.*[a-zA-Z])", password));
            minNumberView.setDrawable(matchesPattern("(?=.*\\d)", password));
            minSymbolView.setDrawable(matchesPattern("(?=.*[-/:;()&@\".,?!'\\[\\]{}#%^*+=_\\\\|~<>$`])", password));

            // For an empty password the indicators return to their neutral gray state, and the
            // button is disabled directly as well as through updateResetButtonState below.
            if (password.length() == 0) {
                minCharView.setGrayCheck();
                minLetterView.setGrayCheck();
                minNumberView.setGrayCheck();
                minSymbolView.setGrayCheck();
                setPasswordButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.invitation_buttons_inactive));
                setPasswordButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.warm_grey));
                setPasswordButton.setEnabled(false);
            }

            if (password.length() != 0 && !Util.isValidPassword(password)) {
                passwordLayout.setError(ResourceUtils.getFormattedString(R.string.error_password));
                passwordValid = false;
                updateResetButtonState();
            } else {
                passwordLayout.setError("");
                // An empty field lands in this branch with no error, but passwordValid stays false
                // because the length is zero.
                passwordValid = password.length() != 0;
                // Re-checks the confirm field against the new password, so editing the password
                // after the confirm field has been filled can turn a match into a mismatch.
                validateConfirmPassword();
                updateResetButtonState();
            }

        }
    };

    private String getNormalizedEmail() {
        if (MainApp.appComponents.getResourceManager().isReady()) {
            return emailInput.getText().toString().trim();
        } else {
            return emailInput.getText().toString().toLowerCase().trim();
        }
    }

    private void setContinuation(ForgotPasswordContinuation continuation) {
        this.continuation = continuation;
    }

    private final SimpleTextWatcher confirmWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            String confirm = s.toString();

            // Compares against the text of passwordLayout's edit text; requireNonNull throws if
            // the layout has no edit text attached.
            if (confirm.equals(Objects.requireNonNull(passwordLayout.getEditText()).getText().toString())) {
                confirmPasswordLayout.setErrorEnabled(false);
                confirmValid = true;
            } else {
                confirmPasswordLayout.setErrorEnabled(true);
                confirmPasswordLayout.setError(Sydalio.getString(getApplicationContext(), R.string.error_confirm_password));
                confirmValid = false;
            }
            updateResetButtonState();
        }
    };
    private final SimpleTextWatcher codeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

            // Only the length is checked: "12345" shows the error and "123456" or anything longer
            // is accepted, whatever its characters.
            if (verificationCodeInput.getText().toString().length() >= 6) {
                verificationCodeLayout.setErrorEnabled(false);
                codeValid = true;
            } else {
                verificationCodeLayout.setErrorEnabled(true);
                verificationCodeLayout.setError(Sydalio.getString(getApplicationContext(), R.string.label_verification_code_error));
                codeValid = false;
            }
            updateResetButtonState();
        }
    };

    /**
     * The pattern is compiled on every call, which means four compilations per keystroke in the
     * password field.
     */
    private boolean matchesPattern(String pattern, String input) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * Only a 200 status is acted on; any other status just closes the progress dialog. With a 200
     * and the error-message field set to USERNAME_EXISTS, the account is treated as found and a
     * Cognito code request follows. Any other value shows the message text. A null error message
     * is shown as username-not-found on the username field.
     */
    private void onSendCodeResponse(String username, DataResponse response) throws Exception {
        Util.hideProgressDialog();
        if (response.getStatusCode() == 200) {
            if (response.getErrorMessage() != null) {
                if (response.getErrorMessage().equalsIgnoreCase("USERNAME_EXISTS")) {
                    requestVerificationCode(username, forgotPasswordMessage);
                } else {
                    usernameValid = false;
                    showError(response.getMessage());
                }
            } else {
                usernameLayout.setError(ResourceUtils.getFormattedString(R.string.label_username_not_found));
            }
            AppLogger.info(LogTags.AUTH, response.getMessage());
        }
    }

    /**
     * Closes the progress dialog opened in onClick before showing the throwable's message in an
     * error dialog.
     */
    private void onSendCodeError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        AppLogger.errorClassThrowable(getClass(), throwable);
        showError(throwable.getMessage());
    }

    /**
     * Receives the Cognito forgot-password callbacks for both the code request and the final
     * password submit, so each callback first closes the progress dialog that was opened before
     * the call.
     */
    ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {
        @Override
        public void onSuccess() {

            Util.hideProgressDialog();
            // The OK button of this dialog leads to onPasswordUpdatedOk, which starts the sync and
            // sign-out path.
            showMessage(Sydalio.getString(getApplicationContext().getResources(), R.string.password_updated));

        }

        @Override
        public void getResetCode(ForgotPasswordContinuation forgotPasswordContinuation) {

            Util.hideProgressDialog();

                // The delivery destination reported by Cognito is appended after a space to the
                // localized instruction text.
                String emailMessage = forgotPasswordContinuation.getParameters().getDestination();
                String fullMessage = Sydalio.getString(getApplicationContext().getResources(), R.string.label_set_your_new_password_email_address) + " " + emailMessage;

                Sydalio.setText(forgotPasswordMessage, fullMessage);
                forgotPasswordMessage.setVisibility(View.VISIBLE);

                if (resendPending) {
                    // During the five seconds, with one-second ticks, the resend link is disabled,
                    // italic and shows the resent label. onFinish clears resendPending and
                    // restores the link.
                    new CountDownTimer(5 * 1000, 1000)
                    {
                        @Override
                        public void onFinish() {
                            resendPending = false;
                            resendCodeView.setEnabled(true);
                            resendCodeView.setTypeface(null, Typeface.NORMAL);
                            Sydalio.setText(resendCodeView, Sydalio.getString(getApplicationContext().getResources(), R.string.label_resend_code));
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onTick(long millisUntilFinished) {
                            resendCodeView.setEnabled(false);
                            resendCodeView.setTypeface(null, Typeface.ITALIC);
                            Sydalio.setText(resendCodeView, Sydalio.getString(getApplicationContext().getResources(), R.string.label_verification_code_resent));
                        }
                    }.start();
                } else {
                    // Only on the first request does the user see this dialog; its OK switches
                    // from the request layout to the set-password layout.
                    showMessageDialog(Sydalio.getString(getApplicationContext().getResources(), R.string.label_verification_code_sent));
                }
                // A resend replaces the stored continuation, so the next submit uses the latest
                // code request.
                setContinuation(forgotPasswordContinuation);

        }

        @Override
        public void onFailure(Exception e) {

            Util.hideProgressDialog();
            AppLogger.error(LogTags.AUTH, "onFailure: " + AuthManager.getErrorCode(e));
            String errorMessage = null;
            String lErrorCode = AuthManager.getErrorCode(e);

            // Codes that concern the account or request state switch back to the request layout.
            // INVALID_OTP and OTP_EXPIRED keep the set-password layout so the user can retry or
            // resend. Any unlisted code is shown as the raw code string.
            switch (lErrorCode) {
                case "LIMIT_EXCEEDED":
                    showOtpRequestView();
                    errorMessage = Sydalio.getString(getApplicationContext().getResources(), R.string.label_attempt_limit_exceeded);
                    break;
                case "INVALID_OTP":
                    errorMessage = Sydalio.getString(getApplicationContext().getResources(), R.string.label_verification_code_invalid);
                    break;
                case "OTP_EXPIRED":
                    errorMessage = Sydalio.getString(getApplicationContext().getResources(), R.string.label_verification_code_expired);
                    break;
                case "EMAIL_NOT_VERIFIED":
                    showOtpRequestView();
                    errorMessage = Sydalio.getString(getApplicationContext().getResources(), R.string.email_not_verified);
                    break;
                case "PARTICIPANT_ACCOUNT_DEACTIVE":
                    showOtpRequestView();
                    errorMessage = Sydalio.getString(getApplicationContext().getResources(), R.string.label_account_deactivated);
                    break;
                case "USERNAME_NOT_FOUND":
                    showOtpRequestView();
                    errorMessage = Sydalio.getString(getApplicationContext().getResources(), R.string.label_username_not_found);
                    break;
                case "EMAIL_NOT_FOUND":
                    showOtpRequestView();
                    errorMessage = Sydalio.getString(getApplicationContext().getResources(), R.string.label_user_email_not_found);
                    break;
                case "NOT_REGISTERED":
                    showOtpRequestView();
                    errorMessage = Sydalio.getString(getApplicationContext().getResources(), R.string.label_account_not_registered);
                    break;
                default:
                    errorMessage = lErrorCode;
                    break;
            }
            showError(errorMessage);

        }
    };

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void hideProgressView() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * The view is made visible at alpha 0 when the animation starts, so showLoading fades it in
     * from transparent instead of showing it at full opacity first.
     */
    private void showProgressView() {
        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(0);
    }

    /**
     * Runs on the OK of the code-sent dialog and is the only route from the request layout to the
     * set-password layout besides the view methods.
     */
    private void onSuccessDialogOk(DialogInterface dialog, int id) {
        dialog.dismiss();
        showSetOtpView();
    }

    /**
     * The password-updated dialog's OK goes straight to showPasswordSent, which checks the network
     * before syncing.
     */
    private void onPasswordUpdatedOk(DialogInterface dialog, int id) {
        showPasswordSent();
    }

    private boolean onPasswordKey(View v, int keyCode, KeyEvent event) {
        // This runs only on the delete key, as the method comment requires. Returning false lets
        // the edit text still handle the key and delete the character.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Only the confirm match is re-checked here; passwordValid keeps the password watcher's
            // result. With an empty confirm field, confirmValid keeps its last stored value.
            validateConfirmPassword();
            updateResetButtonState();
        }
        return false;
    }

    /**
     * Validates the password once again by comparing it with confirm password if it has value.
     * Requirement:- onDelete key press on password edit text.
     *
     * @return <code>true</code> if confirm password matches the password; the previous result if confirm password is empty.
     */
    private boolean validateConfirmPassword() {
        String confirm = confirmPasswordInput.getText().toString();
        if (confirm.length() != 0) {
            if (confirm.equals(Objects.requireNonNull(passwordLayout.getEditText()).getText().toString())) {
                confirmPasswordLayout.setErrorEnabled(false);
                confirmValid = true;
            } else {
                confirmPasswordLayout.setErrorEnabled(true);
                confirmPasswordLayout.setError(Sydalio.getString(getApplicationContext(), R.string.error_confirm_password));
                confirmValid = false;
            }
        }
        return confirmValid;
    }

    /**
     * On success the presenter signs the user out. On failure only an error is shown and the
     * session is kept.
     */
    private void onDataSyncResult(boolean succeeded, String result) {

        AppLogger.debug(LogTags.DATA_SYNC, "Pending Data Sync is in progress");
        hideLoading();

        if (succeeded) {
            presenter.signOut(this);
            AppLogger.debug(LogTags.DATA_SYNC, "Data Sync is successful");
        } else {
            showError(result);
            AppLogger.errorFormat(LogTags.DATA_SYNC, "Sync Error :  %s ", result);
        }

    }

    /**
     * The loading view is faded in before the sync starts, and onDataSyncResult fades it out when
     * the callback arrives.
     */
    private void startPasscodeAttempt() {

        showLoading();
        startAccountSync((succeeded, error) -> onDataSyncResult(succeeded, error));

    }

    private void updateSubmitButton() {
        // The button is enabled when either the email is valid, or the username is non-empty and
        // usernameValid is true. In Cognito mode with the email field hidden, typing "ab" sets
        // usernameValid and enables the button.
        if (!(presenter.isValidEmail(getNormalizedEmail())) && !(presenter.isNotEmpty(usernameInput.getText().toString()) && usernameValid)) {
            resetButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_inactive));
            resetButton.setTextColor(ContextCompat.getColor(this, R.color.warm_grey));
            resetButton.setEnabled(false);
        } else {
            resetButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_active));
            resetButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            resetButton.setEnabled(true);
        }
    }

    /**
     * The result is applied to the set-password button and is recomputed by each watcher and by
     * the delete-key listener.
     */
    private void updateResetButtonState() {

        if (passwordValid && confirmValid && codeValid) {
            setPasswordButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_active));
            setPasswordButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            setPasswordButton.setEnabled(true);
        } else {
            setPasswordButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_inactive));
            setPasswordButton.setTextColor(ContextCompat.getColor(this, R.color.warm_grey));
            setPasswordButton.setEnabled(false);
        }
    }

    private void showOtpRequestView() {
        otpRequestLayout.setVisibility(View.VISIBLE);
        setOtpLayout.setVisibility(View.GONE);
    }

    private void showSetOtpView() {
        otpRequestLayout.setVisibility(View.GONE);
        setOtpLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does the same as checkNetworkAvailable, but always uses the application context.
     */
    private boolean checkNetwork() {
        if (!Util.isNetworkAvailable(this.getApplicationContext())) {
            showError(Sydalio.getString(getApplicationContext().getResources(), R.string.no_internet));
            return false;
        } else {
            return true;
        }
    }

    private boolean checkNetworkAvailable(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            showError(Sydalio.getString(getResources(), R.string.no_internet));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Expects the caller to have opened the progress dialog; both subscriber callbacks close it.
     * The languageId argument is passed through to createUserName unchanged.
     */
    @SuppressLint("CheckResult")
    public void requestPasswordReset(final String username, final String languageId) {
        if (checkNetwork()) {

            MainApp.storageComponents.getApiClient()
                    .createUserName(username, languageId)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(
                            response -> onSendCodeResponse(username, response),
                            throwable -> onSendCodeError(throwable)
                    );

        }
    }

    /**
     * Unlike showError, the OK here also switches to the set-password layout.
     */
    public void showMessageDialog(String message) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        Sydalio.setMessage(mBuilder, message);
        Sydalio.setPositiveButton(mBuilder, Sydalio.getString(getResources(), R.string.label_ok),
                (dialog, id) -> onSuccessDialogOk(dialog, id));
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Sydalio.setMessage(builder, message);
        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.label_ok),
                (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showLoading() {
        // The animation is not started explicitly; a ViewPropertyAnimator runs on its own once
        // configured. The start action makes the view visible before the fade.
        progressView.animate()
                .alpha(1)
                .withStartAction(() -> showProgressView());
    }

    @Override
    public void hideLoading() {
        // The view is set to GONE only after the fade to transparent ends.
        progressView.animate()
                .alpha(0)
                .withEndAction(() -> hideProgressView());
    }

    @Override
    public void navigateHome() {

        Intent intent;
        // The static notification flag is consumed here, so only the next navigation goes to
        // onboarding because of it.
        if (MainActivity.notificationActive) {
            intent = new Intent(this, OnboardingActivity.class);
            MainActivity.notificationActive = false;
        } else {
            // When the cached "country" preference is true, the user goes to country and language
            // selection with isRefresh false, and otherwise to onboarding.
            if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
                intent = new Intent(this, CountryAndLanguageSelectionActivity.class);
                intent.putExtra("isRefresh", false);
            } else {
                intent = new Intent(this, OnboardingActivity.class);
            }
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target if it is on the
        // stack, and finish removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();

    }

    @Override
    public void startAccountSync(DataSyncAdapter.SyncCallback syncCallback) {
        MainApp.appComponents.getDataSyncAdapter().sendPendingData(this, syncCallback);
    }

    @Override
    public void showMessage(String message) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        Sydalio.setMessage(mBuilder, message);
        Sydalio.setPositiveButton(mBuilder, Sydalio.getString(getResources(), R.string.label_ok),
                (dialog, id) -> onPasswordUpdatedOk(dialog, id));
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();

    }

    @Override
    public void showWarning(String message) {
        // not required
    }

    @Override
    public String getCurrentUserEmail() {
        return emailInput.getText().toString();
    }

    /**
     * The network is checked before anything else. If it passes, the sync starts and the
     * "passcodeattemptstatus" preference is written as "true" right away, without waiting for the
     * sync result.
     */
    @Override
    public void showPasswordSent() {
        if (checkNetworkAvailable(this)) {
            startPasscodeAttempt();
            PreferenceCache.getPreferences(true)
                    .edit()
                    .putString("passcodeattemptstatus", "true")
                    .apply();
        }
    }

    public void requestVerificationCode(String username, TextView messageView) {

        Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.please_wait), false);
        // Replaces the stored message view with the one passed in. Every caller here passes the
        // current field, so the view normally stays the same.
        this.forgotPasswordMessage = messageView;
        Map<String, String> resetParams = new HashMap<>();
        resetParams.put("userType", "participant");
        resetParams.put("requestFor", "FORGOT_PASSWORD");
        resetParams.put("studyId", MainApp.storageComponents.getApiClient().getStudyId());
        // The parameters map is sent with the request; the outcome arrives in
        // forgotPasswordHandler, either as getResetCode or as onFailure.
        AuthManager.getUserPool().getUser(username).forgotPasswordInBackground(resetParams, forgotPasswordHandler);

    }

    /**
     * Requires a continuation stored by getResetCode; the set-password button's validity flags do
     * not check this. The result arrives in forgotPasswordHandler's onSuccess or onFailure.
     */
    public void setNewPassword(String password, String code) {

        Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.please_wait), false);

        continuation.setPassword(password);
        continuation.setVerificationCode(code);
        continuation.continueTask();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.bt_reset) {
            if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                // The username is lowercased and trimmed the same way here and in the resend
                // branch, so both requests go to the same user. Blank input is ignored without
                // feedback.
                String userName = usernameInput.getText().toString().toLowerCase().trim();
                if (!userName.isEmpty()) {
                    Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.please_wait), false);
                    requestPasswordReset(userName, PreferenceCache.getPreferences(true).getString("languageId", ""));
                }
            } else {
                String currentLanguage = PreferenceCache.getPreferences(true).getString("languageId", "");
                // In email mode, a study-list lookup is done instead of a direct reset only when
                // the otpRequired preference is false and instance mode is enabled.
                if (!PreferenceCache.get(PrefKeys.otpRequired).booleanValue() && MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                    presenter.fetchStudyList(getNormalizedEmail(), currentLanguage);
                } else {
                    presenter.forgotPassword(getNormalizedEmail(), currentLanguage, true);
                }
            }
        } else if (id == R.id.btnSetPassword) {
            setNewPassword(newPasswordInput.getText().toString(), verificationCodeInput.getText().toString());
        } else if (id == R.id.tvResendCode) {
            // Must be set before the request, because getResetCode reads it to choose between the
            // countdown and the dialog.
            resendPending = true;
            requestVerificationCode(usernameInput.getText().toString().toLowerCase().trim(), forgotPasswordMessage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_attempt_finish);
        Sydalio.setTitle(this, "");
        forgotPasswordLink = findViewById(R.id.tv_forgotpswd);
        usernameLayout = findViewById(R.id.textInput_UserName);
        usernameInput = findViewById(R.id.et_UserName);
        emailLayout = findViewById(R.id.textInput_email);
        emailInput = findViewById(R.id.et_email);
        resetButton = findViewById(R.id.bt_reset);
        resetButton.setOnClickListener(this);
        otpRequestLayout = findViewById(R.id.rrGetOTP);
        setOtpLayout = findViewById(R.id.llSetOTP);
        progressView = findViewById(R.id.progress);
        forgotPasswordMessage = findViewById(R.id.textViewForgotPasswordMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        resendCodeView.setOnClickListener(this);
        passwordLayout = findViewById(R.id.textInput_password);
        newPasswordInput = findViewById(R.id.et_new_password);
        confirmPasswordLayout = findViewById(R.id.textInput_confirm_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);
        verificationCodeLayout = findViewById(R.id.textInput_verification_code);
        verificationCodeInput = findViewById(R.id.et_verification_code);
        setPasswordButton = findViewById(R.id.btnSetPassword);
        setPasswordButton.setOnClickListener(this);
        minCharView = findViewById(R.id.min_char);
        minLetterView = findViewById(R.id.min_oneletter);
        minNumberView = findViewById(R.id.min_onenumber);
        minSymbolView = findViewById(R.id.min_onesymbol);
        // In Cognito mode the password, confirm, code and username watchers are attached and only
        // the username field is shown. In the other mode the username check is skipped by
        // presetting usernameValid.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            AuthManager.init(getApplicationContext(), false);
            Sydalio.setText(forgotPasswordLink, R.string.label_forgot_password_sub_title);
            newPasswordInput.addTextChangedListener(passwordWatcher);
            newPasswordInput.setOnKeyListener(keyListener);
            confirmPasswordInput.addTextChangedListener(confirmWatcher);
            verificationCodeInput.addTextChangedListener(codeWatcher);
            usernameInput.addTextChangedListener(usernameWatcher);
            emailLayout.setVisibility(View.GONE);
            usernameLayout.setVisibility(View.VISIBLE);
        } else {
            usernameValid = true;
            emailInput.addTextChangedListener(usernameWatcher);
        }
        // The presenter is created after the watchers are registered. updateSubmitButton calls the
        // presenter, so no text change may reach it before this line.
        presenter = new LoginPresenterImpl(this);
        presenter.setView(this);
        // Attaches the watcher to the email field in both modes, so reset-button state follows
        // email edits.
        emailInput.addTextChangedListener(usernameWatcher);
    }
}
