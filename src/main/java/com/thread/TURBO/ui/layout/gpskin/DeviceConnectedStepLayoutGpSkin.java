/*
 * Shows a short confirmation that the device is connected, then moves the flow forward on its own.
 * initialize reuses the searching-device layout, replaces its status text with the connected
 * label, shows the check icon and hides the spinner. It then posts a 2000 ms timeout that reports
 * ACTION_NEXT to the stored callbacks unless the hosting GpskinActivity is finishing. Detaching
 * from the window cancels that timeout. isBackEventConsumed only returns false and touches neither
 * the timer nor the callbacks.
 */
package com.thread.TURBO.ui.layout.gpskin;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.GpskinActivity;
import com.thread.threadexternallibraries.AVLoadingIndicatorView;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class DeviceConnectedStepLayoutGpSkin extends RelativeLayout
        implements StepLayout, View.OnClickListener {

    private StepResult<Object>  stepResult;
    private Step                step;
    private StepCallbacks       callbacks;


    TextView                    statusText;
    ImageView                   checkIcon;
    AVLoadingIndicatorView      loadingIndicator;
    private GpskinActivity activity;

    Handler      handler;
    Runnable     timeoutRunnable;

    public DeviceConnectedStepLayoutGpSkin(Context context) {
        super(context);
    }

    public DeviceConnectedStepLayoutGpSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceConnectedStepLayoutGpSkin(Context context, AttributeSet attrs, int defStyleAttr) {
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
                .inflate(R.layout.layout_gpskin_searching_device,
                        this,
                        true);

        this.statusText = (TextView)findViewById(R.id.assessmenttv);
        this.checkIcon = (ImageView)findViewById(R.id.checkbox_iv);
        // The layout is shared with the searching step, so the connected state is produced here:
        // the label is set through Sydalio, the check icon is shown and the spinner is hidden.
        Sydalio.setText(statusText, Sydalio.getString(getResources(), R.string.label_gpskin_device_connected));
        checkIcon.setVisibility(VISIBLE);
        this.loadingIndicator = (AVLoadingIndicatorView)findViewById(R.id.avi);
        loadingIndicator.setVisibility(GONE);

        if(getContext() instanceof GpskinActivity){
            this.activity = ((GpskinActivity)getContext());
        }

        this.handler = new Handler();

        // Runs on the Handler's thread after 2000 ms and needs both activity and callbacks to be
        // set by then; the isFinishing check avoids advancing an activity that is closing.
        this.timeoutRunnable = new Runnable() {

            @Override
            public void run() {
                if(!activity.isFinishing()) {
                    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                }
            }
        };
        this.handler.postDelayed(timeoutRunnable,2000);


        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the timeout here means a view that has left the window cannot still fire
        // ACTION_NEXT when the 2000 ms elapse.
        cancelTimeout();
        super.onDetachedFromWindow();
    }

    private void cancelTimeout() {
        // Both fields are null until initialize runs, and a view can be detached without ever
        // being initialized.
        if(handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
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
