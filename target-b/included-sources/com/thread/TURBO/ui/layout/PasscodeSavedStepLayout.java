package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Confirmation step with a single submit button that moves forward.
 */
public class PasscodeSavedStepLayout extends LinearLayout implements StepLayout
{
    protected PasscodeSavedStep  step;
    protected StepResult<String> result;
    protected StepCallbacks      callbacks;

    public PasscodeSavedStepLayout(Context context)
    {
        super(context);
    }

    public PasscodeSavedStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PasscodeSavedStepLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void setupViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.passcode_saved_layout, this, true);
        Button submit = (Button)findViewById(R.id.submit);
        submit.setOnClickListener(this::onSubmitClicked);
    }


    /**
     * Forwards the stored result, which initialize guarantees is not null.
     */
    private void onSubmitClicked(View view) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    /**
     * Unlike the other step layouts, this returns true and reports the back event as consumed
     * after requesting the previous step.
     */
    @Override public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    @Override public View getLayout()
    {
        return this;
    }

    @Override public void initialize(Step step, StepResult stepResult)
    {
        // Throws ClassCastException if the step is not a PasscodeSavedStep.
        this.step = (PasscodeSavedStep) step;
        this.result = stepResult == null ? new StepResult<>(step) : stepResult;
        setupViews();
    }
}
