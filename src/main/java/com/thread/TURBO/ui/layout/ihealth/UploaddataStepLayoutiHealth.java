/*
 * Pulls the stored blood-pressure readings from a connected BP550 monitor and passes them on as
 * this step's answer. initialize inflates the view, keeps Next disabled, registers deviceCallback
 * with the device manager and asks the control for that monitor to send its offline data. When the
 * historical-data notification arrives, the whole message is stored under "finalresult", the last
 * reading's systolic, diastolic and heart-rate values are shown, and Next is enabled. Both ways
 * out, Next and back, unregister the callback using the id kept from registration.
 */
package com.thread.TURBO.ui.layout.ihealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ihealth.communication.control.Bp550BTControl;
import com.ihealth.communication.control.BpProfile;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;
import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Reading upload screen: the connected monitor (the search step's "deviceid") sends the readings it
 * holds; they are kept as "finalresult", the answer the task uploads, and Next ends the task.
 */
public class UploaddataStepLayoutiHealth extends RelativeLayout implements StepLayout, View.OnClickListener {
    /**
     * The id returned by registerClientCallback; the same id is needed to unregister on leaving.
     */
    int callbackId;
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private TextView readingText;
    private Button nextButton;

    public UploaddataStepLayoutiHealth(Context context) {
        super(context);
    }

    public UploaddataStepLayoutiHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploaddataStepLayoutiHealth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // An earlier result is kept, so a reading stored before stays in it.
        this.result = result != null ? result : new StepResult<Object>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_ihealth_uploaddata, this, true);
        readingText = findViewById(R.id.ihealth_reading);
        nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        // Next stays off until a non-empty reading set has been parsed and stored.
        nextButton.setEnabled(false);

        // Registration comes before the data request so that the notification carrying the
        // readings has a listener.
        callbackId = iHealthDevicesManager.getInstance().registerClientCallback(deviceCallback);
        // Reads the address that the "iHealthSearch" step stored under "deviceid"; the context
        // must be a ViewTaskActivity, and String.valueOf turns a null value into the text "null".
        String mac = String.valueOf(((ViewTaskActivity) getContext()).getTaskResult()
                .getStepResult("iHealthSearch").getResultForIdentifier("deviceid"));
        Bp550BTControl control = iHealthDevicesManager.getInstance().getBp550BTControl(mac);
        // With no control for that address nothing is requested, so the inflated text and the
        // disabled Next stay as they are.
        if (control != null) {
            control.getOfflineData();
        }
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back leaves with no result saved for this step.
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
        // Next can only be pressed after "finalresult" was stored, so the saved result carries the
        // readings.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, this.result);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public iHealthDevicesCallback deviceCallback = new iHealthDevicesCallback() {
        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message) {
            // Notifications with any other action, from any device, are ignored.
            if (!BpProfile.ACTION_HISTORICAL_DATA_BP.equals(action)) {
                return;
            }
            try {
                // The message must be a JSON object with a "data" array; a parse failure or a
                // missing key falls to the catch.
                JSONArray readings = new JSONObject(message).getJSONArray("data");
                if (readings.length() == 0) {
                    Sydalio.setText(readingText, Sydalio.getString(getResources(), R.string.layout_ihealth_uploaddata_none));
                    return;
                }
                // The last element is taken as the latest reading; with three readings, that is
                // index 2.
                JSONObject latest = readings.getJSONObject(readings.length() - 1);
                // The full message text, holding every reading, is stored, not just the one shown.
                result.setResultForIdentifier("finalresult", message);
                // If "sys", "dia" or "heartRate" is missing, getInt throws after "finalresult" was
                // already stored, and the catch shows the no-reading text with Next still off.
                Sydalio.setText(readingText, getResources().getString(R.string.layout_ihealth_uploaddata_reading,
                        latest.getInt("sys"), latest.getInt("dia"), latest.getInt("heartRate")));
                nextButton.setEnabled(true);
            } catch (JSONException e) {
                Sydalio.setText(readingText, Sydalio.getString(getResources(), R.string.layout_ihealth_uploaddata_none));
            }
        }
    };
}
