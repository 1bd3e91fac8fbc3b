package com.thread.TURBO.ui.layout.targetlesion;

import org.talberia.backbone.step.Step;

/**
 * First step of the flow, shown by TargetLesionInitialStepLayout.
 */
public class TargetLesionInitialStep extends Step {

    public TargetLesionInitialStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return TargetLesionInitialStepLayout.class;
    }
}
