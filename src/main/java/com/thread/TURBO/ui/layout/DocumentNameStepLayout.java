/*
 * initialize keeps the incoming result or starts a new one. setupViews then wires both name fields
 * to updateNextButton, refills them from the upload model and sets the button state. getUploadData
 * finds that model inside the task result. restoreNames and onNextClicked both map the step's role
 * onto one of seven input sets, so the two methods must stay matched when a role is added. The
 * layout relies on setCallbacks having supplied the callbacks before Next or back is used.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.widget.DocumentSubmitBar;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * First and last name of one document signer. Next is enabled once both are filled. The names go
 * into the step result ("FIRST_NAME", "LAST_NAME") and, when the document has configured fields,
 * onto the signer role's inputs in the shared upload model, from where they are shown again on
 * return.
 */
public class DocumentNameStepLayout extends LinearLayout implements StepLayout {
    private DocumentNameStep step;
    private StepResult<String> result;
    private StepCallbacks callbacks;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    /**
     * Kept as a field because updateNextButton runs from the text watcher after setup has
     * finished.
     */
    private DocumentSubmitBar submitBar;

    public DocumentNameStepLayout(Context context) {
        super(context);
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_document_name, this, true);
        TextView titleView = findViewById(R.id.title);
        Sydalio.setText(titleView, Sydalio.getString(getResources(), R.string.label_enter_your_name));
        firstNameEdit = findViewById(R.id.first_name);
        lastNameEdit = findViewById(R.id.last_name);
        submitBar = findViewById(R.id.submit_bar);
        submitBar.hideDivider();
        submitBar.setNextActionViewEnabled(false);
        // Starts disabled; updateNextButton further down turns it on when restored names are
        // present.
        submitBar.getNextActionView().setOnClickListener(this::onNextClicked);

        // One watcher serves both fields. Only afterTextChanged acts, and it rechecks both fields
        // after every edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        };
        firstNameEdit.addTextChangedListener(watcher);
        lastNameEdit.addTextChangedListener(watcher);
        // Names are restored before the button check, so returning to a filled-in step finds Next
        // already enabled.
        restoreNames();
        updateNextButton();

