package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Step running the forced vital capacity test, shown by StartFvcTestStepLayout.
 */
public class StartFvcTestStep extends Step {

    public StartFvcTestStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return StartFvcTestStepLayout.class;
    }
}
