package com.thread.TURBO.ui.layout.targetlesion;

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
 * Opening help screen of the flow. Its button moves forward with no result, and back moves
 * backward with no result.
 */
public class TargetLesionInitialStepLayout extends RelativeLayout
        implements StepLayout, View.OnClickListener {

    private Step step;
    private StepCallbacks callbacks;

    public TargetLesionInitialStepLayout(Context context) {
        super(context);
    }

    public TargetLesionInitialStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetLesionInitialStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        // Returns false, so the back event is not reported as consumed.
        return false;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        // Resets the preview step's retake count each time the flow is entered from the start.
        TargetLesionImagePreviewStepLayout.Companion.setRetakeCount(0);
        this.step = step;
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_help_target_lesion_light, this, true);
        ((Button) findViewById(R.id.next_btn)).setOnClickListener(this);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }
}
