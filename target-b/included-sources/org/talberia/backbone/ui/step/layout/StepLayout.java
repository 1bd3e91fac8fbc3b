package org.talberia.backbone.ui.step.layout;

import android.view.View;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;

/**
 * The view of one step, built by the task screen from the step's layout class (which needs a
 * (Context) constructor).
 */
public interface StepLayout
{
    /**
     * Shows the step, filled from the earlier result when there is one (else null).
     */
    void initialize(Step step, StepResult result);

    View getLayout();

    /**
     * Handles the back button; true when the layout dealt with it itself.
     */
    boolean isBackEventConsumed();

    void setCallbacks(StepCallbacks callbacks);
}
