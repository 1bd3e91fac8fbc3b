package com.thread.TURBO.ui.layout.gpskin;

import org.talberia.backbone.step.Step;

/**
 * Last step of the GpSkin task, shown by ThankYouStepLayoutGpSkin.
 */
public class ThankYouStepGpSkin extends Step {

    public ThankYouStepGpSkin(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return ThankYouStepLayoutGpSkin.class;
    }
}
