package org.talberia.backbone.ui.step.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.MedicationSelectorAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;

public class MedicationSelectorBody implements StepBody {
    private StepResult<List<String>> result;
    private QuestionStep step;
    private AnswerFormat format;
    private int viewType;

    /**
     * The step must be a QuestionStep whose answer format is a MedicationSelectorAnswerFormat; any
     * other type makes the casts throw ClassCastException. A null result is replaced by a new one
     * for this step.
     */
    public MedicationSelectorBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        this.result = (result == null) ? new StepResult<>(step) : result;
        this.format = (MedicationSelectorAnswerFormat) this.step.getAnswerFormat();

    }
    @Override
    public BodyAnswer getBodyAnswerState() {
        return null;
    }

    @Override
    public View getBodyView(int viewType, Object[] viewTags, LayoutInflater inflater, ViewGroup parent) {
        // The helper receives this body and builds the layout for the given view type.
        return StepBodyViewHelper.getBodyView(this, viewType, viewTags, inflater, parent);
    }


    @Override
    public StepResult getStepResult(boolean skipped) {
        return null;
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        return null;
    }
}
