package org.talberia.backbone.task;

import android.content.Context;

import com.sydalio.android.Sydalio;

import java.io.Serializable;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * A flow of steps run by ViewTaskActivity: it says which step comes after or before another
 * (given the results so far), how far along the participant is, and what the screen is titled.
 */
public abstract class Task implements Serializable
{
    /**
     * Moments of the task screen a task may react to.
     */
    public enum ViewChangeType
    {
        ActivityCreate,
        ActivityPause,
        ActivityResume,
        ActivityStop
    }

    /**
     * Position of the current step and the number of steps.
     */
    public static class TaskProgress implements Serializable
    {
        private final int current;
        private final int total;

        public TaskProgress(int current, int total)
        {
            this.current = current;
            this.total = total;
        }
    }

    protected String identifier;

    /**
     * Whether the study lets the participant do activities; read by the task screen.
     */
    public boolean activityAllow;

    public Task(String identifier)
    {
        this.identifier = identifier;
    }

    public Task(String identifier, boolean activityAllow)
    {
        this.identifier = identifier;
        this.activityAllow = activityAllow;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * The screen title for the step: its title resource, or "" when it has none.
     */
    public String getTitleForStep(Context context, Step step)
    {
        int stepTitleResId = step.getStepTitle();
        return stepTitleResId != 0 ? Sydalio.getString(context, stepTitleResId) : "";
    }

    /**
     * Text such as "3 of 10" for the step, or null when the task shows none.
     */
    public String getNumberForStep(Context context, Step step)
    {
        return null;
    }

    /**
     * Percentage of the task done at this step, or -1 when the task shows none.
     */
    public double getProgressForStep(Context context, Step step)
    {
        return -1;
    }

    /**
     * How progress is shown ("bar", "number", ...), or null when it is not shown.
     */
    public String showProgressInType()
    {
        return null;
    }

    /**
     * Called by the task screen at the moments named in ViewChangeType; does nothing by default.
     */
    public void onViewChange(ViewChangeType type, Context context, Step currentStep)
    {
    }

    /**
     * The step to show after the given one (null: the first), or null when the task is done.
     */
    public abstract Step getStepAfterStep(Step step, TaskResult result);

    /**
     * The step to show when going back from the given one, or null to leave the task.
     */
    public abstract Step getStepBeforeStep(Step step, TaskResult result);

    public abstract Step getStepWithIdentifier(String identifier);

    public abstract TaskProgress getProgressOfCurrentStep(Step step, TaskResult result);

    /**
     * Throws when the task is not built right.
     */
    public abstract void validateParameters();
}
