package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * Binds this step to EdgeOfLesionLayoutSkinTracker as its layout class.
 */
public class EdgeOfLesionSkinTracker extends Step {
    public EdgeOfLesionSkinTracker(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return EdgeOfLesionLayoutSkinTracker.class;
    }
}
