/*
 * Collects a participant's first and last name for a consent step and blocks submit until both
 * names have text. initialize looks up the views and prefills the fields. For Datavant, the names
 * come from the step result stored earlier; otherwise they come from the invitation and are then
 * replaced by a saved form when one exists. Submitting stores the names both in the step result
 * and on the API client, which the Datavant form reads later.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.InvitationResponse;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.views.FixedSubmitBarLayout;
import org.talberia.backbone.ui.views.SubmitBar;
import org.talberia.backbone.utils.TextUtils;

import app.session.PreferenceCache;

public class ConsentFormStepLayout extends FixedSubmitBarLayout {

    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;
    private Step step;
    private EditText firstNameField;
    private EditText lastNameField;
    private TextView headingView;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;

    /**
     * Copied from ConsentFormStep in initialize. It chooses the heading and where the names are
     * prefilled from.
     */
    private boolean isDatavant;

    public ConsentFormStepLayout(Context context) {
        super(context);
    }

    @Override
    public int getContentResourceId() {
        return R.layout.layout_consent_form;
    }

    /**
     * Nothing is saved and the step does not move on unless both names pass validation.
     */
    private void onSubmitClicked(Step step, View view) {
        if (!validateInput()) {
            return;
        }

        stepResult.setResultForIdentifier("FirstName", firstNameField.getText().toString());
        stepResult.setResultForIdentifier("LastName", lastNameField.getText().toString());
        // Stored on the API client as well, so a later Datavant form can prefill its names from
        // the same result.
        MainApp.storageComponents.getApiClient().setStepResult(stepResult);

        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    /**
     * The error check and the return value both use trimmed text. A name of only spaces therefore
     * shows an error and blocks submit.
     */
    private boolean validateInput() {

        // The message is set on every call, and setErrorEnabled runs after it, so the error ends
        // up shown only when the trimmed text is empty.
        firstNameLayout.setError(Sydalio.getString(getResources(), R.string.error_mandatory_field));
        firstNameLayout.setErrorEnabled(TextUtils.isEmpty(firstNameField.getText().toString().trim()));

        lastNameLayout.setError(Sydalio.getString(getResources(), R.string.error_mandatory_field));
        lastNameLayout.setErrorEnabled(TextUtils.isEmpty(lastNameField.getText().toString().trim()));

        return !TextUtils.isEmpty(firstNameField.getText().toString().trim()) && !TextUtils.isEmpty(lastNameField.getText().toString().trim());
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves the current result with ACTION_PREV. Returning false leaves the back press to the
        // caller.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);

        return false;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.isDatavant = ((ConsentFormStep) step).isConsentForDataVant();

        // The passed result is kept when present, so values from an earlier visit survive.
        this.stepResult = (result == null) ? new StepResult<>(step) : result;

        headingView = findViewById(R.id.consentformheading);
        firstNameField = findViewById(R.id.first_name_et);
        lastNameField = findViewById(R.id.last_name_et);
        SubmitBar submitBar = findViewById(R.id.rsb_submit_bar);
        firstNameLayout = findViewById(R.id.input_layout_first_name);
        lastNameLayout = findViewById(R.id.input_layout_last_name);

        // Only the positive action is offered, so there is no disagree on this form.
        submitBar.getNegativeActionView().setVisibility(GONE);
        if (isDatavant) {
            // The stored step result must exist with both keys, because toString is called on each
            // value without a null check.
            String firstName = MainApp.storageComponents.getApiClient().getStepResult().getResultForIdentifier("FirstName").toString();
            String lastName = MainApp.storageComponents.getApiClient().getStepResult().getResultForIdentifier("LastName").toString();

            Sydalio.setText(headingView, Sydalio.getString(PreferenceCache.localizedContext(MainApp.appContext).getResources(), R.string.rsb_datavant_review_reason));
            Sydalio.setText(firstNameField, firstName);
            Sydalio.setText(lastNameField, lastName);
        } else {
            // The heading text comes from the localized app context rather than from this view's
            // own resources.
            Sydalio.setText(headingView, Sydalio.getString(PreferenceCache.localizedContext(MainApp.appContext).getResources(), R.string.consent_message));

            // Invitation names fill the fields only when they are not null. With no invitation,
            // the saved form below is not read either.
            InvitationResponse invitationDetails = MainApp.appComponents.getResourceManager().getInvitation();
            if (invitationDetails != null) {
                if (invitationDetails.getParticipantMeta().firstName != null) {
                    Sydalio.setText(firstNameField, invitationDetails.getParticipantMeta().firstName);
                }
                if (invitationDetails.getParticipantMeta().lastName != null) {
                    Sydalio.setText(lastNameField, invitationDetails.getParticipantMeta().lastName);
                }

                // A saved form takes precedence, overwriting the names just filled from the
                // invitation.
                if (MainApp.appComponents.getResourceManager().hasSavedConsentForm() && MainApp.storageComponents.getApiClient().getStepResult() != null
                        && MainApp.storageComponents.getApiClient().getStepResult().getResults() != null) {
                    Sydalio.setText(firstNameField, MainApp.storageComponents.getApiClient().getStepResult().getResults().get("FirstName").toString());
                    Sydalio.setText(lastNameField, MainApp.storageComponents.getApiClient().getStepResult().getResults().get("LastName").toString());
                }
            }

        }

        // The listener captures the step passed to initialize and hands it on to onSubmitClicked.
        View.OnClickListener onClickListener = view -> onSubmitClicked(step, view);
        submitBar.getPositiveActionView().setOnClickListener(onClickListener);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
