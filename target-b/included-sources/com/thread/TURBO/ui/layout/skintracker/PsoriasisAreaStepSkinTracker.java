package com.thread.TURBO.ui.layout.skintracker;

import com.thread.TURBO.task.PsoriasisSkinTrackerTask;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * This step shows the area layout and holds the task result. When "no psoriasis" is chosen, the
 * layout stores its result there under "MAIN_IDENT".
 */
public class PsoriasisAreaStepSkinTracker extends Step {
    PsoriasisSkinTrackerTask psoriasisSkinTrackerTask;
    private TaskResult taskResult;

    public PsoriasisAreaStepSkinTracker(String identifier) {
        super(identifier);
    }

    /**
     * This is null until setTaskResult is called. The layout casts its step to this class and uses
     * this value without a null check.
     */
    public TaskResult getTaskResult() {
        return taskResult;
    }

    public void setSkinTrackerTask(PsoriasisSkinTrackerTask psoriasisSkinTrackerTask) {
        this.psoriasisSkinTrackerTask = psoriasisSkinTrackerTask;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    @Override
    public Class getStepLayoutClass() {
        return PsoriasisAreaStepLayoutSkinTracker.class;
    }
}
