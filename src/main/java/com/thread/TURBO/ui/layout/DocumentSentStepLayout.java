/*
 * initialize casts the step to DocumentSentStep, keeps or creates a result and builds the screen
 * in setupViews. The only way forward is the Done button, which saves that result unchanged
 * through the callbacks set by setCallbacks.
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
 * Tells the participant that the signed document has been sent. Done goes on, which takes the
 * documents task back to searching for documents. There is no going back from here.
 */
public class DocumentSentStepLayout extends LinearLayout implements StepLayout {
    private DocumentSentStep step;
    private StepResult<String> result;
    private StepCallbacks callbacks;

    public DocumentSentStepLayout(Context context) {
        super(context);
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_document_sent, this, true);
        TextView titleView = findViewById(R.id.title);
        TextView summaryView = findViewById(R.id.summary);
        Sydalio.setText(titleView, Sydalio.getString(getResources(), R.string.label_document_sent));
        // With no document, the summary view keeps whatever text the inflated layout gives it.
        if (step.getDocument() != null) {
            Sydalio.setText(summaryView, step.getDocument().fileName);
        }

        DocumentSubmitBar submitBar = findViewById(R.id.submit_bar);
        submitBar.hideDivider();
        // Only the next button is configured; no skip title or skip visibility is set here.
        submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.rsb_done));
        submitBar.setNextActionViewEnabled(true);
        // Nothing is written into the result here; it is passed on as received or as freshly made.
        submitBar.getNextActionView().setOnClickListener(v -> callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result));
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        setOrientation(LinearLayout.VERTICAL);
        this.step = (DocumentSentStep) step;
        // A null result is replaced by an empty one, so Done always has a result to save.
        this.result = (result == null) ? new StepResult<>(step) : result;
        setupViews();
    }

    /**
     * The document is already sent, so back is consumed and nothing happens.
     */
    @Override
    public boolean isBackEventConsumed() {
        // No ACTION_PREV save is sent either, so the callbacks hear nothing when back is pressed.
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
