package com.thread.TURBO.ui.layout.gpskin;

import org.talberia.backbone.step.Step;

/**
 * First step of the GpSkin task, shown by InitialStepLayoutGpSkin.
 */
public class InitialStepGpSkin extends Step {

    public InitialStepGpSkin(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return InitialStepLayoutGpSkin.class;
    }
}
