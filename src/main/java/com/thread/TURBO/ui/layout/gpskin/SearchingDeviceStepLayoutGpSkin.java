/*
 * Shows a spinning indicator and asks the hosting GpskinActivity to showDefaultStep if its
 * deviceConnected flag is still false after 30 seconds. initialize inflates the layout, starts the
 * BallSpinFadeLoaderIndicator animation and posts that timeout on a Handler. The timeout does
 * nothing if the activity is finishing. A back press cancels all pending posts before reporting
 * ACTION_PREV, and detaching from the window removes the timeout too.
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

import com.thread.TURBO.R;
import com.thread.TURBO.ui.GpskinActivity;
import com.thread.threadexternallibraries.AVLoadingIndicatorView;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class SearchingDeviceStepLayoutGpSkin extends RelativeLayout
        implements StepLayout, View.OnClickListener {

    private StepResult<Object>  stepResult;
    private Step                step;
    private StepCallbacks       callbacks;

    Handler                     handler;

    TextView                    statusText;
    ImageView                   checkIcon;
    AVLoadingIndicatorView      loadingIndicator;
    Runnable                    timeoutRunnable;
    private GpskinActivity activity;
    /**
     * 30*1000 = 30000 ms, the delay passed to postDelayed in initialize.
     */
    private final long timeoutMillis = 30*1000;

    public SearchingDeviceStepLayoutGpSkin(Context context) {
        super(context);
    }

    public SearchingDeviceStepLayoutGpSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchingDeviceStepLayoutGpSkin(Context context, AttributeSet attrs, int defStyleAttr) {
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
        this.loadingIndicator = (AVLoadingIndicatorView)findViewById(R.id.avi);
        // The indicator is chosen by its name as a string and made visible, because the connected
        // step uses the same layout with the spinner hidden.
        loadingIndicator.setIndicator("BallSpinFadeLoaderIndicator");
        loadingIndicator.setVisibility(VISIBLE);

        if(getContext() instanceof GpskinActivity){
            this.activity = ((GpskinActivity)getContext());
        }

        this.handler = new Handler();

        // deviceConnected is read when the 30000 ms elapse, not when the runnable is posted, so a
        // connection made at any point before then stops the fallback; the runnable expects the
        // context to be a GpskinActivity.
        this.timeoutRunnable = new Runnable() {

            @Override
            public void run() {
                if(!activity.deviceConnected && !activity.isFinishing()) {
                    activity.showDefaultStep();
                }
            }
        };
        this.handler.postDelayed(timeoutRunnable,timeoutMillis);


        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Clearing the handler first means a back press cannot be followed by showDefaultStep when
        // the 30 s run out.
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
