package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * Step shown by PsoriasisSkinTrackerAreaEstimateStepLayout, where the estimated lesion area
 * percentage is entered.
 */
public class PsoriasisSkinTrackerAreaEstimateStep extends Step {


    public PsoriasisSkinTrackerAreaEstimateStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return PsoriasisSkinTrackerAreaEstimateStepLayout.class;
    }
}
