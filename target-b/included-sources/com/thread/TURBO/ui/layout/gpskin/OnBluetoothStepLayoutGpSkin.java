package com.thread.TURBO.ui.layout.gpskin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Has no click handling. The shown code leaves this screen only through back (ACTION_PREV) or the
 * host.
 */
public class OnBluetoothStepLayoutGpSkin extends RelativeLayout
        implements StepLayout {

    private StepResult<Object>  stepResult;
    private Step                step;
    private StepCallbacks callbacks;

    public OnBluetoothStepLayoutGpSkin(Context context) {
        super(context);
    }

    public OnBluetoothStepLayoutGpSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnBluetoothStepLayoutGpSkin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result becomes a new StepResult for this step.
        this.stepResult = result != null ? result :
                new StepResult<>(step);

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_gpskin_open_bluetooth_step,
                        this,
                        true);

        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
       // callbacks must be set before back is pressed. Returning false leaves the event to the
       // host.
       callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }


}
