package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Step shown by NoDeviceFoundStepLayout when no spirometer was found.
 */
public class NoDeviceFoundStep extends Step {

    public NoDeviceFoundStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return NoDeviceFoundStepLayout.class;
    }
}
