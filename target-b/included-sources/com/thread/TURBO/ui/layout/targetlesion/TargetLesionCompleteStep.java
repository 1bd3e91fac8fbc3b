package com.thread.TURBO.ui.layout.targetlesion;

import org.talberia.backbone.step.Step;

/**
 * Last step of the flow, shown by CompleteLayoutTargetLesion.
 */
public class TargetLesionCompleteStep extends Step {

    public TargetLesionCompleteStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return CompleteLayoutTargetLesion.class;
    }
}
