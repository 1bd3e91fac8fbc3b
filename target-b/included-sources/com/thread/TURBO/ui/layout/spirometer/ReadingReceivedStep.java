package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Step shown by ReadingReceivedStepLayout once a spirometer reading has arrived.
 */
public class ReadingReceivedStep extends Step {

    public ReadingReceivedStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return ReadingReceivedStepLayout.class;
    }
}
