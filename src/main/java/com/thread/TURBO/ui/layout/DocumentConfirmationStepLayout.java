/*
 * initialize keeps the incoming result or makes a new one, then setupViews inflates the layout and
 * picks the question text from the step's type and role. Yes and No both end in saveAnswer, which
 * writes into that same result and moves forward. So a result brought back on return is
 * overwritten with the new answer, not replaced by a new object.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.widget.DocumentSubmitBar;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Yes/no question whether a caregiver or an observer (or a second one, for a
 * DocumentAdditionalConfirmationStep) is present to sign the document. The answer is saved as the
 * boolean "CONFIRMATION", which the documents task reads to keep or skip that signer's steps.
 */
public class DocumentConfirmationStepLayout extends LinearLayout implements StepLayout {
    private Step step;
    private StepResult<Boolean> result;
    private StepCallbacks callbacks;

    public DocumentConfirmationStepLayout(Context context) {
        super(context);
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_document_confirmation, this, true);
        TextView questionView = findViewById(R.id.title);
        Sydalio.setText(questionView, Sydalio.getString(getResources(), getQuestionResId()));

        DocumentSubmitBar submitBar = findViewById(R.id.submit_bar);
        submitBar.hideDivider();
        submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.yes));
        submitBar.setSkipTitle(Sydalio.getString(getResources(), R.string.no));
        submitBar.setSkipButtonVisible();
        submitBar.setNextActionViewEnabled(true);
        submitBar.getNextActionView().setOnClickListener(v -> saveAnswer(true));
        submitBar.getSkipActionView().setOnClickListener(v -> saveAnswer(false));

        // Android drops taps that arrive while another window covers this view.
        this.setFilterTouchesWhenObscured(true);
    }

    private int getQuestionResId() {
        // Precondition: the step is one of the two confirmation step types, and the role is read
        // from whichever type it is.
        String role = step instanceof DocumentAdditionalConfirmationStep
                ? ((DocumentAdditionalConfirmationStep) step).configuredDocumentRole
                : ((DocumentConfirmationStep) step).configuredDocumentRole;
        boolean additional = step instanceof DocumentAdditionalConfirmationStep;
        // Any role beginning with "observer" counts, so "observer", "observer1" and "observer2"
        // all get the observer text. A null role, or any other role, falls through to the
        // caregiver text. For example, "observer1" on an additional step gives
        // label_additional_observer_present.
        if (role != null && role.startsWith("observer")) {
            return additional ? R.string.label_additional_observer_present : R.string.label_observer_present;
        }
        return additional ? R.string.label_additional_caregiver_present : R.string.label_caregiver_present;
    }

    private void saveAnswer(boolean present) {
        // The same key is written for Yes and No, so only the boolean tells the two answers apart.
        result.setResultForIdentifier("CONFIRMATION", present);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        setOrientation(LinearLayout.VERTICAL);
        this.step = step;
        this.result = (result == null) ? new StepResult<>(step) : result;
        setupViews();
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back stores no answer and returns false, leaving the press for the framework to handle.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
