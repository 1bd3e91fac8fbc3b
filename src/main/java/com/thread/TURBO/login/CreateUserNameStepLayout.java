/*
 * Runs one step of a step-based flow in which the user enters a verification code, picks a
 * username and sets a password, then submits them through the API client. Four text watchers each
 * update one validity flag and call updateSubmitButton, which enables submit only while all four
 * flags are true; the username flag becomes true only after a delayed server availability check
 * reports the name free. initialize must run first, because it stores the step that bindViews
 * reads to choose between the auth-enabled path (phone number and email, code prefilled) and the
 * contact path (one contact shown with the email mask). Server calls go through observable chains
 * whose handlers hide the progress UI, turn server error codes into localized dialogs and, on
 * success, hand control back through StepCallbacks. The resend link is locked for a few seconds by
 * the two timer classes, which read this layout's package-private fields.
 */
package com.thread.TURBO.login;

import app.session.PreferenceCache;
import app.session.ResourceUtils;
import app.ui.adapter.SimpleTextWatcher;
import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jakewharton.rxbinding2.widget.RxTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.datasync.adapter.DataSyncAdapter;
import com.thread.TURBO.utils.Util;
import com.thread.widget.PwdTextView;

import androidx.core.content.ContextCompat;

import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

/**
 * Implements StepLayout for the step framework and LoginView for dialogs and loading; the lint
 * suppression covers the switch on R.id values in onClick.
 */
@SuppressLint("NonConstantResourceId")
public class CreateUserNameStepLayout extends LinearLayout implements StepLayout, LoginView {

    /**
     * Package-private because ResendCodeTimer and ResendCountdownTimer read it to load the resend
     * label; it is the constructor's context, also used for dialogs and string lookups.
     */
    Context context;
    /**
     * Set by setCallbacks; isBackEventConsumed and showPasswordSent dereference it, so the
     * framework must call setCallbacks before either of them runs.
     */
    private StepCallbacks callbacks;

    /**
     * Changed only through showLoading and hideLoading, which fade its alpha and switch its
     * visibility.
     */
    @BindView(R.id.progressCreateUserName)
    View progressCreateUserName;

    @BindView(R.id.textInputCreateUserNamePassword)
    TextInputLayout textInputCreateUserNamePassword;

    @BindView(R.id.textInputCreateUserName)
    TextInputLayout textInputCreateUserName;

    @BindView(R.id.textViewCreateUserNameMessage)
    TextView textViewCreateUserNameMessage;

    @BindView(R.id.editTextUserName)
    EditText editTextUserName;

    /**
     * The three username rule indicators; validateUsername and onCheckUsernameResponse set each to
     * passed, failed (setDrawable) or gray (setGrayCheck).
     */
    @BindView(R.id.createUserNameNameUnique)
    PwdTextView createUserNameNameUnique;

    @BindView(R.id.createUserNameMinChar)
    PwdTextView createUserNameMinChar;

    @BindView(R.id.createUserNameSpecialCharacter)
    PwdTextView createUserNameSpecialCharacter;

    @BindView(R.id.btnSetCreateUserName)
    Button btnSetCreateUserName;

    @BindView(R.id.textInputVerificationCode)
    TextInputLayout textInputVerificationCode;
    @BindView(R.id.etVerificationCode)
    EditText etVerificationCode;

    /**
     * Package-private so both timer classes can disable it and swap its label while a countdown
     * runs.
     */
    @BindView(R.id.tvCreateUserNameResendCode)
    TextView tvCreateUserNameResendCode;

    /**
     * The four password rule indicators, set from the current text by passwordWatcher on every
     * edit.
     */
    @BindView(R.id.pTVMin_char)
    PwdTextView pTVMin_char;

    @BindView(R.id.tvOneLetter)
    PwdTextView tvOneLetter;

    @BindView(R.id.pTVMin_onenumber)
    PwdTextView pTVMin_onenumber;

    @BindView(R.id.pTVMin_onesymbol)
    PwdTextView pTVMin_onesymbol;

    @BindView(R.id.etCreateUserNameNewPassword)
    EditText etCreateUserNameNewPassword;

    @BindView(R.id.etConfirm_password)
    EditText etConfirm_password;

    @BindView(R.id.textInputConfirm_password)
    TextInputLayout textInputConfirm_password;

