package org.talberia.backbone.ui.step.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.talberia.backbone.result.StepResult;

/**
 * Its answer state and result are always null, so callers must accept null from both.
 */
public class VideoCaptureBody implements StepBody  {
    @Override
    public BodyAnswer getBodyAnswerState() {
        return null;
    }

    @Override
    public View getBodyView(int stepLayoutTitle, Object[] participantDetails, LayoutInflater inflater, ViewGroup container) {
        return StepBodyViewHelper.getBodyView(this, stepLayoutTitle, participantDetails, inflater, container);

    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        return null;
    }

    @Override
    public View getBodyView(int stepLayoutTitle, LayoutInflater inflater, ViewGroup container) {
        // Only the overload taking participant details builds a view.
        return null;
    }
}
