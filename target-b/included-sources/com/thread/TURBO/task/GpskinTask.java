package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.DisplayNameStep;
import com.thread.TURBO.ui.layout.gpskin.ConnectDeviceStepGpSkin;
import com.thread.TURBO.ui.layout.gpskin.ConnectionFailedStepGpskin;
import com.thread.TURBO.ui.layout.gpskin.DeviceConnectedStepGpSkin;
import com.thread.TURBO.ui.layout.gpskin.InitialStepGpSkin;
import com.thread.TURBO.ui.layout.gpskin.OnBluetoothStepGpSkin;
import com.thread.TURBO.ui.layout.gpskin.SearchingDeviceStepGpSkin;
import com.thread.TURBO.ui.layout.gpskin.SkinReadingStepGpSkin;
import com.thread.TURBO.ui.layout.gpskin.ThankYouStepGpSkin;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

/**
 * Step graph written by hand. Each step is built on first use and cached, so navigation always
 * returns the same instance for an identifier. The identifier strings in the switches below must
 * match those passed to the constructors.
 */
public class GpskinTask extends Task {

    private ConnectDeviceStepGpSkin connectDeviceStepGpSkin;
    private DisplayNameStep displayNameStep;
    private InitialStepGpSkin initialStep;
    private OnBluetoothStepGpSkin onBluetoothStepGpSkin;
    private SearchingDeviceStepGpSkin searchingDeviceStepGpSkin;
    private DeviceConnectedStepGpSkin deviceConnectedStepGpSkin;
    private ConnectionFailedStepGpskin connectionFailedStepGpskin;
    private SkinReadingStepGpSkin skinReadingStepGpSkin;
    private ThankYouStepGpSkin thankYouStepGpSkin;

    public GpskinTask(Context context, String identifier) {
        super(identifier);
    }

    private Step getConnectDeviceStep() {
        if (connectDeviceStepGpSkin == null) {
            connectDeviceStepGpSkin = new ConnectDeviceStepGpSkin("DeviceSetupStep");
            connectDeviceStepGpSkin.setStepTitle(getAssessmentTitle());
        }
        return connectDeviceStepGpSkin;
    }

    private Step getDisplayNameStep() {
        if (displayNameStep == null) {
            displayNameStep = new DisplayNameStep("DisplayNameStep");
            displayNameStep.setStepTitle(getAssessmentTitle());
        }
        return displayNameStep;
    }

    private Step getInitialStep() {
        if (initialStep == null) {
            initialStep = new InitialStepGpSkin("InitialStepGpSkin");
            initialStep.setStepTitle(getAssessmentTitle());
        }
        return initialStep;
    }

    /**
     * Every step shares this one title resource.
     */
    private int getAssessmentTitle() {
        return R.string.gpskin_assessment;
    }

    public Step getOnBluetoothStep() {
        if (onBluetoothStepGpSkin == null) {
            onBluetoothStepGpSkin = new OnBluetoothStepGpSkin("OpenBluetoothStep");
            onBluetoothStepGpSkin.setStepTitle(getAssessmentTitle());
        }
        return onBluetoothStepGpSkin;
    }

    public Step getDeviceConnectedStep() {
        if (deviceConnectedStepGpSkin == null) {
            deviceConnectedStepGpSkin = new DeviceConnectedStepGpSkin("DeviceConnected");
            deviceConnectedStepGpSkin.setStepTitle(getAssessmentTitle());
        }
        return deviceConnectedStepGpSkin;
    }

    public Step getConnectionFailedStep() {
        if (connectionFailedStepGpskin == null) {
            connectionFailedStepGpskin = new ConnectionFailedStepGpskin("ConnectionFailed");
            connectionFailedStepGpskin.setStepTitle(getAssessmentTitle());
        }
        return connectionFailedStepGpskin;
    }

