/*
 * Implements one step of a step-based login flow in which the user enters an email address to
 * recover a username. initialize inflates and binds the views, creates a login presenter that is
 * given this layout as its view, and prefills the email from the step. Typing validates the
 * address and enables or disables the retrieve button, which hands the email and language id to
 * the presenter. sendUsernameRequest calls the API directly, and the response dialog it leads to
 * either leaves the step or opens the create-username screen. Navigation goes through the
 * StepCallbacks from setCallbacks: -1 is passed on back and when a request finishes, and 1 when
 * switching to phone verification.
 */
package com.thread.TURBO.login;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.datasync.adapter.DataSyncAdapter;
import com.thread.TURBO.utils.Util;

import app.ui.adapter.SimpleTextWatcher;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import app.session.PreferenceCache;

/**
 * The layout serves both as the step's view for the step framework and as the LoginView the
 * presenter drives; the lint suppression covers the resource ids used inside the binding and click
 * annotations.
 */
@SuppressLint("NonConstantResourceId")
public class RequestUsernameStepLayout extends RelativeLayout implements StepLayout, LoginView {

    /**
     * Kept from the constructor and used to start activities, show alerts and read resources; it
     * is cast to Activity when leaving for the create-username screen, so it must be an Activity
     * context on that path.
     */
    private final Context context;

    @BindView(R.id.progressForUserName)
    View mProgressBar;

    @BindView(R.id.tilEmailForUserName)
    TextInputLayout tilEmailForUserName;

    @BindView(R.id.et_emailForUserName)
    EditText mETEmail;

    /**
     * Static, so shared by every instance; it is set to the field's text when the user confirms
     * the warning dialog, just before the request is sent.
     */
    public static String lastEmail;

    public static String usernameKey;
    public static String emailKey;
    public static String resultKey;

    @BindView(R.id.tv_retrieve_username_with_verification_phone)
    TextView tvRetrieveUsernameWithVerificationPhone;

    @BindView(R.id.bt_retrieve_username_button)
    Button mBTReset;
    /**
     * After initialize, currentStep and requestStep refer to the same step; each is passed to
     * onSaveStep on a different path.
     */
    private RequestUsernameStep currentStep;
    private RequestUsernameStep requestStep;
    private LoginPresenter2 presenter;
    private StepCallbacks callbacks;
    /**
     * Never null after initialize, because a fresh result for the step is created when none is
     * passed in; switchToVerificationStep writes its flags into it.
     */
    private StepResult<Object> stepResult;

    /**
     * Set from the last username response and read when the user closes that dialog, to choose
     * between leaving the step and opening the create-username screen.
     */
    private boolean usernameExists = false;

