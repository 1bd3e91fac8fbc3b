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
 * Confirmation screen. Next and back both save with a null result, so this step adds nothing to
 * the stored result.
 */
public class BluetoothSucessfulStepLayoutiHealth extends RelativeLayout implements
        StepLayout, View.OnClickListener {
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;

    public BluetoothSucessfulStepLayoutiHealth(Context context) {
        super(context);
    }

    public BluetoothSucessfulStepLayoutiHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BluetoothSucessfulStepLayoutiHealth(Context context, AttributeSet attrs, int defStyleAttr) {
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

        LayoutInflater.from(getContext()).inflate(R.layout.activity_i_health_bluetooth_successsful, this, true);
        // Init views

        final Button nextButton = (Button) findViewById(R.id.next_btn);

        nextButton.setOnClickListener(this);
    }

    /**
     * Returns false so the back press stays unconsumed. Callbacks must already be set.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    /**
     * Only next_btn is wired, so any click here advances.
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
