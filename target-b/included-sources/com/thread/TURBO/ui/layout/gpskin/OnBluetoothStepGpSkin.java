package com.thread.TURBO.ui.layout.gpskin;

import org.talberia.backbone.step.Step;

/**
 * Step asking the participant to turn Bluetooth on, shown by OnBluetoothStepLayoutGpSkin.
 */
public class OnBluetoothStepGpSkin extends Step {

    public OnBluetoothStepGpSkin(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return OnBluetoothStepLayoutGpSkin.class;
    }
}
