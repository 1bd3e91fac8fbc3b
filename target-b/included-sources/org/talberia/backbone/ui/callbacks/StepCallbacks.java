package org.talberia.backbone.ui.callbacks;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;

/**
 * How a step's layout reports to the task screen: save its result and go back, stay or go on,
 * or cancel the task.
 */
public interface StepCallbacks
{
    int ACTION_PREV = -1;
    int ACTION_NONE = 0;
    int ACTION_NEXT = 1;

    /**
     * Saves the result (when not null) for the step, then carries out the action.
     */
    void onSaveStep(int action, Step step, StepResult result);

    /**
     * Leaves the task without its results.
     */
    void onCancelStep();
}
