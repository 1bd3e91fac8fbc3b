package org.talberia.backbone.ui.step.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.WongBakerAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;

public class WongBakerQuestionBody implements StepBody {
    private QuestionStep step;
    private StepResult<String> result;
    private AnswerFormat format;
    public TextView titletext;
    public TextView bodytext;

    /**
     * The cast requires a WongBakerAnswerFormat and throws ClassCastException for any other
     * format.
     */
    public WongBakerQuestionBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);

        this.format = (WongBakerAnswerFormat) this.step.getAnswerFormat();
    }

    /**
     * There is no answer state; it is always null.
     */
    @Override
    public BodyAnswer getBodyAnswerState() {
        return null;
    }

    @Override
    public View getBodyView(int stepLayoutTitle, Object[] participantDetails, LayoutInflater inflater, ViewGroup container) {
        return StepBodyViewHelper.getBodyView(this, stepLayoutTitle, participantDetails, inflater, container);
    }

    /**
     * There is no result; it is always null, whether skipped or not.
     */
    @Override
    public StepResult getStepResult(boolean skipped) {
        return null;
    }

    @Override
    public View getBodyView(int stepLayoutTitle, LayoutInflater inflater, ViewGroup container) {
        return null;
    }

}