    /**
     * Assigned in initialize; bindViews reads its phone number, email or contact, so it must be
     * stored before binding.
     */
    private CreateUserNameStep step;
    /**
     * Not null once initialize has run; isBackEventConsumed passes it to onSaveStep.
     */
    private StepResult<Boolean> stepResult;
    /**
     * Shared by the username watcher, the delayed availability runnable and onClick; each
     * keystroke overwrites it with the raw field text, and the runnable and onClick replace it
     * with a trimmed, lower-cased form.
     */
    private String username;
    /**
     * phoneNumber and email are filled only on the auth-enabled path and contact only on the other
     * one, matching the branch bindViews takes; onClick picks the same branch, so the unused ones
     * stay null.
     */
    private String phoneNumber, email, contact;
    /**
     * One flag per input; updateSubmitButton enables submit only when all four are true.
     * usernameValid is set true only in onCheckUsernameResponse, after the server reports the name
     * as free.
     */
    private boolean verificationCodeValid = false, usernameValid = false, passwordValid = false, confirmPasswordValid = false;

    /**
     * All three constructors only keep the context; the views are inflated and bound later, when
     * initialize calls bindViews.
     */
    public CreateUserNameStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public CreateUserNameStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CreateUserNameStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * ============================================================
     * OnError: This method is the error handler for sending verification code functionality.
     * it receives a Throwable error object as input.
     */
    private void onSendVerificationCodeError(Throwable throwable) throws Exception {
        // Closes the blocking dialog opened by sendVerificationCode; the failure is only logged
        // and nothing is shown to the user.
        Util.hideProgressDialog();
        AppLogger.errorClassThrowable(this.getClass(), throwable);
    }

    /**
     * Auth-path counterpart of onSendVerificationCodeResponse: the countdown starts only for a 200
     * status with no error message, and any other outcome only closes the progress dialog.
     */
    private void onResendCodeResponse(DataResponse dataResponse) throws Exception {
        Util.hideProgressDialog();
        if (dataResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            if (dataResponse.getErrorMessage() == null) {
                // 5000 ms in total with 1000 ms ticks keeps the resend link disabled for about
                // five seconds.
                CountDownTimer resendCountdownTimer = new ResendCountdownTimer(this, 5000, 1000);
                resendCountdownTimer.start();
            }
            AppLogger.info(LogTags.API_RESPONSE, dataResponse.getMessage());
        }
    }

