/*
 * Takes an invitation code and has the API client check it along with the stored language and
 * country ids. Success stores the code in the resource manager and saves it as the step result
 * going forward. A refusal or a network error shows a dialog and the step stays. Next is enabled
 * from the start, so an empty code is caught when it is tapped, not by disabling the button.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.widget.DocumentSubmitBar;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.TextUtils;

import app.session.PreferenceCache;

/**
 * The invitation code the study team sent: Next has the study backend check it; the invitation it
 * answers with (e-mail or phone, names) is kept for the verification step, and the code for
 * sign-up. A code it does not know shows its message and the step stays.
 */
public class InvitationCodeStepLayout extends LinearLayout implements StepLayout {

    private Step step;
    private StepCallbacks callbacks;
    private EditText codeInput;

    public InvitationCodeStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        LayoutInflater.from(getContext()).inflate(R.layout.step_layout_invitation_code, this, true);
        codeInput = findViewById(R.id.et_invitation_code);
        // The submit bar is trimmed to a single Next button: both dividers are hidden and Skip is
        // removed.
        DocumentSubmitBar submitBar = findViewById(R.id.invitationCodeSubmitBar);
        submitBar.hideDivider();
        submitBar.hideTopDivider();
        submitBar.setNextButtonVisible();
        submitBar.setSkipButtonVisibilityGone();
        // Next starts enabled, so verifyCode is what handles an empty entry.
        submitBar.setNextActionViewEnabled(true);
        submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.next));
        // Trimming means a code typed with surrounding spaces is sent without them, and a blank
        // entry arrives as empty.
        submitBar.getNextActionView().setOnClickListener(v -> verifyCode(codeInput.getText().toString().trim()));
        // Touches are dropped while another window covers this view, so typing and Next do not
        // respond under an overlay.
        setFilterTouchesWhenObscured(true);
    }

    private void verifyCode(String code) {
        // An empty code shows the no-code dialog, and no request is sent.
        if (TextUtils.isEmpty(code)) {
            showMessage(Sydalio.getString(getResources(), R.string.no_study_code));
            return;
        }
        // Both ids come from the cached preferences and are read on every tap, not saved at
        // initialize.
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        String countryId = PreferenceCache.getPreferences(true).getString("countryId", "");
        MainApp.storageComponents.getApiClient().verifyParticipantInvitationCode(getContext(), languageId, countryId, code)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onVerified(code, response),
                        error -> showMessage(Sydalio.getString(getResources(), R.string.label_server_problem)));
    }

    private void onVerified(String code, DataResponse response) {
        if (response.isSuccess()) {
            // The code is stored before the step moves on, so steps that read it from the resource
            // manager find it already set.
            MainApp.appComponents.getResourceManager().setInvitationCode(code);
            StepResult<String> entered = new StepResult<>(step);
            entered.setResult(code);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, entered);
        } else {
            String message = response.getMessage();
            // When the response has no message, the generic server-problem text is shown instead.
            showMessage(message != null ? Sydalio.getString(message, message) : Sydalio.getString(getResources(), R.string.label_server_problem));
        }
    }

    private void showMessage(String message) {
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(getContext()), message),
                Sydalio.getString(getResources(), R.string.label_ok), (dialog, which) -> dialog.dismiss()).create().show();
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // A back press saves nothing and returns false, so the host carries out the navigation.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
