package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Step playing the spirometer instruction video, shown by VideoStepLayout.
 */
public class VideoStep extends Step {

    public VideoStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return VideoStepLayout.class;
    }
}
