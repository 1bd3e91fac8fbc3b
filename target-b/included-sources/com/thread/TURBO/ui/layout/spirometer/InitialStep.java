package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * First step of the spirometer task, shown by InitialStepLayout.
 */
public class InitialStep extends Step {

    public InitialStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return InitialStepLayout.class;
    }
}