    private final SimpleTextWatcher emailWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Only non-empty text is re-validated, so clearing the field keeps the previous button
            // state and error.
            if (charSequence.length() != 0) {
                updateResetButtonState();
            }
        }
    };

    public RequestUsernameStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public RequestUsernameStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RequestUsernameStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public String getCurrentUserEmail() {
        return null;
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void onRetryDialogClick(DialogInterface dialog, int which) {
        showPasswordSent();
    }

    /**
     * Runs on OK of the response dialog. With an existing username the step is left through
     * showPasswordSent; otherwise the create-username task activity is started with the task
     * looked up by that string id, and the hosting activity is finished so back does not return
     * here.
     */
    private void onUsernameDialogClick(DialogInterface dialog, int which) {
        if (usernameExists) {
            dialog.dismiss();
            showPasswordSent();
        } else {
            dialog.dismiss();
            Intent intent = CreateUserNameTaskActivity.newIntent(RequestUsernameStepLayout.this.getContext(),MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_ID_CREATE_USER_NAME"));
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Setting alpha to 0 right after making the bar visible gives the fade in showLoading its
     * start, so the bar appears from transparent instead of popping in.
     */
    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setAlpha(0f);
    }

    private void onCancelDialogClick(DialogInterface dialog, int which) {
        showPasswordSent();
    }

    /**
     * The typed email is stored in the shared lastEmail before the request starts, so it is
     * recorded whatever the response.
     */
    private void onYesDialogClick(DialogInterface dialog, int which) {
        RequestUsernameStepLayout.this.sendUsernameRequest(RequestUsernameStepLayout.lastEmail = RequestUsernameStepLayout.this.mETEmail.getText().toString());
    }

    /**
     * Returns early without a context; otherwise shows a single OK dialog whose button goes
     * through onUsernameDialogClick.
     */
    private void showMessageDialog(String message) {
        if (RequestUsernameStepLayout.this.getContext() == null) {
            return;
        }
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(RequestUsernameStepLayout.this.getContext()),  message), Sydalio.getString(RequestUsernameStepLayout.this.getResources(), R.string.label_ok), (dialog, which ) -> onUsernameDialogClick(dialog, which)).create().show();
    }

    /**
     * The progress dialog is hidden first in every case, and only status 200 is acted on and
     * logged. A USERNAME_EXISTS error, compared case-insensitively, sets usernameExists and shows
     * the already-has-username message. A null error clears the flag and shows the code-sent
     * message. Any other error text shows nothing, and other status codes only hide the progress
     * dialog.
     */
    private void handleUsernameResponse(DataResponse response) throws Exception {
        Util.hideProgressDialog();
        if (response.getStatusCode() == 200 ) {
            if (response.getErrorMessage() != null) {
                if (response.getErrorMessage().equalsIgnoreCase("USERNAME_EXISTS")) {
                    usernameExists = true;
                    showMessageDialog((Sydalio.getString(context.getResources(),R.string.label_user_already_has_username)));
                }
            } else {
                usernameExists = false;
                showMessageDialog(Sydalio.getString(context.getResources(),R.string.label_verification_code_has_been_sent));
            }
            AppLogger.info(LogTags.LOGIN, response.getMessage());
        }
    }

    /**
     * A failure hides the progress dialog and logs the throwable; the user sees no message.
     */
    private void handleUsernameError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    /**
     * Shows the no-internet alert itself when offline, so callers only need to stop on false.
     */
    private boolean checkNetworkAvailable() {
        if (!Util.isNetworkAvailable(context)) {
            Util.showAlertDialog(context, Sydalio.getString(context.getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }

    /**
     * A valid address clears the field error, switches to the active background with white text
     * and enables the button. Anything else shows the invalid-email error, the inactive background
     * with grey text, and disables it.
     */
    private void updateResetButtonState() {
        if (this.presenter.isValidEmail(this.mETEmail.getText().toString())) {
            this.tilEmailForUserName.setError("");
            mBTReset.setBackground(ContextCompat.getDrawable(RequestUsernameStepLayout.this.getContext(), R.drawable.invitation_buttons_active));
            mBTReset.setTextColor(ContextCompat.getColor(RequestUsernameStepLayout.this.getContext(), R.color.white));
            this.mBTReset.setEnabled(true);
            return;
        }
        this.tilEmailForUserName.setError(Sydalio.getString(getResources(), R.string.label_please_enter_valid_email_address));
        mBTReset.setBackground(ContextCompat.getDrawable(RequestUsernameStepLayout.this.getContext(), R.drawable.invitation_buttons_inactive));
        mBTReset.setTextColor(ContextCompat.getColor(RequestUsernameStepLayout.this.getContext(), R.color.warm_grey));
        this.mBTReset.setEnabled(false);
    }

    @Override
    public void showError(String message) {
        if (RequestUsernameStepLayout.this.getContext() == null) {
            return;
        }
        // OK only dismisses this dialog; unlike the other dialogs here, it does not navigate.
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(RequestUsernameStepLayout.this.getContext()), message), Sydalio.getString(RequestUsernameStepLayout.this.getResources(), R.string.label_ok), (dialog, which) -> dismissDialog(dialog, which)).create().show();
    }

    @Override
    public void showLoading() {
        // withStartAction runs showProgressBar first, making the bar visible at alpha 0, and the
        // animation then fades it to fully opaque.
        this.mProgressBar.animate().alpha(1.0f).withStartAction(() -> showProgressBar());
    }

    @Override
    public void hideLoading() {
        // The bar fades out first and is set to GONE only when the fade ends, so it stops taking
        // layout space after it is no longer visible.
        this.mProgressBar.animate().alpha(0f).withEndAction(() -> hideProgressBar());
    }

    @Override
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Sydalio.setMessage(builder, message);
        // OK routes to showPasswordSent, which saves the step with -1 and no result.
        Sydalio.setPositiveButton(builder, Sydalio.getString(this.getResources(), R.string.label_ok), (dialog, which) -> onRetryDialogClick(dialog,which));
        builder.create().show();
    }

    @Override
    public void showWarning(String message) {
        // Two-button dialog: Yes sends the username request for the field's current text, and
        // Cancel leaves the step the same way OK does in showMessage.
        Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(RequestUsernameStepLayout.this.getContext()), message), Sydalio.getString(RequestUsernameStepLayout.this.getResources(), R.string.yes), (dialog, which) -> onYesDialogClick(dialog, which)), Sydalio.getString(RequestUsernameStepLayout.this.getResources(), R.string.label_cancel), (dialog, which) -> onCancelDialogClick(dialog, which)).create().show();
    }

    @Override
    public void startAccountSync(DataSyncAdapter.SyncCallback syncCallback) {
    }

    @Override
    public View getLayout() {
        // The step framework displays the layout itself; no separate view is inflated for it.
        return this;
    }

    @Override
    public void initialize(Step step, StepResult stepResult) {
        // The cast requires the framework to pass a RequestUsernameStep; any other step type
        // throws ClassCastException here.
        this.requestStep = (RequestUsernameStep) step;
        this.stepResult = stepResult == null ? new StepResult<>(step) : stepResult;
        this.currentStep = this.requestStep;
        // Attaching with true inflates into this layout, so the returned root is this view and
        // binding against it fills the @BindView fields.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_forgotusername, this, true);
        ButterKnife.bind(this, rootView);
        // The presenter must exist before the text is set below, because the watcher calls its
        // isValidEmail.
        this.presenter = new LoginPresenterImpl(getContext());
        this.presenter.setView(this);
        // The watcher is added before the step's email is set, so a prefilled non-empty address is
        // validated straight away and the button starts in the matching state.
        mETEmail.addTextChangedListener(emailWatcher);
        Sydalio.setText(mETEmail, currentStep.getEmail());
        // The phone option is shown only when the resource manager reports phone verification.
        if (MainApp.appComponents.getResourceManager().isPhoneVerification()) {
            tvRetrieveUsernameWithVerificationPhone.setVisibility(View.VISIBLE);
        } else {
            tvRetrieveUsernameWithVerificationPhone.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves the step with -1 and no result, then returns false so the back press is not
        // treated as consumed here. setCallbacks must have been called first.
        this.callbacks.onSaveStep(-1, this.currentStep, null);
        return false;
    }

    /**
     * Of the five flags, only REQUEST_VERIFICATION_CODE_GET_USERNAME is set true. The result is
     * then saved with 1, which requires setCallbacks to have been called.
     */
    public void switchToVerificationStep() {
        this.stepResult.setResultForIdentifier("resetpassword", false);
        this.stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN", false);
        stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME", true);
        this.stepResult.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE", false);
        stepResult.setResultForIdentifier("requestusername", false);
        this.callbacks.onSaveStep(1, this.requestStep, this.stepResult);
    }


    @SuppressLint({"CheckResult"})
    public void sendUsernameRequest(String email) {
        // The progress dialog is shown before the network check, so the offline branch below must
        // hide it again.
        Util.showProgressDialog(RequestUsernameStepLayout.this.context, Sydalio.getString(getResources(), R.string.please_wait), false);
        if (checkNetworkAvailable()) {
            // The language id comes from the cached preferences, defaulting to empty. Responses
            // and errors go to the handlers above, and the subscription is not kept.
            MainApp.storageComponents.getApiClient().sendEmail(email, PreferenceCache.getPreferences(true).getString("languageId", "")).compose(ObservableUtils.applyDefault()).subscribe((dataResponse) -> {
                handleUsernameResponse(dataResponse);
            }, (throwable) -> {
                handleUsernameError(throwable);
            });
        } else {
            Util.hideProgressDialog();
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void navigateHome() {
    }

    @OnClick({R.id.tv_retrieve_username_with_verification_phone, R.id.bt_retrieve_username_button})
    public void onClick(View view) {
        int id = view.getId();
        // Dispatches by view id: the verification text switches steps, the button passes the email
        // and language id to the presenter, and any other id does nothing.
        if (id != R.id.bt_retrieve_username_button) {
            if (id == R.id.tv_retrieve_username_with_verification_phone) {
                switchToVerificationStep();
                return;
            }
            return;
        }
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        this.presenter.requestUsername(this.mETEmail.getText().toString(), languageId);
    }

    @Override
    public void showPasswordSent() {
        // Leaves the step with -1 and no result, the same call used on the back event.
        this.callbacks.onSaveStep(-1, this.currentStep, null);
    }
}
