package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * Binds this step to ClearNotBlurredLayoutSkinTracker as its layout class.
 */
public class ClearNotBlurredSkinTracker extends Step {
    public ClearNotBlurredSkinTracker(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return ClearNotBlurredLayoutSkinTracker.class;
    }
}
