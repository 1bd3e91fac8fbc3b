package com.thread.TURBO.ui.layout.gpskin;

import org.talberia.backbone.step.Step;

/**
 * Step asking the participant to switch the GpSkin device on and set it up, shown by ConnectDeviceStepLayoutGpSkin.
 */
public class ConnectDeviceStepGpSkin extends Step {

    public ConnectDeviceStepGpSkin(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return ConnectDeviceStepLayoutGpSkin.class;
    }
}
