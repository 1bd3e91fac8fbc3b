package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.PatientData;
import com.thread.TURBO.model.SpiroData;
import com.thread.TURBO.model.SpiroResult;
import com.thread.TURBO.task.SpirometerTask;
import com.zalsaren.spirobanksmartsdk.Device;
import com.zalsaren.spirobanksmartsdk.DeviceManager;
import com.zalsaren.spirobanksmartsdk.FlowSample;
import com.zalsaren.spirobanksmartsdk.PredictedZalsaren;
import com.zalsaren.spirobanksmartsdk.SpirometerCallback;
import com.zalsaren.spirobanksmartsdk.TestResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.SpiroMeterCallback;

/**
 * Hosts the spirometer task and connects its steps to the spirometer. Showing the searching step
 * looks for the device: once it is ready the connected step follows, and when none answers
 * within 30 s the no-device step. The steps talk to it over the event bus: the patient data sets
 * the predicted values, a test type starts that test on the device, and the device's flow comes
 * back as SpiroData (target and actual percent of predicted) and its final result as SpiroResult.
 */
public class SpirometerActivity extends ViewTaskActivity implements SpiroMeterCallback, SpirometerCallback {

    private static final long SEARCH_TIMEOUT_MILLIS = 30000;

    private Handler handler;
    private Device device;
    private PredictedZalsaren predicted;

    /**
     * Every task activity in this package stores its task under this same extra key.
     */
    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, SpirometerActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerEvent(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unRegisterAllEvents();
        super.onDestroy();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void showStep(Step step) {
        super.showStep(step);
        if ("SearchingDevice".equals(step.getIdentifier())) {
            searchDevice();
        }
    }

    private void searchDevice() {
        if (device != null) {
            showStep(((SpirometerTask) getTask()).getDeviceConnectedStep());
            return;
        }
        DeviceManager.getInstance(this).connect(this);
        handler.postDelayed(() -> {
            if (device == null && currentStep != null && "SearchingDevice".equals(currentStep.getIdentifier())) {
                showStep(((SpirometerTask) getTask()).getNoDeviceFoundStep());
            }
        }, SEARCH_TIMEOUT_MILLIS);
    }

    /**
     * PredictedZalsaren takes no separate sex: the gender value chosen on the patient step is the
     * code of the prediction equation.
     */
    @Subscribe
    public void onEvent(PatientData patientData) {
        predicted = new PredictedZalsaren(patientData.getDateOfBirth(), patientData.getHeight(),
                patientData.getWeight(), patientData.getEthnicity(), patientData.getGender());
    }

    @Subscribe
    public void onEvent(Device.TestType testType) {
        if (device != null) {
            device.startTest(this, testType);
        }
    }

    @Override
    public void onDeviceReady(Device readyDevice) {
        runOnUiThread(() -> {
            device = readyDevice;
            device.setListener(this);
            if (currentStep != null && "SearchingDevice".equals(currentStep.getIdentifier())) {
                showStep(((SpirometerTask) getTask()).getDeviceConnectedStep());
            }
        });
    }

    @Override
    public void onDeviceDisconnected(Device disconnectedDevice) {
        runOnUiThread(() -> device = null);
    }

    @Override
    public void onVolumeUpdate(Device updatedDevice, float volume, int sampleTicks, boolean resume) {
        if (predicted == null) {
            return;
        }
        float target = predicted.updateFev1Percent(volume, sampleTicks, resume);
        float actual = predicted.updatePercentPredicted(volume, sampleTicks, resume);
        runOnUiThread(() -> EventBus.getDefault().post(new SpiroData(target, actual)));
    }

    /**
     * Posts the reading as JSON: the device's values and the message for how well the test was
     * blown.
     */
    @Override
    public void onResult(TestResult result) {
        JsonObject reading = new JsonObject();
        reading.addProperty("measuredValue", result.getMeasuredValue());
        reading.addProperty("secondValue", result.getSecondValue());
        reading.addProperty("predictedValue", result.getPredictedValue());
        reading.addProperty("percentPredicted", result.getPercentPredicted());
        reading.addProperty("quality", result.getQuality());
        String[] messages = Sydalio.getStringArray(getResources(), R.array.spiro_ats_messages);
        int code = predicted != null ? predicted.classifyResult(result) : messages.length - 1;
        reading.addProperty("qualityCode", code);
        reading.addProperty("qualityMessage", messages[code]);
        runOnUiThread(() -> EventBus.getDefault().post(new SpiroResult(reading.toString())));
    }

    @Override
    public void onFlowSample(FlowSample flowSample) {
    }

    @Override
    public void onProgress(float percent, Device.UpdateStatus status, String message) {
    }
}
