package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Step running the peak flow test, shown by StartPefTestStepLayout.
 */
public class StartPefTestStep extends Step {

    public StartPefTestStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return StartPefTestStepLayout.class;
    }
}