        this.setFilterTouchesWhenObscured(true);
    }

    /**
     * Whitespace alone counts as empty: "  " in either field keeps Next disabled, while " Ann "
     * counts as filled.
     */
    private void updateNextButton() {
        submitBar.setNextActionViewEnabled(!firstNameEdit.getText().toString().trim().isEmpty()
                && !lastNameEdit.getText().toString().trim().isEmpty());
    }

    /**
     * Null when the document has no configured fields (a plain signature request).
     */
    private ParticipantDocumentUploadModel getUploadData() {
        // A missing task result or a missing "Id_Document" step result both mean there is no
        // upload model. The stored entry may itself be null, so callers still check what is
        // returned.
        if (step.getTaskResult() == null || step.getTaskResult().getStepResult("Id_Document") == null) {
            return null;
        }
        return (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
    }

    private void restoreNames() {
        ParticipantDocumentUploadModel uploadData = getUploadData();
        // With no upload model or no role there is nothing to restore, and the fields stay as
        // inflated.
        if (uploadData == null || step.configuredDocumentRole == null) {
            return;
        }
        // At most one branch can match, since the role is compared with seven distinct strings.
        // "caregiver" and "observer" map to the input sets numbered 0, while "caregiver1",
        // "observer2" and the like map to their own numbers. An unknown role restores nothing.
        if (step.configuredDocumentRole.equals("participant")) {
            Sydalio.setText(firstNameEdit, uploadData.getParticipantConfiguredInputs().firstName);
            Sydalio.setText(lastNameEdit, uploadData.getParticipantConfiguredInputs().lastName);
        }
        if (step.configuredDocumentRole.equals("caregiver")) {
            Sydalio.setText(firstNameEdit, uploadData.getCareGiver0ConfiguredDocInputs().firstName);
            Sydalio.setText(lastNameEdit, uploadData.getCareGiver0ConfiguredDocInputs().lastName);
        }
        if (step.configuredDocumentRole.equals("caregiver1")) {
            Sydalio.setText(firstNameEdit, uploadData.getCareGiver1ConfiguredDocInputs().firstName);
            Sydalio.setText(lastNameEdit, uploadData.getCareGiver1ConfiguredDocInputs().lastName);
        }
        if (step.configuredDocumentRole.equals("caregiver2")) {
            Sydalio.setText(firstNameEdit, uploadData.getCareGiver2ConfiguredDocInputs().firstName);
            Sydalio.setText(lastNameEdit, uploadData.getCareGiver2ConfiguredDocInputs().lastName);
        }
        if (step.configuredDocumentRole.equals("observer")) {
            Sydalio.setText(firstNameEdit, uploadData.getObserver0ConfiguredDocInputs().firstName);
            Sydalio.setText(lastNameEdit, uploadData.getObserver0ConfiguredDocInputs().lastName);
        }
        if (step.configuredDocumentRole.equals("observer1")) {
            Sydalio.setText(firstNameEdit, uploadData.getObserver1ConfiguredDocInputs().firstName);
            Sydalio.setText(lastNameEdit, uploadData.getObserver1ConfiguredDocInputs().lastName);
        }
        if (step.configuredDocumentRole.equals("observer2")) {
            Sydalio.setText(firstNameEdit, uploadData.getObserver2ConfiguredDocInputs().firstName);
            Sydalio.setText(lastNameEdit, uploadData.getObserver2ConfiguredDocInputs().lastName);
        }
    }

    private void onNextClicked(View view) {
        // The trimmed values are what get stored, so " Ann " is saved as "Ann" in both the result
        // and the upload model.
        String firstName = firstNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();
        result.setResultForIdentifier("FIRST_NAME", firstName);
        result.setResultForIdentifier("LAST_NAME", lastName);
        // Fetched again here rather than kept from setup, so whatever the step's task result holds
        // now is used.
        ParticipantDocumentUploadModel uploadData = getUploadData();
        if (uploadData != null && step.configuredDocumentRole != null) {
            // This is the same role-to-inputs mapping as in restoreNames. Without a matching role,
            // the names reach only the step result.
            if (step.configuredDocumentRole.equals("participant")) {
                uploadData.getParticipantConfiguredInputs().firstName = firstName;
                uploadData.getParticipantConfiguredInputs().lastName = lastName;
            }
            if (step.configuredDocumentRole.equals("caregiver")) {
                uploadData.getCareGiver0ConfiguredDocInputs().firstName = firstName;
                uploadData.getCareGiver0ConfiguredDocInputs().lastName = lastName;
            }
            if (step.configuredDocumentRole.equals("caregiver1")) {
                uploadData.getCareGiver1ConfiguredDocInputs().firstName = firstName;
                uploadData.getCareGiver1ConfiguredDocInputs().lastName = lastName;
            }
            if (step.configuredDocumentRole.equals("caregiver2")) {
                uploadData.getCareGiver2ConfiguredDocInputs().firstName = firstName;
                uploadData.getCareGiver2ConfiguredDocInputs().lastName = lastName;
            }
            if (step.configuredDocumentRole.equals("observer")) {
                uploadData.getObserver0ConfiguredDocInputs().firstName = firstName;
                uploadData.getObserver0ConfiguredDocInputs().lastName = lastName;
            }
            if (step.configuredDocumentRole.equals("observer1")) {
                uploadData.getObserver1ConfiguredDocInputs().firstName = firstName;
                uploadData.getObserver1ConfiguredDocInputs().lastName = lastName;
            }
            if (step.configuredDocumentRole.equals("observer2")) {
                uploadData.getObserver2ConfiguredDocInputs().firstName = firstName;
                uploadData.getObserver2ConfiguredDocInputs().lastName = lastName;
            }
        }
        // The upload model is changed before saving, so the names are already on it when the task
        // moves on.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        setOrientation(LinearLayout.VERTICAL);
        this.step = (DocumentNameStep) step;
        // A result brought back on return is reused, so Next overwrites its FIRST_NAME and
        // LAST_NAME entries.
        this.result = (result == null) ? new StepResult<>(step) : result;
        setupViews();
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back passes a null result and returns false, so the framework handles the press; only
        // Next writes the names anywhere.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
