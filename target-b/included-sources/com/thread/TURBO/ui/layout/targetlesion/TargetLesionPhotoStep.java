package com.thread.TURBO.ui.layout.targetlesion;

import org.talberia.backbone.step.QuestionStep;

/**
 * Camera capture step shown by PhotoLayoutTargetLesion. Its optional flag decides whether the skip
 * link is shown.
 */
public class TargetLesionPhotoStep extends QuestionStep {

    public TargetLesionPhotoStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return PhotoLayoutTargetLesion.class;
    }
}
