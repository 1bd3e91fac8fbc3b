package com.thread.TURBO.ui.layout.gpskin;

import org.talberia.backbone.step.Step;

/**
 * Step that takes the skin reading from the GpSkin device, shown by SkinReadingStepLayoutGpSkin.
 */
public class SkinReadingStepGpSkin extends Step {

    public SkinReadingStepGpSkin(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return SkinReadingStepLayoutGpSkin.class;
    }
}
