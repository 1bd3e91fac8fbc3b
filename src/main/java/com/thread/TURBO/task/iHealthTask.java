/*
 * Runs a branching step flow for taking an iHealth blood pressure reading, where the next screen
 * depends on values earlier screens saved in their step results. The constructor builds every step
 * once into a map keyed by identifier, so forward, back and lookup by identifier all return the
 * same Step objects. getStepAfterStep reads "getStep" (and, after the Bluetooth-off screen,
 * "actionforclick") from the current step's result to pick the branch. Progress is reported on a
 * fixed scale of six.
 */
package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.ihealth.AfterarmselectionStepLayoutiHealth;
import com.thread.TURBO.ui.layout.ihealth.BluetoothOffStepLayoutiHealth;
import com.thread.TURBO.ui.layout.ihealth.BluetoothSucessfulStepLayoutiHealth;
import com.thread.TURBO.ui.layout.ihealth.CloudbuttonclickStepLayoutiHealth;
import com.thread.TURBO.ui.layout.ihealth.ConnectMobiletobluetoothStepLayoutiHealth;
import com.thread.TURBO.ui.layout.ihealth.ConnectionSucessfulStepLayoutiHealth;
import com.thread.TURBO.ui.layout.ihealth.ContinuewithoutconnectStepLayoutiHealth;
import com.thread.TURBO.ui.layout.ihealth.UploaddataStepLayoutiHealth;
import com.thread.TURBO.ui.layout.ihealth.secondStepLayoutiHealth;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * iHealth blood pressure reading: device check, cuff on the arm, Bluetooth, search and connect,
 * then the reading sent by the monitor (uploaded as the task's answer). The "getStep" and "actionforclick" values the screens save pick the way;
 * any failure leads to the continue-without-device screen.
 */
public class iHealthTask extends Task {

    private static final String YES_NO = "iHealthYesNo";
    private static final String ON_ARM = "iHealthOnArm";
    private static final String CLOUD_BUTTON = "iHealthCloudButton";
    private static final String BLUETOOTH_OFF = "iHealthBluetoothOff";
    private static final String BLUETOOTH_ON = "iHealthBluetoothOn";
    private static final String SEARCH = "iHealthSearch";
    private static final String CONNECTED = "iHealthConnected";
    private static final String NOT_CONNECTED = "iHealthNotConnected";
    private static final String UPLOAD = "UploaddataStep";

    /**
     * Holds each step under its identifier; a second addStep with the same identifier would
     * replace the first.
     */
    private final Map<String, Step> steps = new HashMap<>();

    public iHealthTask(Context context, String identifier) {
        super(identifier);
        addStep(YES_NO, secondStepLayoutiHealth.class);
        addStep(ON_ARM, AfterarmselectionStepLayoutiHealth.class);
        addStep(CLOUD_BUTTON, CloudbuttonclickStepLayoutiHealth.class);
        addStep(BLUETOOTH_OFF, BluetoothOffStepLayoutiHealth.class);
        addStep(BLUETOOTH_ON, BluetoothSucessfulStepLayoutiHealth.class);
        addStep(SEARCH, ConnectMobiletobluetoothStepLayoutiHealth.class);
        addStep(CONNECTED, ConnectionSucessfulStepLayoutiHealth.class);
        addStep(NOT_CONNECTED, ContinuewithoutconnectStepLayoutiHealth.class);
        addStep(UPLOAD, UploaddataStepLayoutiHealth.class);
    }

    /**
     * Every step gets the same title resource; only the layout class differs.
     */
    private void addStep(String identifier, Class layoutClass) {
        Step step = new Step(identifier);
        step.setStepLayoutClass(layoutClass);
        step.setStepTitle(R.string.ihealth_title);
        steps.put(identifier, step);
    }

    /**
     * The value the step saved under key, or null.
     */
    private static Object savedValue(Step step, TaskResult result, String key) {
        // Returns null when there is no task result, when the step has no result yet, or when the
        // key was never saved, so callers compare with constant.equals to stay null-safe.
        StepResult stepResult = result != null ? result.getStepResult(step.getIdentifier()) : null;
        return stepResult != null ? stepResult.getResultForIdentifier(key) : null;
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        // A null step means the task is starting, so the yes/no screen comes first.
        if (step == null) {
            return steps.get(YES_NO);
        }
        // Read once for every step, though only the cloud-button, search and connected cases use
        // it; a missing value falls to each case's default branch.
        Object getStep = savedValue(step, result, "getStep");
        switch (step.getIdentifier()) {
            case YES_NO:
                return steps.get(ON_ARM);
            case ON_ARM:
                return steps.get(CLOUD_BUTTON);
            case CLOUD_BUTTON:
                // Example: the cloud-button screen saved getStep "off", so the Bluetooth-off
                // screen follows; any other value, or none, goes straight to the search.
                return "off".equals(getStep) ? steps.get(BLUETOOTH_OFF) : steps.get(SEARCH);
            case BLUETOOTH_OFF:
                // Continuing without turning Bluetooth on skips to the not-connected screen;
                // otherwise the Bluetooth-on screen follows.
                if ("continueclick".equals(savedValue(step, result, "actionforclick"))) {
                    return steps.get(NOT_CONNECTED);
                }
                return steps.get(BLUETOOTH_ON);
            case BLUETOOTH_ON:
                return steps.get(SEARCH);
            case SEARCH:
                if ("success".equals(getStep)) {
                    return steps.get(CONNECTED);
                }
                // Anything other than "success" or "off", including no value, ends at the
                // not-connected screen.
                return "off".equals(getStep) ? steps.get(BLUETOOTH_OFF) : steps.get(NOT_CONNECTED);
            case CONNECTED:
                return "fail".equals(getStep) ? steps.get(NOT_CONNECTED) : steps.get(UPLOAD);
            default:
                // The not-connected and upload screens, and any unknown identifier, have no next
                // step, which ends the task.
                return null;
        }
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        // Back goes to a fixed parent, not to the screen actually shown before: the not-connected
        // screen returns to the search even when reached from the Bluetooth-off or connected
        // screen, and the first screen has no parent.
        switch (step.getIdentifier()) {
            case ON_ARM:
                return steps.get(YES_NO);
            case CLOUD_BUTTON:
                return steps.get(ON_ARM);
            case BLUETOOTH_OFF:
            case SEARCH:
                return steps.get(CLOUD_BUTTON);
            case BLUETOOTH_ON:
                return steps.get(BLUETOOTH_OFF);
            case CONNECTED:
            case NOT_CONNECTED:
                return steps.get(SEARCH);
            case UPLOAD:
                return steps.get(CONNECTED);
            default:
                return null;
        }
    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        return steps.get(identifier);
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Unknown steps and a null step report 0; screens on the same level share a number, e.g.
        // Bluetooth on or off both give 4 of 6.
        int progress = 0;
        if (step != null) {
            switch (step.getIdentifier()) {
                case YES_NO:
                    progress = 1;
                    break;
                case ON_ARM:
                    progress = 2;
                    break;
                case CLOUD_BUTTON:
                    progress = 3;
                    break;
                case BLUETOOTH_OFF:
                case BLUETOOTH_ON:
                    progress = 4;
                    break;
                case SEARCH:
                    progress = 5;
                    break;
                case CONNECTED:
                case NOT_CONNECTED:
                case UPLOAD:
                    progress = 6;
                    break;
                default:
                    break;
            }
        }
        return new TaskProgress(progress, 6);
    }

    @Override
    public void validateParameters() {
    }
}
