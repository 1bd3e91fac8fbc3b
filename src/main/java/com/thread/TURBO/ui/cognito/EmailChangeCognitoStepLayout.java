/*
 * Shows the current profile email and an input for a new one, checks the input as it is typed, and
 * sends a change request through the API client when the next button is pressed. The step
 * framework must call initialize first: it inflates the views and loads the profile, and until
 * then those fields are null. On a 200 response the new address goes into the step result and the
 * static pendingEmail, then EmailVerificationTaskActivity is opened and the hosting activity
 * finishes. Any other status, or a failed request, shows a dialog that can only be closed with OK.
 * A request still running is disposed when the view is detached.
 */
package com.thread.TURBO.ui.cognito;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.session.PreferenceCache;
import app.ui.adapter.SimpleTextWatcher;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.MessageResponse;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import io.reactivex.disposables.Disposable;

public class EmailChangeCognitoStepLayout extends LinearLayout implements StepLayout, View.OnClickListener {

    /**
     * Set on a 200 response to the raw text of the input field, not to the trimmed lower-case
     * address that was sent; it is static, so it outlives this view.
     */
    public static String pendingEmail = null;

    TextInputLayout emailLayout;
    private final Context context;
    private EditText emailInput;
    private Button nextButton;

    private EmailStep emailStep;
    private StepResult<Boolean> stepResult;
    private StepCallbacks callbacks;
    private Profile profile;
    private StepResult<Object> stepResults;
    private Disposable emailChangeDisposable;
    /**
     * Re-checks the button only while the field has text. Clearing the field leaves the button and
     * the error message as they were after the last non-empty change.
     */
    private final SimpleTextWatcher textWatcher = new SimpleTextWatcher(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0) {
                updateNextButton();
            }
        }
    };

    /**
     * Each constructor keeps the context, which is later cast to Activity to finish it, so the
     * layout must be created with an Activity context.
     */
    public EmailChangeCognitoStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public EmailChangeCognitoStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EmailChangeCognitoStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Inflates with attachToRoot true, so this LinearLayout itself is the parent of the inflated
     * views. The profile read here is reused by the button check and the request, so getProfile
     * must not return null.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_cognito_change_email, this, true);

        emailLayout = findViewById(R.id.tilChangeEmail);
        emailInput = findViewById(R.id.et_new_email);
        TextView emailTextView = findViewById(R.id.tv_email);
        profile = MainApp.appComponents.getAccountStore().getProfile();
        Sydalio.setText(emailTextView, profile.getEmail());
        emailInput.addTextChangedListener(textWatcher);

        nextButton = findViewById(R.id.btCognitoNext);
        nextButton.setOnClickListener(this);
    }

    @SuppressLint("CheckResult")
    private void requestEmailChange(String email) {
        // Reads the language preference before the network check; the network check is the only
        // early exit before the progress dialog is shown.
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        String cognitoId = profile.getCognitoUsername();
        // Returns before the progress dialog is shown, so no dialog is left open when there is no
        // connection.
        if (!Util.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        Util.showProgressDialog(context,
                Sydalio.getString(getResources(),R.string.please_wait), false);
        // The subscription is kept so that onDetachedFromWindow can cancel it; success goes to
        // handleEmailChangeResponse and any error to handleRequestError.
        emailChangeDisposable = MainApp.storageComponents.getApiClient().sendEmailWithDate(email, languageId, cognitoId)
                .compose(ObservableUtils.applyDefault())
                .subscribe(
                    this::handleEmailChangeResponse,
                    this::handleRequestError);
    }

    /**
     * Hides the progress dialog first, then acts only when the response carries a message. The
     * message is parsed as MessageResponse JSON before the status check, so a body that is not
     * valid JSON fails even on status 200.
     */
    private void handleEmailChangeResponse(DataResponse message) throws Exception {
        Util.hideProgressDialog();
        if(message.getMessage() != null) {
            Gson gson =  new Gson();
            MessageResponse response = gson.fromJson(message.getMessage(), MessageResponse.class);
            if (message.getStatusCode() == 200) {
                    // Both writes read the live input text again, not the lower-cased value that
                    // was sent.
                    stepResults.setResultForIdentifier("ID_EMAIL", emailInput.getText().toString());
                pendingEmail = emailInput.getText().toString();
                    // The verification task is fetched by its provider key and the change screen
                    // is closed, so back does not return here.
                    Intent intent = EmailVerificationTaskActivity.newIntent(getContext(), MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_VERIFICATION_EMAIL"));
                    context.startActivity(intent);
                    ((Activity)(context)).finish();
            } else {
                showErrorDialog(response.getMessage());
            }
            AppLogger.infoFormat(LogTags.TAG, "Status code : %s, %s", message.getStatusCode(), message.getMessage());
        }
    }

    /**
     * Does nothing; pressing the positive button closes the dialog.
     */
    private static void onDialogOk(DialogInterface d, int w){
    }

    /**
     * Hides the progress dialog and shows a generic server problem message; the throwable itself
     * is only logged.
     */
    private void handleRequestError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        showErrorDialog(Sydalio.getString(getResources(),R.string.label_server_problem));
        AppLogger.errorThrowable(LogTags.TAG, throwable, "Resend Email " +
                "verification exception");
    }

    /**
     * Non-cancelable, so the dialog closes only through its OK button.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Sydalio.setMessage(builder, message);
        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(),R.string.label_ok),
                EmailChangeCognitoStepLayout::onDialogOk);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the progress dialog only when a request was still running, because otherwise the
        // response handlers have already hidden it.
        if (emailChangeDisposable != null && !emailChangeDisposable.isDisposed()) {
            emailChangeDisposable.dispose();
            Util.hideProgressDialog();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        // The step must be an EmailStep, or the cast throws ClassCastException.
        emailStep = (EmailStep) step;
        stepResult = (StepResult<Boolean>) result;
        if (stepResult == null) {
            stepResult = new StepResult<>(step);
        }
        // When a result is passed in, stepResult and stepResults are the same object under two
        // casts. When it is null, each gets its own new StepResult, so the ID_EMAIL entry is not
        // in the result handed back on back press.
        stepResults = result == null ? new StepResult<Object>(step) : (StepResult<Object>) result;
        initViews();
    }

    /**
     * Saves stepResult with ACTION_PREV and reports the event as not consumed; setCallbacks must
     * have been called first or this throws NullPointerException.
     */
    @Override
    public boolean isBackEventConsumed() {
        // -1: save the step and move back to the previous one
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, emailStep, stepResult);
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btCognitoNext) {
            String email = emailInput.getText().toString();
            boolean validEmail = isValidEmail(email);
            if (validEmail) {
                requestEmailChange(emailInput.getText().toString().trim().toLowerCase());
            }
        }
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && email.matches("^[\\w!#$%&'*+/=?`{|}~^-]+" +
                "(?:\\.[\\w!#$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$");
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private void updateNextButton () {
        if (isValidEmail(emailInput.getText().toString())) {
            if (profile.getEmail().equals(emailInput.getText().toString())){
                emailLayout.setError(Sydalio.getString(getResources(),R.string.label_please_enter_new_email_address));
                nextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.invitation_buttons_inactive));
                nextButton.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
                nextButton.setEnabled(false);
            }else {
                emailLayout.setError("");
                nextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.invitation_buttons_active));
                nextButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                nextButton.setEnabled(true);
            }
        } else {
            emailLayout.setError(Sydalio.getString(getResources(),R.string.label_please_enter_valid_email_address));
            nextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.invitation_buttons_inactive));
            nextButton.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
            nextButton.setEnabled(false);

        }

    }
}
