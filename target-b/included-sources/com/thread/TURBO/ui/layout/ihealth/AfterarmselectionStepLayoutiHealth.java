package com.thread.TURBO.ui.layout.ihealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Step screen with a single next button. It stores nothing in its result and passes null to the
 * callbacks going both forward and back.
 */
public class AfterarmselectionStepLayoutiHealth extends RelativeLayout implements
        StepLayout, View.OnClickListener {
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;

    public AfterarmselectionStepLayoutiHealth(Context context) {
        super(context);
    }

    public AfterarmselectionStepLayoutiHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AfterarmselectionStepLayoutiHealth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new StepResult<Object>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_ihealthdeviceonarm, this, true);
        // Init views

        final Button nextButton = (Button) findViewById(R.id.next_btn);

        nextButton.setOnClickListener(this);
    }

    /**
     * Saves with ACTION_PREV and a null result, then returns false so the back press is reported
     * as not consumed. setCallbacks must have run before the first back press.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    /**
     * Only next_btn carries this listener, so every click here advances.
     */
    @Override
    public void onClick(View view) {

            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);

    }



    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
