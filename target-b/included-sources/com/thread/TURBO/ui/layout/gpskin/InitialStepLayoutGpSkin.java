package com.thread.TURBO.ui.layout.gpskin;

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
 * Introductory step: next_btn advances with ACTION_NEXT, and back saves with ACTION_PREV.
 */
public class InitialStepLayoutGpSkin extends RelativeLayout
        implements StepLayout, View.OnClickListener {

    private StepResult<Object>  stepResult;
    private Step                step;
    private StepCallbacks       callbacks;


    public InitialStepLayoutGpSkin(Context context) {
        super(context);
    }

    public InitialStepLayoutGpSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InitialStepLayoutGpSkin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result is replaced by a fresh StepResult for this step, so stepResult is never
        // null after initialize.
        this.stepResult = result != null ? result :
                new StepResult<>(step);

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_gpskin_initial,
                        this,
                        true);

        Button nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        // Touches are discarded while another window obscures this view.
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Requires setCallbacks first. Returning false lets the host still process back.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v) {
       callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }


}
