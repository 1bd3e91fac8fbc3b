package com.thread.TURBO.ui.layout.validic;

import org.talberia.backbone.step.Step;

/**
 * Step listing the Validic health apps and devices to connect, shown by ValidicDevicesStepLayout.
 * In the registration flow it is part of sign-up; otherwise it is opened from the profile.
 */
public class ValidicDevicesStep extends Step {

    private boolean registrationFlow;

    public ValidicDevicesStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return ValidicDevicesStepLayout.class;
    }

    public boolean isRegistrationFlow() {
        return registrationFlow;
    }

    public void setRegistrationFlow(boolean registrationFlow) {
        this.registrationFlow = registrationFlow;
    }
}
