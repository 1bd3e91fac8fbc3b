package org.talberia.backbone.ui.step.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.talberia.backbone.result.StepResult;

/**
 * The body for steps with no input: it builds no view, reports no answer state and stores no
 * result.
 */
public class InstructionBody implements StepBody
{
    @Override
    public View getBodyView(int viewType, Object[] hackObjects, LayoutInflater inflater, ViewGroup parent)
    {
        return StepBodyViewHelper.getBodyView(this, viewType, hackObjects, inflater, parent);
    }

    @Override
    public BodyAnswer getBodyAnswerState()
    {
        // Callers get null here, not BodyAnswer.VALID.
        return null;
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent)
    {
        return null;
    }

    @Override
    public StepResult getStepResult(boolean skipped)
    {
        return null;
    }
}
