package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * This step shows LowerBodyLayoutSkinTracker and carries only its identifier.
 */
public class LowerBodySkinTracker extends Step {
    public LowerBodySkinTracker(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return LowerBodyLayoutSkinTracker.class;
    }
}
