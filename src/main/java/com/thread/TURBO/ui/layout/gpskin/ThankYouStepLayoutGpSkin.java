/*
 * Shows the closing thank-you screen of the step flow. initialize inflates the layout and wires
 * its next button to this view. The button and back navigation both report to the StepCallbacks
 * with a null result.
 */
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

public class ThankYouStepLayoutGpSkin extends RelativeLayout implements StepLayout, View.OnClickListener {
    /**
     * Assigned by setCallbacks; onClick and isBackEventConsumed call it directly, so it must be
     * set before either runs.
     */
    private StepCallbacks callbacks;
    private StepResult<Object> result;
    private Step step;

    public ThankYouStepLayoutGpSkin(Context context) {
        super(context);
    }

    public ThankYouStepLayoutGpSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThankYouStepLayoutGpSkin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_gpskin_thankyou, this, true);
        Button nextBtn=findViewById(R.id.next_btn);
        // This view is the button's listener, so a tap reaches onClick below.
        nextBtn.setOnClickListener(this);
        // Android drops touches that arrive while another visible window covers this one.
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Action -1 asks TalbeRia for the previous step. Returning false still leaves the
        // back press to the host as well.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step,null);

    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
