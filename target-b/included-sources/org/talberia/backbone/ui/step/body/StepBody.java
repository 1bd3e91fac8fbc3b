package org.talberia.backbone.ui.step.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.talberia.backbone.result.StepResult;

/**
 * The input views of a question, shown by SurveyStepLayout. An implementation has a (Step,
 * StepResult) constructor; it keeps the answer in its StepResult and checks it.
 */
public interface StepBody
{
    /**
     * View type with the question's own title above the input.
     */
    int VIEW_TYPE_COMPACT = 1;

    /**
     * View type without a title of its own.
     */
    int VIEW_TYPE_DEFAULT = 0;

    View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent);

    /**
     * The same view, given extra objects the body may use.
     */
    View getBodyView(int viewType, Object[] objects, LayoutInflater inflater, ViewGroup parent);

    /**
     * The answer so far; when skipped, the answer is cleared first.
     */
    StepResult getStepResult(boolean skipped);

    /**
     * Whether the answer passes the question's checks, and which message to show when not.
     */
    BodyAnswer getBodyAnswerState();
}
