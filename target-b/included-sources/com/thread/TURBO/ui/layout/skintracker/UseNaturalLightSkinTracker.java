package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * Step that shows UseNaturalLightLayoutSkinTracker; it holds no data.
 */
public class UseNaturalLightSkinTracker extends Step {
    public UseNaturalLightSkinTracker(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return UseNaturalLightLayoutSkinTracker.class;
    }
}
