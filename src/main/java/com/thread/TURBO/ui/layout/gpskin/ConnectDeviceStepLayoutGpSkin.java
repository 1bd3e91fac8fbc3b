/*
 * Shows the connect-device screen of a step flow and, 5 seconds after initialize, hands control
 * back to the hosting GpskinActivity through onDeviceSetupContinue unless the activity is
 * finishing. initialize inflates the layout, takes the activity from the context and schedules
 * that timeout on a Handler. A back press or detaching from the window cancels the timeout. Back
 * also reports ACTION_PREV to the callbacks stored by setCallbacks, so setCallbacks and initialize
 * must both run before back is handled.
 */
package com.thread.TURBO.ui.layout.gpskin;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.GpskinActivity;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class ConnectDeviceStepLayoutGpSkin extends RelativeLayout
        implements StepLayout, View.OnClickListener {

    private StepResult<Object>  stepResult;
    private Step                step;
    private StepCallbacks       callbacks;
    private  GpskinActivity activity;

    /**
     * Created in initialize on the calling thread's Looper and null before that, which is why
     * onDetachedFromWindow checks it.
     */
    Handler      handler;
    Runnable     timeoutRunnable;

    public ConnectDeviceStepLayoutGpSkin(Context context) {
        super(context);
    }

    public ConnectDeviceStepLayoutGpSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectDeviceStepLayoutGpSkin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.stepResult = result != null ? result :
                new StepResult<>(step);

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_gpskin_connect_device,
                        this,
                        true);

        if(getContext() instanceof GpskinActivity){
            this.activity = ((GpskinActivity)getContext());
        }

        this.handler = new Handler();

        // The delayed body dereferences activity, so it expects the hosting context to be a
        // GpskinActivity; the isFinishing check keeps it from advancing a screen that is already
        // closing.
        this.timeoutRunnable = new Runnable() {

            @Override
            public void run() {
                if(!activity.isFinishing()) {
                    activity.onDeviceSetupContinue();
                }
            }
        };
        this.handler.postDelayed(timeoutRunnable,5000);


        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Cancelling before reporting ACTION_PREV stops the 5000 ms timeout from calling
        // onDeviceSetupContinue after the user has left; removeCallbacksAndMessages(null) also
        // drops anything else posted to this handler.
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacksAndMessages(null);
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }


}
