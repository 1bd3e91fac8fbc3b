/*
 * Drives a spirometer reading flow as a chain of lazily built screens: an optional display-name
 * screen, an intro, patient info, device search and connection, guidelines, then repeated test and
 * reading screens before a thank-you screen. getStepAfterStep and getStepBeforeStep route by the
 * current step's identifier, and forward routing reads step results from TaskResult to end early.
 * The test type set through setTestType chooses both the titles and whether the FVC or PEF test
 * screen is used. testCount is state shared across calls that caps how many test attempts run.
 */
package com.thread.TURBO.task;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;

import com.zalsaren.spirobanksmartsdk.Device;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.DisplayNameStep;
import com.thread.TURBO.ui.layout.spirometer.DeviceConnectedStep;
import com.thread.TURBO.ui.layout.spirometer.GuidelinesStep;
import com.thread.TURBO.ui.layout.spirometer.InitialStep;
import com.thread.TURBO.ui.layout.spirometer.NoDeviceFoundStep;
import com.thread.TURBO.ui.layout.spirometer.PatientInfoStep;
import com.thread.TURBO.ui.layout.spirometer.ReadingReceivedStep;
import com.thread.TURBO.ui.layout.spirometer.SearchingDeviceStep;
import com.thread.TURBO.ui.layout.spirometer.StartFvcTestStep;
import com.thread.TURBO.ui.layout.spirometer.StartPefTestStep;
import com.thread.TURBO.ui.layout.spirometer.ThankYouStep;
import com.thread.TURBO.ui.layout.spirometer.VideoStep;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

public class SpirometerTask extends Task {

    private DisplayNameStep displayNameStep;
    private InitialStep initialStep;
    private PatientInfoStep patientInfoStep;
    private StartPefTestStep startPefTestStep;
    private ReadingReceivedStep readingReceivedStep;
    private SearchingDeviceStep searchingDeviceStep;
    private ThankYouStep thankYouStep;
    private StartFvcTestStep startFvcTestStep;
    /**
     * Counts entries into either test step over the life of this instance; nothing in this class
     * resets it.
     */
    private int testCount = 0;
    private GuidelinesStep guidelinesStep;
    private DeviceConnectedStep deviceConnectedStep;
    private NoDeviceFoundStep noDeviceFoundStep;

    /**
     * Defaults to Fvc; setTestType has to run before any step is built, because each getter reads
     * the type only when it first creates its step.
     */
    private Device.TestType testType = Device.TestType.Fvc;
    private VideoStep videoStep;

    public SpirometerTask(Context context, String identifier) {
        super(identifier);
    }

    private Step getDisplayNameStep() {
        if (displayNameStep == null) {
            displayNameStep = new DisplayNameStep("DisplayNameStep");
            displayNameStep.setStepTitle(getTitleResource());
        }
        return displayNameStep;
    }

    private Step getStartFvcTestStep() {
        if (startFvcTestStep == null) {
            startFvcTestStep = new StartFvcTestStep("StartFvcTest");
            startFvcTestStep.setStepTitle(getTitleResource());
        }
        return startFvcTestStep;
    }

    private Step getGuidelinesStep() {
        if (guidelinesStep == null) {
            // The test type name is handed over at creation, so the guidelines screen keeps
            // whatever type was current on its first request.
            guidelinesStep = new GuidelinesStep("GuidelinesStep", testType.name());
            guidelinesStep.setStepTitle(getTitleResource());
        }
        return guidelinesStep;
    }

    private Step getInitialStep() {
        if (initialStep == null) {
            initialStep = new InitialStep("InitialStep");
            initialStep.setStepTitle(getTitleResource());
        }
        return initialStep;
    }

    private Step getPatientInfoStep() {
        if (patientInfoStep == null) {
            patientInfoStep = new PatientInfoStep("PatientInfo");
            patientInfoStep.setStepTitle(getTitleResource());
        }
        return patientInfoStep;
    }

    private Step getStartPefTestStep() {
        if (startPefTestStep == null) {
            startPefTestStep = new StartPefTestStep("StartPefTest");
            startPefTestStep.setStepTitle(getTitleResource());
        }
        return startPefTestStep;
    }

    private Step getReadingReceivedStep() {
        if (readingReceivedStep == null) {
            readingReceivedStep = new ReadingReceivedStep("ReadingReceived");
            readingReceivedStep.setStepTitle(getTitleResource());
        }
        return readingReceivedStep;
    }

    private Step getSearchingDeviceStep() {
        if (searchingDeviceStep == null) {
            searchingDeviceStep = new SearchingDeviceStep("SearchingDevice");
            searchingDeviceStep.setStepTitle(getTitleResource());
        }
        return searchingDeviceStep;
    }

    private Step getThankYouStep() {
        if (thankYouStep == null) {
            thankYouStep = new ThankYouStep("ThankYouStep");
            thankYouStep.setStepTitle(getTitleResource());
        }
        return thankYouStep;
    }

    private int getTitleResource() {
        // Only PefFev1, compared by name ignoring case, gets the PEF title. Fvc and every other
        // type get the forced zalsaren title.
        return Device.TestType.PefFev1.name().equalsIgnoreCase(testType.name()) ? R.string.pef_maneuver : R.string.forced_zalsaren;
    }

    public Step getDeviceConnectedStep() {
        if (deviceConnectedStep == null) {
            deviceConnectedStep = new DeviceConnectedStep("DeviceConnected");
            deviceConnectedStep.setStepTitle(getTitleResource());
        }
        return deviceConnectedStep;
    }

    public Step getNoDeviceFoundStep() {
        if (noDeviceFoundStep == null) {
            noDeviceFoundStep = new NoDeviceFoundStep("NoDeviceFound");
            noDeviceFoundStep.setStepTitle(getTitleResource());
        }
        return noDeviceFoundStep;
    }

