package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * Step that tells the participant the passcode has been saved, shown by PasscodeSavedStepLayout.
 */
public class PasscodeSavedStep extends Step {

    public PasscodeSavedStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return PasscodeSavedStepLayout.class;
    }
}
