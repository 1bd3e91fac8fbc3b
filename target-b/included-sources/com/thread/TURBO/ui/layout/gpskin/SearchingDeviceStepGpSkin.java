package com.thread.TURBO.ui.layout.gpskin;

import org.talberia.backbone.step.Step;

/**
 * Step shown by SearchingDeviceStepLayoutGpSkin while the GpSkin device is searched for.
 */
public class SearchingDeviceStepGpSkin extends Step {

    public SearchingDeviceStepGpSkin(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return SearchingDeviceStepLayoutGpSkin.class;
    }
}
