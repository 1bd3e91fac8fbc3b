package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * This step shows MiddleBodyLayoutSkinTracker and carries only its identifier.
 */
public class MiddleBodySkinTracker extends Step {
    public MiddleBodySkinTracker(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return MiddleBodyLayoutSkinTracker.class;
    }
}
