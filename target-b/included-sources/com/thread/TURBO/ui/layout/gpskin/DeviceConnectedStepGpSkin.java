package com.thread.TURBO.ui.layout.gpskin;

import org.talberia.backbone.step.Step;

/**
 * Step shown by DeviceConnectedStepLayoutGpSkin once the GpSkin device is connected.
 */
public class DeviceConnectedStepGpSkin extends Step {

    public DeviceConnectedStepGpSkin(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DeviceConnectedStepLayoutGpSkin.class;
    }
}
