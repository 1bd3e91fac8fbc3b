package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

public class PhotographPsoriasisSkinTracker extends Step {
    public PhotographPsoriasisSkinTracker(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return PhotographPsoriasisLayoutSkinTracker.class;
    }
}