    /**
     * ============================================================
     * OnError : This method is the error handler for resend code functionality.
     */
    private void onResendCodeError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        AppLogger.errorClassThrowable(this.getClass(), throwable);
    }

    /**
     * OK-button handler for showError; it is static because it needs nothing but the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    /**
     * ============================================================
     * show progress: This method is used to show progress.
     */
    private void showProgress() {
        progressCreateUserName.setVisibility(View.VISIBLE);
        // Alpha starts at 0 so that showLoading, which calls this as its start action,
        // fades the view in from transparent.
        progressCreateUserName.setAlpha(0f);
    }

    /**
     * ============================================================
     * dialog ok: This method leaves the step once the success dialog is confirmed.
     */
    private void onSuccessDialogOk(DialogInterface dialog, int which) {
        // Runs only from the OK button of showMessage, which is shown after a successful
        // submission; showPasswordSent then saves the step with a null result.
        showPasswordSent();
    }

    /**
     * ============================================================
     * onCreateUsernameResponse: create username response
     */
    private void onCreateUsernameResponse(DataResponse dataResponse) throws Exception {
        // Handles the reply to submitUsernameNoAuth. Only a 200 status is acted on: a non-null
        // error message is mapped to a localized string and shown with showError, while no error
        // shows the success message, whose OK leaves the step. Other statuses only hide the
        // loader, with no dialog and no log.
        hideLoading();
        if (dataResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            if (dataResponse.getErrorMessage() != null) {
                String errorMessage = dataResponse.getErrorMessage();
                // Codes not listed keep their raw server text, so an unlisted code is shown as it
                // arrived, while for example LIMIT_EXCEEDED is replaced by
                // label_attempt_limit_exceeded.
                switch (errorMessage) {
                    case "USERNAME_NOT_FOUND":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_username_not_found);
                        break;
                    case "EMAIL_NOT_FOUND":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_user_email_not_found);
                        break;
                    case "PHONE_NOT_FOUND":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_user_phone_not_found);
                        break;
                    case "INVALID_OTP":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_verification_code_invalid);
                        break;
                    case "OTP_EXPIRED":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_verification_code_expired);
                        break;
                    case "NOT_REGISTERED":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_account_not_registered);
                        break;
                    case "PARTICIPANT_ACCOUNT_DEACTIVE":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_account_deactivated);
                        break;
                    case "LIMIT_EXCEEDED":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_attempt_limit_exceeded);
                        break;
                }
                showError(errorMessage);
            } else {
                // Its OK button calls onSuccessDialogOk, the only route from a successful submit
                // back to the step framework.
                showMessage(Sydalio.getString(context.getResources(), R.string.label_username_created));
            }
            AppLogger.info(LogTags.API_RESPONSE, dataResponse.getMessage());
        }
    }

    /**
     * ============================================================
     * OnError: This method is the error handling for create username functionality
     */
    private void onCreateUsernameError(Throwable throwable) throws Exception {
        // Failures only stop the loader and log; the flags are untouched, so the submit button
        // keeps its state and can be pressed again.
        hideLoading();
        AppLogger.errorClassThrowable(this.getClass(), throwable);
    }

    /**
     * ============================================================
     * onSubmitUsernameWithAuthResponse: submit username with auth response
     */
    private void onSubmitUsernameWithAuthResponse(DataResponse dataResponse) throws Exception {
        // Same mapping and outcomes as onCreateUsernameResponse, for submissions made through
        // submitUsernameWithAuth on the auth-enabled path.
        hideLoading();
        if (dataResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            if (dataResponse.getErrorMessage() != null) {
                String errorMessage = dataResponse.getErrorMessage();
                switch (errorMessage) {
                    case "USERNAME_NOT_FOUND":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_username_not_found);
                        break;
                    case "EMAIL_NOT_FOUND":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_user_email_not_found);
                        break;
                    case "PHONE_NOT_FOUND":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_user_phone_not_found);
                        break;
                    case "INVALID_OTP":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_verification_code_invalid);
                        break;
                    case "OTP_EXPIRED":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_verification_code_expired);
                        break;
                    case "NOT_REGISTERED":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_account_not_registered);
                        break;
                    case "PARTICIPANT_ACCOUNT_DEACTIVE":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_account_deactivated);
                        break;
                    case "LIMIT_EXCEEDED":
                        errorMessage = Sydalio.getString(context.getResources(), R.string.label_attempt_limit_exceeded);
                        break;
                }
                showError(errorMessage);
            } else {
                showMessage(Sydalio.getString(context.getResources(), R.string.label_username_created));
            }
            AppLogger.info(LogTags.API_RESPONSE, dataResponse.getMessage());
        }
    }

    /**
     * ============================================================
     * OnError: onSubmitUsernameWithAuthError
     */
    private void onSubmitUsernameWithAuthError(Throwable throwable) throws Exception {
        hideLoading();
        AppLogger.errorClassThrowable(this.getClass(), throwable);
    }


    /**
     * ============================================================
     * verification code watcher
     */
    private final SimpleTextWatcher verificationCodeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Only the length is checked, not the content: six or more characters count as valid,
            // so "12345" shows the error and "123456" clears it.
            if (etVerificationCode.getText().toString().length() >= 6) {
                textInputVerificationCode.setErrorEnabled(false);
                verificationCodeValid = true;
            } else {
                textInputVerificationCode.setErrorEnabled(true);
                textInputVerificationCode.setError(Sydalio.getString(context, R.string.label_verification_code_error));
                verificationCodeValid = false;
            }
            updateSubmitButton();
        }
    };


    /**
     * ============================================================
     * create username watcher
     */
    private final SimpleTextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // validateUsername runs first, so the button is recomputed with usernameValid already
            // cleared for any non-empty edit.
            validateUsername(s.toString());
            updateSubmitButton();
        }

        // Checks the rules in a fixed order and stops at the first failure: Util.firstCharacter,
        // then a minimum of eight characters, then Util.lastCharacter, then
        // Util.checkSpecialCharactersBetweenString together with a space test. Only when all of
        // them pass is an availability check scheduled. For example, a seven-character name that
        // passes the first check marks length failed, special characters passed and uniqueness
        // gray.
        private void validateUsername(String text) {
            username = editTextUserName.getText().toString();
            // Empty input sets all three indicators to gray instead of marking them failed.
            if (text.length() == 0) {
                textInputCreateUserName.setError("");
                createUserNameMinChar.setGrayCheck();
                createUserNameSpecialCharacter.setGrayCheck();
                createUserNameNameUnique.setGrayCheck();
            }
            if ((username != null) && (text.length() != 0)) {
                // Each non-empty edit invalidates the name until the server confirms it again.
                usernameValid = false;
                if (!Util.firstCharacter(username)) {
                    // Here the special-character indicator is marked failed while the length
                    // indicator still tracks the length, so a nine-character name shows length as
                    // passed.
                    boolean hasMinChars = text.length() >= 8;
                    createUserNameMinChar.setDrawable(hasMinChars);
                    createUserNameSpecialCharacter.setDrawable(false);
                    createUserNameNameUnique.setGrayCheck();
                    textInputCreateUserName.setError(ResourceUtils.getFormattedString(R.string.label_error_condition_username));
                } else if (text.length() < 8) {
                    createUserNameMinChar.setDrawable(false);
                    createUserNameSpecialCharacter.setDrawable(true);
                    createUserNameNameUnique.setGrayCheck();
                    textInputCreateUserName.setError(ResourceUtils.getFormattedString(R.string.label_error_short_username));
                } else {
                    if (!Util.lastCharacter(username)) {
                        createUserNameMinChar.setDrawable(true);
                        createUserNameSpecialCharacter.setDrawable(false);
                        createUserNameNameUnique.setGrayCheck();
                        textInputCreateUserName.setError(ResourceUtils.getFormattedString(R.string.label_error_condition_username));
                    } else {
                        if (!Util.checkSpecialCharactersBetweenString(username) && !username.contains(" ")) {
                            textInputCreateUserName.setError("");
                            createUserNameMinChar.setDrawable(true);
                            createUserNameSpecialCharacter.setDrawable(true);
                            String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
                            // check availability on the server after a short delay
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // The runnable reads username when it runs, one second after
                                // posting, so it uses whatever the latest keystroke stored; the
                                // length is checked again because that text may have become
                                // shorter. Each qualifying keystroke posts its own runnable, so
                                // fast typing can send several checks, and requestUsernameCheck
                                // drops replies for text that is no longer in the field.
                                if (username.length() >= 8) {
                                    // Normalized with Locale.ROOT in the same way
                                    // requestUsernameCheck normalizes the field, so its staleness
                                    // comparison can match; "AliceSmith9" becomes "alicesmith9".
                                    username = username.trim().toLowerCase(Locale.ROOT);
                                    requestUsernameCheck(username, languageId);
                                } else {
                                    createUserNameMinChar.setDrawable(false);
                                    textInputCreateUserName.setError(ResourceUtils.getFormattedString(R.string.label_error_short_username));
                                    usernameValid = false;
                                }
                            }, 1000);
                        } else {
                            // Reached when Util.checkSpecialCharactersBetweenString flags the name
                            // or it contains a space; length is shown as passed and no server
                            // check is made.
                            createUserNameMinChar.setDrawable(true);
                            createUserNameSpecialCharacter.setDrawable(true);
                            createUserNameNameUnique.setGrayCheck();
                            textInputCreateUserName.setError(ResourceUtils.getFormattedString(R.string.label_error_special_username));
                        }
                    }
                }
            }
        }
    };
    /**
     * ============================================================
     * OnError: This method is the error handler for the username check.
     */
    private void onCheckUsernameError(Throwable throwable) throws Exception {
        // The loader was started by requestUsernameCheck, so it has to be hidden here as well; the
        // error is only logged.
        hideLoading();
        AppLogger.errorClassThrowable(this.getClass(), throwable);
    }

    /**
     * ============================================================
     * verify if user name exist or not
     * if exist ask to pick a different username
     * else username is valid
     */
    private void onCheckUsernameResponse(DataResponse dataResponse) throws Exception {
        // Called only from requestUsernameCheck, and only while the reply still matches the
        // current field text. It re-runs validateUsername's rule chain on the current text to keep
        // the indicators consistent, then sets the uniqueness indicator from the server answer.
        // usernameValid becomes true only when no error message came back and every local rule
        // passes.
        if (dataResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            //VERIFY USER NAME ALREADY EXISTS OR NOT
            if (dataResponse.getErrorMessage() != null) {
                // USERNAME_EXISTS is compared ignoring case; any other error message leads to a
                // dialog showing the response's general message rather than the code.
                if (dataResponse.getErrorMessage().equalsIgnoreCase("USERNAME_EXISTS")) {
                    if (!Util.firstCharacter(editTextUserName.getText().toString())) {
                        boolean hasMinChars = editTextUserName.getText().toString().length() >= 8;
                        createUserNameMinChar.setDrawable(hasMinChars);
                        createUserNameSpecialCharacter.setDrawable(false);
                    } else if (editTextUserName.getText().toString().length() < 8) {
                        createUserNameMinChar.setDrawable(false);
                        createUserNameSpecialCharacter.setDrawable(true);
                    } else {
                        if (!Util.lastCharacter(editTextUserName.getText().toString())) {
                            createUserNameMinChar.setDrawable(true);
                            createUserNameSpecialCharacter.setDrawable(false);
                        } else {
                            if (!Util.checkSpecialCharactersBetweenString(editTextUserName.getText().toString()) && !editTextUserName.getText().toString().contains(" ")) {
                                createUserNameMinChar.setDrawable(true);
                                createUserNameSpecialCharacter.setDrawable(true);
                            } else {
                                createUserNameMinChar.setDrawable(true);
                                createUserNameSpecialCharacter.setDrawable(true);
                            }
                        }
                    }
                    // Whatever the local rules showed, a taken name ends with the in-use error, a
                    // failed uniqueness indicator and usernameValid set to false.
                    textInputCreateUserName.setError(Sydalio.getString(this.getResources(), R.string.label_username_already_use));
                    createUserNameNameUnique.setDrawable(false);
                    usernameValid = false;
                    hideLoading();
                } else {
                    hideLoading();
                    showError(dataResponse.getMessage());
                }
            } else {
                if (!Util.firstCharacter(editTextUserName.getText().toString())) {
                    boolean hasMinChars = editTextUserName.getText().toString().length() >= 8;
                    createUserNameMinChar.setDrawable(hasMinChars);
                    createUserNameSpecialCharacter.setDrawable(false);
                    hideLoading();
                } else if (editTextUserName.getText().toString().length() < 8) {
                    createUserNameMinChar.setDrawable(false);
                    createUserNameSpecialCharacter.setDrawable(true);
                    hideLoading();
                } else {
                    if (!Util.lastCharacter(editTextUserName.getText().toString())) {
                        createUserNameMinChar.setDrawable(true);
                        createUserNameSpecialCharacter.setDrawable(false);
                        hideLoading();
                    } else {
                        if (!Util.checkSpecialCharactersBetweenString(editTextUserName.getText().toString()) && !editTextUserName.getText().toString().contains(" ")) {
                            textInputCreateUserName.setError("");
                            createUserNameMinChar.setDrawable(true);
                            createUserNameSpecialCharacter.setDrawable(true);
                            createUserNameNameUnique.setDrawable(true);
                            usernameValid = true;
                            // Success keeps the loader visible for three more seconds before
                            // fading it out; every other branch hides it at once.
                            new Handler(Looper.getMainLooper()).postDelayed(this::hideLoading, 3000);
                        } else {
                            createUserNameMinChar.setDrawable(true);
                            createUserNameSpecialCharacter.setDrawable(true);
                            hideLoading();
                        }
                    }
                }
            }
            AppLogger.info(LogTags.API_RESPONSE, dataResponse.getMessage());
        } else {
            // Non-200 replies only hide the loader; the indicators and usernameValid keep their
            // previous state.
            hideLoading();
        }
    }

    /**
     * ============================================================
     * Password watcher
     */
    private final SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updatePasswordChecks(s.toString());
        }

        // Each indicator is set from its own regex, then replaced by gray if the field is empty.
        // The patterns are lookaheads tested with find, so each asks whether the text holds at
        // least one letter, digit or listed symbol anywhere: for "abc12345", length, letter and
        // digit pass and symbol fails.
        private void updatePasswordChecks(String text) {
            passwordValid = false;
            pTVMin_char.setDrawable(text.length() >= 8);
            tvOneLetter.setDrawable(matchesPattern("(?=.*[a-zA-Z])", text));
            pTVMin_onenumber.setDrawable(matchesPattern("(?=.*\\d)", text));
            pTVMin_onesymbol.setDrawable(matchesPattern("(?=.*[-/:;()&@\".,?!'\\[\\]{}#%^*+=_\\\\|~<>$`])", text));
            if (text.length() == 0) {
                pTVMin_char.setGrayCheck();
                tvOneLetter.setGrayCheck();
                pTVMin_onenumber.setGrayCheck();
                pTVMin_onesymbol.setGrayCheck();
            }
            // Overall validity comes from Util.isValidPassword, not from the indicator checks
            // above.
            if (text.length() != 0 && !Util.isValidPassword(text)) {
                textInputCreateUserNamePassword.setError(ResourceUtils.getFormattedString(R.string.error_password));
                passwordValid = false;
                updateSubmitButton();
            } else {
                textInputCreateUserNamePassword.setError("");
                // An empty field clears the error but still counts as invalid.
                passwordValid = text.length() != 0;
                // The confirm field is checked again because changing the password can turn an
                // earlier match into a mismatch or the reverse; for example, a confirm text of
                // "abc12345!" becomes valid once the password reaches the same text.
                validateConfirmPassword();
                updateSubmitButton();
            }
        }

    };

    /**
     * ============================================================
     * Password watcher for confirm password edit text
     */
    private final SimpleTextWatcher confirmPasswordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Exact, case-sensitive comparison with the password field; an empty confirm field
            // matches an empty password and counts as valid.
            if (s.toString().equals(etCreateUserNameNewPassword.getText().toString())) {
                textInputConfirm_password.setErrorEnabled(false);
                confirmPasswordValid = true;
            } else {
                textInputConfirm_password.setErrorEnabled(true);
                textInputConfirm_password.setError(Sydalio.getString(context, R.string.error_confirm_password));
                confirmPasswordValid = false;
            }
            updateSubmitButton();
        }
    };

    private final View.OnKeyListener keyListener = (view, keyCode, keyEvent) -> onPasswordKey(view, keyCode, keyEvent);

    /**
     * Backspace in the password field re-runs the confirm check and the button update; returning
     * false leaves the key unconsumed, so the field still handles the deletion.
     */
    private boolean onPasswordKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            validateConfirmPassword();
            updateSubmitButton();
        }
        return false;
    }

    /**
     * ============================================================
     * Validate confirm password
     */
    private boolean validateConfirmPassword() {
        // The flag changes only when the confirm field has text; with an empty confirm field the
        // method returns confirmPasswordValid as earlier checks left it. None of its shown callers
        // use the return value.
        String enterPassword = etConfirm_password.getText().toString();
        if (enterPassword.length() != 0) {
            if (enterPassword.equals(etCreateUserNameNewPassword.getText().toString())) {
                textInputConfirm_password.setErrorEnabled(false);
                confirmPasswordValid = true;
            } else {
                textInputConfirm_password.setErrorEnabled(true);
                textInputConfirm_password.setError(Sydalio.getString(context, R.string.error_confirm_password));
                confirmPasswordValid = false;
            }
        }
        return confirmPasswordValid;
    }

    private void updateSubmitButton() {
        // The flags come from the code, username, password and confirm watchers, and bindViews
        // presets the code flag on the auth-enabled path; any false flag gives the inactive
        // drawable, grey text and a disabled button.
        if (verificationCodeValid && usernameValid && passwordValid && confirmPasswordValid) {
            btnSetCreateUserName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.invitation_buttons_active));
            btnSetCreateUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            btnSetCreateUserName.setEnabled(true);
        } else {
            btnSetCreateUserName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.invitation_buttons_inactive));
            btnSetCreateUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
            btnSetCreateUserName.setEnabled(false);
        }
    }

    /**
     * ============================================================
     * isNetworkAvailable: This method is used to check internet connection
     */
    private boolean isNetworkAvailable() {
        // Shows the no-internet alert itself, so on false a caller only has to undo its own
        // progress UI.
        if (!Util.isNetworkAvailable(context)) {
            Util.showAlertDialog(context, Sydalio.getString(context.getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }

    /**
     * ============================================================
     * maskedEmailMessage: This method is a helper method,
     * this is used to set valid email message.
     *
     * @param emailAddress contains the email address
     * @return email message
     */
    private String maskedEmailMessage(String emailAddress) {
        String maskedEmail = emailAddress.replaceAll("(?<=.)[^@](?=[^@]*?@)|(?:(?<=@.)|(?!^)\\G(?=[^@]*$)).(?=.*\\.)", "*").trim().toLowerCase(); /* regex for email */
        return Sydalio.getString(context.getResources(), R.string.label_set_your_new_password_email_address) + " " +
                maskedEmail;
    }

    /**
     * ============================================================
     * maskedPhoneMessage: This method is a helper method,
     * this is used to set valid phone number message.
     *
     * @param contact contains the phone number, all but the last four characters are masked
     * @param email   contains the text shown fully masked in brackets
     * @return phone message
     */
    private String maskedPhoneMessage(String contact, String email) {
        email = email.replaceAll("\\w(?=\\w{0})", "*");

        // Each word character followed by four more word characters is masked, leaving the last
        // four: "+15551234567" becomes "+*******4567".
        contact = contact.replaceAll("\\w(?=\\w{4})", "*");

        // The masked email goes in parentheses and is followed directly by the masked phone, with
        // no space between them.
        return Sydalio.getString(context.getResources(), R.string.label_set_your_new_password_email_address) + " (" +
                email + ")" + contact;
    }

    /**
     * ============================================================
     * bindViews: This method is used to initialize and bind all the view used on UI screen.
     */
    private void bindViews() {
        // Inflating with attachToRoot true places the layout inside this LinearLayout and binds
        // the annotated fields, so no view field can be used before this call.
        ButterKnife.bind(this, LayoutInflater.from(getContext())
                .inflate(R.layout.layout_create_username, this, true));

        // The choice made here must match the one onClick makes for submit and resend, since each
        // path fills only its own fields.
        if (MainApp.storageComponents.getApiClient() != null && MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            this.phoneNumber = step.getPhoneNumber().trim();
            this.email = step.getEmail().trim();
            Sydalio.setText(textViewCreateUserNameMessage, maskedPhoneMessage(phoneNumber, email));
            // The code is filled in before the watchers are attached below, so
            // verificationCodeWatcher does not run for it and the flag is set directly instead.
            Sydalio.setText(etVerificationCode, RequestUsernameStepLayout.emailKey);
            this.verificationCodeValid = true;
        } else {
            // Trimmed and lower-cased here, so sendVerificationCode later sends this normalized
            // form.
            this.contact = step.getContact().trim().toLowerCase();
            Sydalio.setText(textViewCreateUserNameMessage, maskedEmailMessage(contact));
        }
        // Attached last so that the initial texts set above do not trigger validation.
        etVerificationCode.addTextChangedListener(verificationCodeWatcher);
        editTextUserName.addTextChangedListener(usernameWatcher);
        etCreateUserNameNewPassword.addTextChangedListener(passwordWatcher);
        etCreateUserNameNewPassword.setOnKeyListener(keyListener);
        etConfirm_password.addTextChangedListener(confirmPasswordWatcher);

    }

    /**
     * ============================================================
     * matchesPattern: This is a helper method to check whether the text contains a match of the pattern
     *
     * @param pattern contains the pattern
     * @param text    contains the text
     * @return true if a match is found
     */
    private boolean matchesPattern(String pattern, String text) {
        // Uses find rather than matches, so a match anywhere in the text is enough.
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(text);
        return matcher.find();
    }

    /**
     * ============================================================
     * send Verification Code: This method is used for calling sendVerificationCode API
     */
    @SuppressLint("CheckResult")
    public void sendVerificationCode(String contact) {
        // The progress dialog opens before the network check, so the offline branch has to close
        // it again; on success, onSendVerificationCodeResponse starts ResendCodeTimer.
        Util.showProgressDialog(context, Sydalio.getString(this.getResources(), R.string.please_wait), false);
        if (isNetworkAvailable())
            MainApp.storageComponents.getApiClient().verifyOtp(contact)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(this::onSendVerificationCodeResponse, this::onSendVerificationCodeError);
        else Util.hideProgressDialog();
    }

    /**
     * ============================================================
     * onSendVerificationCodeResponse: This method is a response handler for sendVerificationCode  requests.
     * it means to handle the response received from server.
     *
     * @param dataResponse contains the Response of request send to server.
     */
    private void onSendVerificationCodeResponse(DataResponse dataResponse) throws Exception {
        Util.hideProgressDialog();
        // Only a 200 reply without an error message starts the resend lockout; an error message is
        // logged but not shown.
        if (dataResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            if (dataResponse.getErrorMessage() == null) {
                CountDownTimer resendCodeTimer = new ResendCodeTimer(this, 5000, 1000);
                resendCodeTimer.start();
            }
            AppLogger.info(LogTags.API_RESPONSE, dataResponse.getMessage());
        }
    }

    /**
     * ============================================================
     * resend Verification Code: This method is used for calling api
     * api id: send verification Code
     */
    @SuppressLint("CheckResult")
    public void resendVerificationCode(String phoneNo, String email) {
        // Auth-path counterpart of sendVerificationCode, with the same dialog handling; it sends
        // the stored email and phone number, the saved language id and a fixed purpose tag, and
        // success starts ResendCountdownTimer.
        Util.showProgressDialog(context, Sydalio.getString(this.getResources(), R.string.please_wait), false);
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        if (isNetworkAvailable())
            MainApp.storageComponents.getApiClient().sendEmailWithFiveAgain(email, phoneNo, languageId, "CREATE_USERNAME")
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(this::onResendCodeResponse, this::onResendCodeError);
        else Util.hideProgressDialog();
    }

    /**
     * ============================================================
     * submitUsernameNoAuth: This method is used for submitting a username without auth
     *
     * @param verificationCode contains the verification code
     * @param username         contains the username
     * @param confirm_password contains the new password
     */
    @SuppressLint("CheckResult")
    public void submitUsernameNoAuth(String verificationCode, String username, String confirm_password) {
        // Uses the view's loader rather than the blocking dialog; when offline the loader is
        // hidden again right after the alert.
        showLoading();
        if (isNetworkAvailable())
            MainApp.storageComponents.getApiClient().verifyOtpWithCode(verificationCode, username, confirm_password)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(this::onCreateUsernameResponse, this::onCreateUsernameError);
        else hideLoading();
    }

    /**
     * ============================================================
     * submitUsernameWithAuth: This method is used for submitting a username using auth
     *
     * @param email            email address
     * @param phoneNumber      phone number
     * @param enterCode        contains the verification code
     * @param userName         contains the username
     * @param confirm_password contains the new password
     */
    @SuppressLint("CheckResult")
    public void submitUsernameWithAuth(String email, String phoneNumber, String enterCode, String userName, String confirm_password) {
        // Sends the email and phone number that bindViews stored; the reply is handled by
        // onSubmitUsernameWithAuthResponse.
        showLoading();
        if (isNetworkAvailable())
            MainApp.storageComponents.getApiClient().verifyOtpWithFields(email, phoneNumber, enterCode, userName, confirm_password)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(this::onSubmitUsernameWithAuthResponse, this::onSubmitUsernameWithAuthError);
        else hideLoading();
    }

    @Override
    public void initialize(Step step, StepResult result) {
        // The cast throws ClassCastException for any other step type. A null result is replaced,
        // so stepResult is never null afterwards, and the step is stored before bindViews reads
        // it.
        this.step = (CreateUserNameStep) step;
        this.stepResult = result;
        if (result == null) {
            this.stepResult = new StepResult<>(step);
        }
        bindViews();
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves the step through the callbacks with -1 and the current result, then returns false
        // so the back event is not reported as consumed here.
        callbacks.onSaveStep(-1, step, stepResult);
        return false;
    }

    @OnClick({R.id.btnSetCreateUserName, R.id.tvCreateUserNameResendCode})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSetCreateUserName:
                String verificationCode = etVerificationCode.getText().toString();
                // The shared username is normalized the same way as in the availability check.
                username = editTextUserName.getText().toString().trim().toLowerCase(Locale.ROOT);
                // Both submit paths receive the text of the new-password field; the confirm field
                // only gates the button through confirmPasswordValid.
                String confirm_password = etCreateUserNameNewPassword.getText().toString();
                // Same branch as in bindViews: the auth path sends the phone number and email
                // stored there, and the other path sends only code, username and password.
                if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                    submitUsernameWithAuth(email, phoneNumber, verificationCode, username, confirm_password);
                } else submitUsernameNoAuth(verificationCode, username, confirm_password);
                break;
            case R.id.tvCreateUserNameResendCode:
                // Resend calls the auth resend API with phone and email, or sendVerificationCode
                // with the contact.
                if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable())
                    resendVerificationCode(phoneNumber, email);
                else sendVerificationCode(contact);
                break;
        }
    }

    /**
     * ============================================================
     * verify if user name exist or not
     * if exist ask to pick a different username
     * else username is valid
     * api for requesting username
     *
     * @param username   contains username
     * @param languageId contains language id
     */
    @SuppressLint("CheckResult")
    public void requestUsernameCheck(String username, String languageId) {
        // When offline only the alert appears and the loader is never started.
        if (isNetworkAvailable()) {
            showLoading();
            MainApp.storageComponents.getApiClient().createUserName(username, languageId)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(response -> {
                        // Drops replies for a name that is no longer in the field (compared after
                        // the same normalization), so a slow reply for "alice123" cannot mark
                        // "alice1234" as free; such replies only hide the loader.
                        if (username.equals(editTextUserName.getText().toString().trim().toLowerCase(Locale.ROOT))) {
                            onCheckUsernameResponse(response);
                        } else {
                            hideLoading();
                        }
                    }, this::onCheckUsernameError);
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void showPasswordSent() {
        // Unlike isBackEventConsumed this passes a null result; it is reached after the user
        // confirms the success dialog.
        callbacks.onSaveStep(-1, step, null);
    }

    @Override
    public void navigateHome() {

    }


    @Override
    public String getCurrentUserEmail() {
        // Always returns null in this layout.
        return null;
    }

    /**
     * ============================================================
     * showError: This method is used to show error
     */
    @Override
    public void showError(String message) {
        // Returns without a dialog when the view has no context; the OK button only dismisses.
        if (this.getContext() == null)
            return;
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(getContext()), message), Sydalio.getString(getResources(), R.string.label_ok), (dialog, i) -> dismissDialog(dialog, i)).create().show();
    }

    /**
     * ============================================================
     * showMessage: This method is used to show message
     */
    @Override
    public void showMessage(String message) {
        // Built with the stored context; its OK button leaves the step through onSuccessDialogOk,
        // so every message shown here ends the step once confirmed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Sydalio.setMessage(builder, message);
        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.label_ok), (dialog, which) -> onSuccessDialogOk(dialog, which));
        builder.create().show();
    }

    /**
     * ============================================================
     * showWarning: This method is used to show a warning
     */
    @Override
    public void showWarning(String message) {
    }

    /**
     * ============================================================
     * showLoading: This method is used to show the progress
     */
    @Override
    public void showLoading() {
        // Both loader methods only animate; the visibility changes happen in the start action here
        // and the end action in hideLoading.
        progressCreateUserName.animate().alpha(1f).withStartAction(this::showProgress);
    }

    /**
     * ============================================================
     * hideLoading: This method is used to hide the progress
     */
    @Override
    public void hideLoading() {
        // The view becomes GONE only after the fade to 0 has completed, through hideProgress.
        progressCreateUserName.animate().alpha(0f).withEndAction(this::hideProgress);
    }

    /**
     * ============================================================
     * hideProgress: This method is used to hide the progress
     */
    private void hideProgress() {
        progressCreateUserName.setVisibility(View.GONE);
    }

    @Override
    public void startAccountSync(DataSyncAdapter.SyncCallback callback) {

    }
}
