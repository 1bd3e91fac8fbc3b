package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * Binds this step to InitialStepLayoutSkinTracker as its layout class.
 */
public class InitialStepSkinTracker extends Step {
    public InitialStepSkinTracker(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return InitialStepLayoutSkinTracker.class;
    }
}
