package com.thread.TURBO.ui.layout.ihealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.iHealthActivity;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.IhealthCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Screen shown when no connection could be made. Its next button hands control to the activity
 * instead of the step callbacks.
 */
public class ContinuewithoutconnectStepLayoutiHealth extends RelativeLayout implements
        StepLayout, View.OnClickListener {
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private IhealthCallback ihealthCallback;
    private final Context context;

    public ContinuewithoutconnectStepLayoutiHealth(Context context) {
        super(context);
        this.context = context;
    }

    public ContinuewithoutconnectStepLayoutiHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ContinuewithoutconnectStepLayoutiHealth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new StepResult<Object>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.activity_i_health_unabletoconnect, this, true);
        // Init views

        final Button nextButton = (Button) findViewById(R.id.next_btn);

        // The context must be iHealthActivity; a cast from any other context fails.
        this.ihealthCallback = (iHealthActivity) context;
        nextButton.setOnClickListener(this);
    }

    /**
     * Back still goes through the step callbacks with ACTION_PREV and a null result, and returns
     * false.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    /**
     * Only canceltask is called. No onSaveStep call is made here, and no result is written for
     * this step.
     */
    @Override
    public void onClick(View view) {

        this.ihealthCallback.canceltask();

    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
