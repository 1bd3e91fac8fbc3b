package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * Binds this step to HowToTakePhotoLayoutSkinTracker as its layout class.
 */
public class HowToTakePhotoSkinTracker extends Step {
    public HowToTakePhotoSkinTracker(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return HowToTakePhotoLayoutSkinTracker.class;
    }
}
