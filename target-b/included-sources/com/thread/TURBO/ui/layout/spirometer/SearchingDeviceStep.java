package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Step shown by SearchingDeviceStepLayout while the spirometer is searched for.
 */
public class SearchingDeviceStep extends Step {

    public SearchingDeviceStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return SearchingDeviceStepLayout.class;
    }
}
