package com.thread.TURBO.ui.layout.targetlesion;

import com.thread.TURBO.task.TargetLesionTask;

import org.talberia.backbone.step.QuestionStep;

/**
 * Upload step. It carries the task whose activity id is sent with the image.
 */
public class TargetLesionUploadStep extends QuestionStep{
    TargetLesionTask targetLesionTask;

    public TargetLesionUploadStep(String identifier) {
        super(identifier);
    }

    public TargetLesionTask getTargetLesionTask() {
        return targetLesionTask;
    }

    /**
     * Must be set before the layout initializes, because upload() reads it right away.
     */
    public void setTargetLesionTask(TargetLesionTask targetLesionTask) {
        this.targetLesionTask = targetLesionTask;
    }

    @Override
    public Class getStepLayoutClass() {
        return UplodLayoutTargetLesion.class;
    }
}
