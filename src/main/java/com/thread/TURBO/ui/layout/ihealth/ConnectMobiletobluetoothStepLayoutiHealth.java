/*
 * Searches for an iHealth device over Bluetooth, tries to connect to each one reported, and
 * advances the flow three seconds after an outcome is known. initialize shows a spinner, takes the
 * Handler from the host iHealthActivity and checks the default adapter. If the adapter exists but
 * is disabled, it records getStep=off and schedules the advance; otherwise it registers
 * deviceCallback with iHealthDevicesManager and starts discovery. deviceCallback writes deviceid,
 * devicetype and getStep into the shared result and posts the delayed advance, using this view as
 * the Handler token. A back press removes every advance posted with that token, stops discovery if
 * it was started, and moves to the previous step.
 */
package com.thread.TURBO.ui.layout.ihealth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ihealth.communication.manager.DiscoveryTypeEnum;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.iHealthActivity;
import com.thread.threadexternallibraries.AVLoadingIndicatorView;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.IhealthCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class ConnectMobiletobluetoothStepLayoutiHealth extends RelativeLayout implements
        StepLayout, View.OnClickListener {
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private BluetoothAdapter bluetoothAdapter;
    private IhealthCallback ihealthCallback;
    private Handler handler;
    private final Context context;

    /**
     * Set by onScanDevice and read by onScanFinish, which uses it to decide whether the scan ended
     * without any device.
     */
    private Boolean deviceFound = false;

    /**
     * Id from registerClientCallback, assigned only in the scan branch of initialize; each
     * unregister with it comes from deviceCallback itself or is guarded by scanStarted.
     */
    int clientCallbackId;

    /**
     * Marks that discovery and the client callback were started, so a back press only stops and
     * unregisters what initialize actually began.
     */
    private boolean scanStarted = false;


    /**
     * Every outcome branch stores a getStep value before posting its advance, so the next step can
     * tell why it was reached.
     */
    private final iHealthDevicesCallback deviceCallback = new iHealthDevicesCallback() {
        @Override
        public void onScanDevice(String mac, String deviceType, int rssi) {
            // Each reported device sets the flag, updates deviceid and devicetype and leads to a
            // connectDevice call, so with several devices the stored values are those of the last
            // one reported.
            deviceFound = true;

            if (mac != null) {
                result.setResultForIdentifier("deviceid", mac);
            }
            if (deviceType != null) {
                result.setResultForIdentifier("devicetype", deviceType);
            }

            iHealthDevicesManager.getInstance().connectDevice("Thread", mac, "KN-550BT");

        }

        // The four advance helpers do the same thing: each hands the current result to
        // ACTION_NEXT, and they differ only in which branch posts them.
        private void advanceAfterSuccess() {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }

        private void advanceAfterConnectFail() {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }

        private void advanceAfterDeviceError() {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }

        private void advanceAfterDisconnect() {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }

        @Override
        public void onScanFinish() {
            // A fail is recorded here only when no device was reported; once a device is found,
            // the outcome comes from onDeviceConnectionStateChange instead.
            if (!deviceFound) {
                result.setResultForIdentifier("getStep", "fail");
                Runnable advanceToNextStep = this::advanceNoDeviceFound; //defines a runnable object
                // The delay is in milliseconds, so the user stays on this screen for 3 seconds.
                // Unregistering right afterwards does not remove the advance that is already
                // posted.
                handler.postAtTime(advanceToNextStep, ConnectMobiletobluetoothStepLayoutiHealth.this, SystemClock.uptimeMillis() + 3000);
                iHealthDevicesManager.getInstance().unRegisterClientCallback(clientCallbackId);
            }
        }

        private void advanceNoDeviceFound() {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status,
                                                  int errorID) {
            // Status 1 records success, and statuses 2, 3 and 4 record fail, each posting an
            // advance three seconds later. Any other status leaves result unchanged and keeps the
            // callback registered.
            if (status == 1) {
                result.setResultForIdentifier("getStep", "success");

                Runnable advanceToNextStep = this::advanceAfterSuccess; //defines a runnable object
                // Posting with this view as the token is what lets isBackEventConsumed cancel the
                // advance through removeCallbacksAndMessages.
                handler.postAtTime(advanceToNextStep, ConnectMobiletobluetoothStepLayoutiHealth.this, SystemClock.uptimeMillis() + 3000);
                iHealthDevicesManager.getInstance().unRegisterClientCallback(clientCallbackId);
            } else if (status == 2) {
                result.setResultForIdentifier("getStep", "fail");
                Runnable advanceToNextStep = this::advanceAfterConnectFail; //defines a runnable object
                handler.postAtTime(advanceToNextStep, ConnectMobiletobluetoothStepLayoutiHealth.this, SystemClock.uptimeMillis() + 3000);
                iHealthDevicesManager.getInstance().unRegisterClientCallback(clientCallbackId);
            } else if (status == 3) {
                result.setResultForIdentifier("getStep", "fail");
                Runnable advanceToNextStep = this::advanceAfterDeviceError; //defines a runnable object
                handler.postAtTime(advanceToNextStep, ConnectMobiletobluetoothStepLayoutiHealth.this, SystemClock.uptimeMillis() + 3000);
                iHealthDevicesManager.getInstance().unRegisterClientCallback(clientCallbackId);
            } else if (status == 4) {
                result.setResultForIdentifier("getStep", "fail");
                Runnable advanceToNextStep = this::advanceAfterDisconnect; //defines a runnable object
                handler.postAtTime(advanceToNextStep, ConnectMobiletobluetoothStepLayoutiHealth.this, SystemClock.uptimeMillis() + 3000);
                iHealthDevicesManager.getInstance().unRegisterClientCallback(clientCallbackId);
            }
        }


    };

    public ConnectMobiletobluetoothStepLayoutiHealth(Context context) {
        super(context);
        this.context = context;
    }

    public ConnectMobiletobluetoothStepLayoutiHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ConnectMobiletobluetoothStepLayoutiHealth(Context context, AttributeSet attrs, int defStyleAttr) {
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

        LayoutInflater.from(getContext()).inflate(R.layout.layout_ihealth_bluetoothsearch, this, true);
        // Init views

        final AVLoadingIndicatorView loadingViews = (AVLoadingIndicatorView) findViewById(R.id.avi);
        loadingViews.setIndicator("BallSpinFadeLoaderIndicator");

        // The Handler comes from the host activity rather than from this view, so advances are
        // scheduled on it and carry this view as a token for later removal.
        this.ihealthCallback = (iHealthActivity) context;
        this.handler = ihealthCallback.getHandler();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Only an adapter that exists and is disabled skips scanning; a null adapter goes to the
        // scan branch.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            this.result.setResultForIdentifier("getStep", "off");
            // The lambda uses the step parameter, which is the same object just stored in
            // this.step.
            Runnable advanceToNextFurtherStep = () -> advanceStep(step); //defines a runnable object
            handler.postAtTime(advanceToNextFurtherStep, this, SystemClock.uptimeMillis() + 3000);
        } else {
            // Registering before startDiscovery means deviceCallback is already attached when scan
            // events begin.
            clientCallbackId = iHealthDevicesManager.getInstance().registerClientCallback(deviceCallback);
            scanStarted = true;
            iHealthDevicesManager.getInstance().startDiscovery(DiscoveryTypeEnum.All);

        }
    }

    @Override
    public boolean isBackEventConsumed() {
        // Removes advances posted with this view as the token on both the off path and the scan
        // path, so going back does not also fire ACTION_NEXT three seconds later.
        handler.removeCallbacksAndMessages(this);
        if (scanStarted) {
            iHealthDevicesManager.getInstance().stopDiscovery();
            iHealthDevicesManager.getInstance().unRegisterClientCallback(clientCallbackId);
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {

    }



    /**
     * Used only on the adapter-off path; deviceCallback posts its own helpers instead.
     */
    private void advanceStep(Step step) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, this.result);
    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
