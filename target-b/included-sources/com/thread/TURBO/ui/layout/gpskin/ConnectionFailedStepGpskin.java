package com.thread.TURBO.ui.layout.gpskin;

import org.talberia.backbone.step.Step;

/**
 * Step shown by ConnectionFailedStepLayoutGpskin when the GpSkin device could not be connected.
 */
public class ConnectionFailedStepGpskin extends Step {

    public ConnectionFailedStepGpskin(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return ConnectionFailedStepLayoutGpskin.class;
    }
}
