package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Step shown by DeviceConnectedStepLayout once the spirometer is connected.
 */
public class DeviceConnectedStep extends Step {

    public DeviceConnectedStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DeviceConnectedStepLayout.class;
    }
}
