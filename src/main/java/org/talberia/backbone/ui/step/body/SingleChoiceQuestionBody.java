/*
 * Renders each choice of the step's ChoiceAnswerFormat as a radio button in a RadioGroup and keeps
 * the picked choice's value in currentSelected. The constructor takes the starting value from the
 * given StepResult, or from a new empty one when none is passed, so an earlier pick comes back
 * checked. Checking a button writes its choice's value through the group's listener. getStepResult
 * copies that value into the result, and getBodyAnswerState treats a null value as unanswered.
 */
package org.talberia.backbone.ui.step.body;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.ChoiceAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;

/**
 * Question body that shows the choices of a single choice or Boolean question as radio buttons.
 * The answer is the picked choice's value, kept in a StepResult<T>.
 */
public class SingleChoiceQuestionBody<T> implements StepBody {
    private QuestionStep step;
    private StepResult<T> result;
    private Choice<T>[] choices;
    private T currentSelected;

    public SingleChoiceQuestionBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        // With no result passed in, a fresh one is made for the step, so result is never null
        // after construction.
        this.result = result != null ? result : new StepResult<>(step);
        this.choices = ((ChoiceAnswerFormat) this.step.getAnswerFormat()).getChoices();
        this.currentSelected = this.result.getResult();
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        RadioGroup radioGroup = new RadioGroup(inflater.getContext());
        for (int i = 0; i < choices.length; i++) {
            Choice<T> choice = choices[i];
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.rsb_item_radio, radioGroup, false);
            Sydalio.setText(radioButton, choice.getText());
            // The id equals the index, as the check boxes of MultiChoiceQuestionBody.
            radioButton.setId(i);
            radioGroup.addView(radioButton);
            if (choice.getValue().equals(currentSelected)) {
                radioButton.setChecked(true);
            }
            // While the static PinCodeActivity.isDisableQuestion flag is set, the buttons still
            // show the earlier pick, but they cannot be changed.
            if (PinCodeActivity.isDisableQuestion) {
                radioButton.setEnabled(false);
            }
        }
        // The listener maps the checked id straight back to an index into choices, which works
        // because each button's id was set to its loop index. With three choices, checking the
        // third gives id 2, and currentSelected becomes the value of choices[2].
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> currentSelected = choices[checkedId].getValue());

        Resources resources = parent.getResources();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_left);
        layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_right);
        radioGroup.setLayoutParams(layoutParams);
        return radioGroup;
    }

    @Override
    public View getBodyView(int viewType, Object[] objects, LayoutInflater inflater, ViewGroup parent) {
        return StepBodyViewHelper.getBodyView(this, viewType, objects, inflater, parent);
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        // Skipping drops the pick held by this body too, so a later getStepResult(false) also
        // returns null unless another button is checked.
        if (skipped) {
            currentSelected = null;
        }
        result.setResult(currentSelected);
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        if (currentSelected == null) {
            return new BodyAnswer(false, R.string.rsb_invalid_answer_choice);
        }
        return BodyAnswer.VALID;
    }
}
