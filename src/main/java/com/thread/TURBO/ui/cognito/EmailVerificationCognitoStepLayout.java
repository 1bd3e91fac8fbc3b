/*
 * Shows the address waiting for verification and lets the user check its status, resend the
 * verification email, or go back to enter another address. initialize must run first: it binds the
 * views with ButterKnife, takes the address from the EmailVerificationStep (trimmed and
 * lower-cased) and loads the profile. When a status check reports the address as verified, it is
 * written into the profile and its participant metadata, the profile and stored account are
 * updated, and the activity finishes. Each network call fades in a progress view, and the continue
 * button ignores taps while that view is visible.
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
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.auth.AuthManager;
import app.session.PreferenceCache;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.bridge.body.MessageResponse;
import com.thread.TURBO.bridge.body.VerifyOTPBody;
import com.thread.TURBO.model.ParticipantMeta;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.layout.EmailVerificationStep;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

@SuppressLint("NonConstantResourceId")
public class EmailVerificationCognitoStepLayout extends LinearLayout
        implements StepLayout {

    private final Context context;
    /**
     * Filled by ButterKnife.bind in initialize; null before then.
     */
    @BindView(R.id.tvEmail)
    TextView mTvEmail;
    @BindView(R.id.tvWrongEmail)
    TextView mTvWrongEmail;
    @BindView(R.id.progress)
    View progress;
    private Step step;
    /**
     * Becomes true only in handleVerificationStatus after the profile and account are saved; the
     * continue button and the dialog OK handler both read it.
     */
    private boolean emailVerified = false;
    /**
     * Trimmed and lower-cased in initialize; it is the address shown, resent and saved.
     */
    private String email;
    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;
    private Profile profile;

    public EmailVerificationCognitoStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public EmailVerificationCognitoStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EmailVerificationCognitoStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Checks the network before showing progress, then asks the API client for the verification
     * state, which takes no arguments. The subscription is not stored.
     */
    @SuppressLint("CheckResult")
    public void getEmailStatus() {
        if (!Util.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        fadeInProgress();
        MainApp.storageComponents.getApiClient().fetchVerifyOtpBody()
                .compose(ObservableUtils.applyDefault())
                .subscribe(
                        this::handleVerificationStatus,
                        this::handleStatusError);
    }

    /**
     * Order matters here. The old email is read before setEmail overwrites it, because
     * updateAccountWithCognito receives the previous address alongside the new account.
     */
    private void handleVerificationStatus(VerifyOTPBody verifyOTPBody) throws Exception {
        // Progress is faded out before branching, so it goes away in both outcomes.
        fadeOutProgress();
        if (verifyOTPBody.emailVerified) {
            final String oldEmail = profile.getEmail();
            profile.setEmail(email);
            ParticipantMeta participantMeta = profile.getParticipantMeta();
            // The metadata object is changed in place and then set back on the profile, so the
            // profile is saved with both email fields updated.
            participantMeta.email = email;
            profile.setParticipantMeta(participantMeta);
            MainApp.appComponents.getAccountStore().saveProfile(profile);
            // The account is built from the already-updated profile email, so it carries the new
            // address, while oldEmail supplies the previous one.
            Account account = new Account(profile.getEmail(),
                    AuthManager.getPassword(), profile.getCognitoUsername());
            MainApp.appComponents.getAccountStore().updateAccountWithCognito(account, oldEmail);
            // Set before finishing so that any later continue tap or dialog OK also finishes
            // instead of checking again.
            emailVerified = true;
            ((Activity) context).finish();
        } else {
            // Not yet verified: the user is asked to check their inbox, and the step stays open so
            // they can try again.
            showErrorDialog(Sydalio.getString(getResources(), R.string.label_check_inbox_validate_your_email));
        }

        AppLogger.info(LogTags.TAG, "Getting Email Status." + verifyOTPBody.emailVerified);
    }

    /**
     * Shows a generic server message; only the throwable's message text is logged.
     */
    private void handleStatusError(Throwable throwable) throws Exception {
        fadeOutProgress();
        showErrorDialog(Sydalio.getString(getResources(), R.string.label_server_problem));

        AppLogger.error(LogTags.TAG, throwable.getMessage());
    }

    /**
     * The view stays VISIBLE until the end action sets it to GONE, so continue taps during the
     * fade-out are still ignored.
     */
    private void fadeOutProgress() {
        progress.animate().alpha(0).withEndAction(this::hideProgress);
    }

    private void hideProgress() {
        progress.setVisibility(GONE);
    }

    /**
     * Sends the same request as the change screen, using the normalized address from the step.
     */
    @SuppressLint("CheckResult")
    private void resendVerificationEmail() {
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        String cognitoId = profile.getCognitoUsername();
        if (!Util.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        fadeInProgress();
        MainApp.storageComponents.getApiClient().sendEmailWithDate(email, languageId, cognitoId)
                .compose(ObservableUtils.applyDefault())
                .subscribe(
                        this::handleResendResponse,
                        this::handleResendError);
    }

    /**
     * Both outcomes use the dialog helper: a sent confirmation on status 200, otherwise the
     * server's message parsed from the response JSON.
     */
    private void handleResendResponse(DataResponse message) throws Exception {
        fadeOutProgress();
        if (message.getMessage() != null) {
            Gson gson = new Gson();
            MessageResponse response = gson.fromJson(message.getMessage(), MessageResponse.class);
            if (message.getStatusCode() == 200) {
                showErrorDialog(Sydalio.getString(getResources(), R.string.VERIFICATION_MAIL_SENT));
            } else {
                showErrorDialog(response.getMessage());
            }
            AppLogger.infoFormat(LogTags.TAG, "Status code : %s, %s", message.getStatusCode(), message.getMessage());
        }
    }

    /**
     * Reports the error in a toast instead of a dialog. When the language is confirmed, the
     * throwable's message is passed to Sydalio.getString as both of its arguments.
     */
    private void handleResendError(Throwable throwable) throws Exception {
        fadeOutProgress();
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            Toast.makeText(getContext(), Sydalio.getString(throwable.getMessage(), throwable.getMessage()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
        }
        AppLogger.errorThrowable(LogTags.TAG, throwable, "Resend Email " +
                "verification exception");
    }

    /**
     * Finishes the activity only when verification has succeeded; otherwise the dialog just
     * closes.
     */
    private void onErrorDialogOk(DialogInterface dialog, int which) {
        if (emailVerified) {
            ((Activity) context).finish();
        }
    }

    /**
     * Non-cancelable, so onErrorDialogOk runs whenever the dialog is dismissed.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Sydalio.setMessage(builder, message);
        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.label_ok),
                this::onErrorDialogOk);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The start action makes the view VISIBLE at alpha 0 before it animates to 1. That visibility
     * is what the continue button checks.
     */
    private void fadeInProgress() {
        progress.animate().alpha(1f).withStartAction(this::showProgress);
    }

    private void showProgress() {
        progress.setVisibility(VISIBLE);
        progress.setAlpha(0);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result is replaced with a new StepResult, so the tvWrongEmail branch can always
        // write to it.
        stepResult = (StepResult<Object>) result;
        if (stepResult == null) {
            stepResult = new StepResult<>(step);
        }
        // inflate with attachToRoot true returns this layout, so ButterKnife binds against the
        // layout itself.
        ButterKnife.bind(this, LayoutInflater.from(getContext())
                .inflate(R.layout.layout_email_verification_cognito, this, true));
        // The step must be an EmailVerificationStep with a non-null email, or this throws.
        email = ((EmailVerificationStep) step).getEmail().trim().toLowerCase();
        Sydalio.setText(mTvEmail, email);

        profile = MainApp.appComponents.getAccountStore().getProfile();

    }

    /**
     * Returns to the previous step with a null result; callbacks must already be set.
     */
    @Override
    public boolean isBackEventConsumed() {
        // -1: move back to the previous step without a result
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @OnClick({R.id.btnContinue, R.id.tvResendEmail, R.id.tvWrongEmail})
    public void onClick(View view) {
        // The switch uses R.id values as case labels, which is why the class suppresses
        // NonConstantResourceId.
        switch (view.getId()) {
            case R.id.btnContinue:
                // Ignores taps while a request's progress view is showing, so status checks are
                // not stacked.
                if (progress.getVisibility() == VISIBLE) {
                    return;
                }

                if (emailVerified) {
                    ((Activity) context).finish();
                } else {
                    getEmailStatus();
                }
                break;
            case R.id.tvResendEmail:
                resendVerificationEmail();
                break;
            case R.id.tvWrongEmail:
                // Records change_email as true, then opens NewEmailChangeActivity with the email
                // task and closes this screen.
                stepResult.setResultForIdentifier("change_email", true);
                Intent intent = NewEmailChangeActivity.newIntent(getContext(), MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_ID_EMAIL"));
                context.startActivity(intent);
                ((Activity)context).finish();
                break;
        }
    }
}
