/*
 * Shows the connection-established screen and watches the connected device while the screen is
 * visible. It moves on when the user presses next, or three seconds after a failure status
 * arrives. initialize inflates the layout, takes the host activity's Handler and registers
 * deviceCallback, keeping its id in callbackId. A failure status writes getStep=fail, stores the
 * delayed advance in advanceToNextStep and unregisters the callback. A click writes getStep=next
 * and advances at once, while back goes to the previous step; both first cancel any pending
 * advance and unregister.
 */
package com.thread.TURBO.ui.layout.ihealth;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.iHealthActivity;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.IhealthCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class ConnectionSucessfulStepLayoutiHealth extends RelativeLayout implements
        StepLayout, View.OnClickListener {
    /**
     * Id from registerClientCallback and used by all three unregister paths; it is set only in
     * initialize, so those paths assume initialize has already run.
     */
    int callbackId;
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private IhealthCallback ihealthCallback;
    private Handler handler;
    /**
     * Holds the failure advance that was posted last, so a click or back press can cancel it with
     * removeCallbacks; only the most recent runnable is tracked.
     */
    private Runnable advanceToNextStep;
    private final Context context;

    public ConnectionSucessfulStepLayoutiHealth(Context context) {
        super(context);
        this.context = context;
    }

    public ConnectionSucessfulStepLayoutiHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ConnectionSucessfulStepLayoutiHealth(Context context, AttributeSet attrs, int defStyleAttr) {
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

        LayoutInflater.from(getContext()).inflate(R.layout.activity_i_health_connection_established, this, true);

        ihealthCallback = (iHealthActivity) context;
        handler = ihealthCallback.getHandler();

        // Init views

        final Button nextButton = (Button) findViewById(R.id.next_btn);


        nextButton.setOnClickListener(this);

        // Registered at inflation. The click, back and a handled failure status unregister it with
        // this id.
        callbackId = iHealthDevicesManager.getInstance().registerClientCallback(deviceCallback);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Stays null until a failure status arrives; with no pending advance there is nothing to
        // remove.
        if (advanceToNextStep != null) {
            // Without this removal, a pending failure advance would still fire ACTION_NEXT after
            // the user had gone back.
            handler.removeCallbacks(advanceToNextStep);
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        // Unless a failure status already unregistered it, the callback is still registered at
        // this point.
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
        return false;
    }

    @Override
    public void onClick(View view) {
        // Cancelling first stops an earlier failure advance from firing a second ACTION_NEXT after
        // this click.
        if (advanceToNextStep != null) {
            handler.removeCallbacks(advanceToNextStep);
        }
        // This overwrites any fail written by deviceCallback. For example, status 2 writes fail,
        // then a click within 3 seconds cancels the post and leaves getStep=next.
        this.result.setResultForIdentifier("getStep", "next");
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, this.result);
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Created while the view is being built, before initialize registers it; it reads step, result
     * and handler, which are set only by initialize.
     */
    public iHealthDevicesCallback deviceCallback = new iHealthDevicesCallback() {

        private void advanceAfterConnectFail() {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }

        private void advanceAfterTimeout() {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }

        private void advanceAfterError() {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }


        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
            super.onDeviceConnectionStateChange(mac, deviceType, status, errorID);
            // Statuses 2, 3 and 4 each record fail and post an advance three seconds later. Any
            // other status, including 1, is ignored here and the callback stays registered.
            if (status == 2) {
                result.setResultForIdentifier("getStep", "fail");
                advanceToNextStep = this::advanceAfterConnectFail; //defines a runnable object
                // postDelayed uses no token, so cancelling the advance depends on the runnable
                // reference kept in advanceToNextStep.
                handler.postDelayed(advanceToNextStep, 3000);
                iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
            } else if (status == 3) {
                result.setResultForIdentifier("getStep", "fail");
                advanceToNextStep = this::advanceAfterTimeout; //defines a runnable object
                handler.postDelayed(advanceToNextStep, 3000);
                iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
            } else if (status == 4) {
                result.setResultForIdentifier("getStep", "fail");
                advanceToNextStep = this::advanceAfterError; //defines a runnable object
                handler.postDelayed(advanceToNextStep, 3000);
                iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
            }
        }
    };
}
