package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * Step whose screen is PsoriasisSideLayoutSkinTracker; the framework builds that layout from the
 * returned class.
 */
public class PsoriasisSideSkinTracker extends Step  {

    public PsoriasisSideSkinTracker(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return PsoriasisSideLayoutSkinTracker.class;
    }
}
