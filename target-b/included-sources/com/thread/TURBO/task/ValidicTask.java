package com.thread.TURBO.task;

import com.thread.TURBO.ui.layout.validic.ValadicProfileDoneStepLayout;
import com.thread.TURBO.ui.layout.validic.ValidicDevicesStep;
import com.thread.TURBO.ui.layout.validic.ValidicDoneStepLayout;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects Validic apps and devices: the device list, then a done screen. On first setup (sign-up)
 * the list runs in the registration flow; from the profile it ends on the profile done screen.
 */
public class ValidicTask extends OrderedTask {

    private boolean firstSetup = true;

    public ValidicTask(String identifier) {
        super(identifier);
        setSteps(buildSteps());
    }

    /**
     * Rebuilds the steps for the chosen flow.
     */
    public void setFirstSetup(boolean firstSetup) {
        this.firstSetup = firstSetup;
        setSteps(buildSteps());
    }

    private List<Step> buildSteps() {
        List<Step> steps = new ArrayList<>();
        ValidicDevicesStep devicesStep = new ValidicDevicesStep("ValidicDevices");
        devicesStep.setRegistrationFlow(firstSetup);
        steps.add(devicesStep);
        Step doneStep = new Step("ValidicDone");
        doneStep.setStepLayoutClass(firstSetup ? ValidicDoneStepLayout.class : ValadicProfileDoneStepLayout.class);
        steps.add(doneStep);
        return steps;
    }
}