    public Step getSkinReadingStep() {
        if (skinReadingStepGpSkin == null) {
            skinReadingStepGpSkin = new SkinReadingStepGpSkin("ReadingStep");
            skinReadingStepGpSkin.setStepTitle(getAssessmentTitle());
        }
        return skinReadingStepGpSkin;
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Position out of a total of 8. The base of -1 (display name still needed) or 0 applies
        // only to a null step or an unlisted identifier.
        int progress;
        if (MainApp.appComponents.getResourceManager().isDisplayNameRequired()) {
            progress = -1;
        } else {
            progress = 0;
        }

        if (step != null) {
            switch (step.getIdentifier()) {
                case "DeviceSetupStep":
                    progress = 2;
                    break;
                case "InitialStepGpSkin":
                    progress = 1;
                    break;
                case "OpenBluetoothStep":
                    progress = 3;
                    break;
                case "DeviceConnected":
                    progress = 5;
                    break;
                case "ConnectionFailed":
                    progress = 6;
                    break;
                case "ReadingStep":
                    progress = 7;
                    break;
                // The display-name step is 0 either way, and the initial step is 1.
                case "DisplayNameStep":
                    progress = 0;
                    break;
                case "SearchingDevice":
                    progress = 4;
                    break;
                // ThankYouStep reports 8, equal to the total.
                case "ThankYouStep":
                    progress = 8;
                default:
            }
        }
        return new TaskProgress(progress, 8);
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        Step stepAfter = null;
        // A null step means the task is starting. The display-name step comes first only when the
        // session still needs one.
        if (step == null) {
            if (MainApp.appComponents.getResourceManager().isDisplayNameRequired()) {
                stepAfter = getDisplayNameStep();
            } else {
                stepAfter = getInitialStep();
            }
        } else {
            switch(step.getIdentifier()) {
                case "DeviceSetupStep":
                    stepAfter = getSearchingDeviceStep();
                    break;
                case "InitialStepGpSkin":
                    stepAfter = getConnectDeviceStep();
                    break;
                // Leaving the Bluetooth step sends the user back to device setup.
                case "OpenBluetoothStep":
                    stepAfter = getConnectDeviceStep();
                    break;
                case "DeviceConnected":
                    stepAfter = getSkinReadingStep();
                    break;
                case "ReadingStep":
                    stepAfter = getThankYouStep();
                    break;
                case "DisplayNameStep":
                    stepAfter = getInitialStep();
                    break;
                case "SearchingDevice":
                    stepAfter = getDeviceConnectedStep();
                    break;
                // ConnectionFailed, ThankYouStep and unknown identifiers have no next step. No
                // case here returns OpenBluetoothStep or ConnectionFailed.
                default:
                    stepAfter = null;
            }
        }
        return stepAfter;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        Step stepBefore = null;
        // Step must not be null, because switching on a null identifier throws
        // NullPointerException.
        switch(step.getIdentifier()) {
            case "DeviceSetupStep":
                stepBefore = getInitialStep();
                break;
            case "InitialStepGpSkin":
                // With no display name pending, the initial step has nothing before it.
                if (MainApp.appComponents.getResourceManager().isDisplayNameRequired()) {
                    stepBefore = getDisplayNameStep();
                }
                break;
            case "OpenBluetoothStep":
                stepBefore = getConnectDeviceStep();
                break;
            case "DeviceConnected":
                stepBefore = getSearchingDeviceStep();
                break;
            // Going back from a failed connection returns to device setup.
            case "ConnectionFailed":
                stepBefore = getConnectDeviceStep();
                break;
            // Going back from reading skips the searching and connected steps and returns to
            // device setup.
            case "ReadingStep":
                stepBefore = getConnectDeviceStep();
                break;
            case "DisplayNameStep":
                break;
            case "SearchingDevice":
                stepBefore = getConnectDeviceStep();
                break;
            case "ThankYouStep":
                stepBefore = getSkinReadingStep();
                break;
            default:
        }

        return stepBefore;
    }

    /**
     * Lookup by identifier is not supported, and callers always get null.
     */
    @Override
    public Step getStepWithIdentifier(String identifier) {
        return null;
    }

    public Step getSearchingDeviceStep() {
        if (searchingDeviceStepGpSkin == null) {
            searchingDeviceStepGpSkin = new SearchingDeviceStepGpSkin("SearchingDevice");
            searchingDeviceStepGpSkin.setStepTitle(getAssessmentTitle());
        }
        return searchingDeviceStepGpSkin;
    }

    public Step getThankYouStep() {
        if (thankYouStepGpSkin == null) {
            thankYouStepGpSkin = new ThankYouStepGpSkin("ThankYouStep");
            thankYouStepGpSkin.setStepTitle(getAssessmentTitle());
        }
        return thankYouStepGpSkin;
    }

    /**
     * Nothing is checked, so any identifier is accepted.
     */
    @Override
    public void validateParameters() {}
}