    @Override
    public void validateParameters() {

    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        return null;
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step currentStep, TaskResult result) {
        // Used only when currentStep is null or unmatched. For example, a null step with the
        // display name required gives TaskProgress(-1, 10).
        final int pre_offset = MainApp.appComponents.getResourceManager().isDisplayNameRequired() ? -1 : 0;
        // A matched step overwrites the offset outright, so DeviceConnected gives TaskProgress(4,
        // 10) whether or not a display name is needed. The numbers are fixed positions rather than
        // visit order: NoDeviceFound is 5, StartPefTest 8 and ReadingReceived 9, and each pass of
        // a test loop reports the same values again.
        int progress = pre_offset;

        if (currentStep != null) {
            switch (currentStep.getIdentifier()) {
                case "DisplayNameStep":
                    progress = 0;
                    break;
                case "InitialStep":
                    progress = 1;
                    break;
                case "PatientInfo":
                    progress = 2;
                    break;
                case "SearchingDevice":
                    progress = 3;
                    break;
                case "DeviceConnected":
                    progress = 4;
                    break;
                case "GuidelinesStep":
                    progress = 6;
                    break;
                case "StartFvcTest":
                    progress = 7;
                    break;
                case "ReadingReceived":
                    progress = 9;
                    break;
                case "StartPefTest":
                    progress = 8;
                    break;
                case "ThankYouStep":
                    progress = 10;
                    break;
                case "NoDeviceFound":
                    progress = 5;
                    break;
            }
        }

        return new TaskProgress(progress, 10);
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        return nextStepInCaseIsNull(step, result);
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        return previousStepInCaseIsNull(step, result);
    }

    private Step nextStepInCaseIsNull(Step step, TaskResult result) {
        // With a display name required the flow starts at DisplayNameStep, otherwise at
        // InitialStep; getProgressOfCurrentStep uses the same check for its offset.
        if (step == null) {
            return MainApp.appComponents.getResourceManager().isDisplayNameRequired() ? getDisplayNameStep() : getInitialStep();
        }
        // Steps without a case, namely SearchingDevice, NoDeviceFound and ThankYouStep, reach the
        // null at the end, so leaving the search screen is not decided here.
        switch (step.getIdentifier()) {
            case "DisplayNameStep":
                return getInitialStep();
            case "InitialStep":
                return getPatientInfoStep();
            case "PatientInfo":
                return getSearchingDeviceStep();
            case "DeviceConnected":
                return getGuidelinesStep();
            case "ReadingReceived":
            case "GuidelinesStep":
                // ReadingReceived shares this branch, so after every reading the user can stop
                // with UNABLE under UNABLE_TO_CONTINUE; any other value, a missing entry or a null
                // result goes on to the next attempt. Example: Guidelines with no UNABLE result
                // and the default Fvc type goes to StartFvcTest.
                if (result != null && result.getStepResult(step.getIdentifier()) != null && "UNABLE".equals(result.getStepResult(step.getIdentifier()).getResultForIdentifier("UNABLE_TO_CONTINUE"))) {
                    return getThankYouStep();
                }
                // Only Fvc, matched by name ignoring case, picks the FVC screen; PefFev1 and any
                // other type use the PEF screen.
                return (Device.TestType.Fvc.name().equalsIgnoreCase(testType.name())) ? getStartFvcTestStep() : getStartPefTestStep();
            case "StartFvcTest":
                // A COMPLETE_ACTIVITY flag of true ends the test early; no step sets it, so
                // attempts 1 to 4 go to ReadingReceived, which loops back here, and the fifth
                // goes to ThankYouStep.
                testCount = testCount + 1;
                // The flag counts only when it is Boolean.TRUE; a missing entry or any other value
                // is treated as not complete.
                boolean completeFvc = Boolean.TRUE.equals(result.getStepResult(step.getIdentifier()).getResultForIdentifier("COMPLETE_ACTIVITY"));
                if (testCount == 5 || completeFvc) {
                    AppLogger.debug(LogTags.TAG, "MIR: FVC Test completed");
                    return getThankYouStep();
                } else {
                    return getReadingReceivedStep();
                }
            case "StartPefTest":
                // Reading received 2 times and at third iteration should go to Thank You step
                testCount = testCount + 1;
                // Trace: Guidelines leads to StartPefTest with the count at 1, then
                // ReadingReceived, StartPefTest at 2, ReadingReceived again, and StartPefTest at 3
                // goes to ThankYouStep.
                if (testCount == 3) {
                    AppLogger.debug(LogTags.TAG, "MIR: PEF Test completed");
                    return getThankYouStep();
                } else {
                    return getReadingReceivedStep();
                }
        }
        return null;
    }

    private Step previousStepInCaseIsNull(Step step, TaskResult result) {
        // Only the setup screens step back: InitialStep returns to DisplayNameStep when a display
        // name is required and otherwise to null, PatientInfo to InitialStep, and both search
        // outcomes to SearchingDevice. Guidelines, test, reading and thank-you screens return null
        // here.
        switch (step.getIdentifier()) {
            case "InitialStep":
                if (MainApp.appComponents.getResourceManager().isDisplayNameRequired()) {
                    return getDisplayNameStep();
                }
                break;
            case "PatientInfo":
                return getInitialStep();
            case "SearchingDevice":
                return getPatientInfoStep();
            case "NoDeviceFound":
            case "DeviceConnected":
                return getSearchingDeviceStep();
        }
        return null;
    }

    /**
     * Titles already set on built steps keep the old type, and only steps created after this call
     * see the new one, while the FVC-or-PEF choice in getStepAfterStep reads the field on each
     * call.
     */
    public void setTestType(Device.TestType type) {
        this.testType = type;
    }
}
