package com.thread.TURBO.eligibility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.EligibilityModel;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.SubmitBar;

import java.util.List;

/**
 * Asks the study's eligibility questions, each with its options; Next (once every question has an
 * answer) saves the chosen option values under the question ids.
 */
public class EligibilityQuestionsStepLayout extends LinearLayout implements StepLayout {

    private Step step;
    private StepResult<Integer> stepResult;
    private StepCallbacks callbacks;
    private SubmitBar submitBar;
    private int unanswered;

    public EligibilityQuestionsStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.stepResult = new StepResult<>(step);
        LayoutInflater.from(getContext()).inflate(R.layout.step_layout_eligibility_questions, this, true);
        LinearLayout container = findViewById(R.id.eligibility_questions);
        List<EligibilityModel.StudyEligibilityQuestions> questions = MainApp.appComponents.eligibilityQuestions().questions();
        unanswered = questions.size();
        for (EligibilityModel.StudyEligibilityQuestions question : questions) {
            TextView text = new TextView(getContext());
            text.setText(question.displayQuestionBody != null ? question.displayQuestionBody : question.questionText);
            container.addView(text);
            RadioGroup group = new RadioGroup(getContext());
            for (EligibilityModel.Options option : question.optionsList) {
                RadioButton button = new RadioButton(getContext());
                button.setText(option.displayLabel != null ? option.displayLabel : option.label);
                button.setOnClickListener(v -> answer(question.id, option.value));
                group.addView(button);
            }
            container.addView(group);
        }
        submitBar = findViewById(R.id.eligibility_submit_bar);
        submitBar.setNegativeTitle("");
        submitBar.setPositiveActionViewEnabled(unanswered == 0);
        submitBar.setPositiveAction(v -> callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult));
    }

    private void answer(String questionId, int value) {
        if (stepResult.getResultForIdentifier(questionId) == null) {
            unanswered--;
        }
        stepResult.setResultForIdentifier(questionId, value);
        submitBar.setPositiveActionViewEnabled(unanswered == 0);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
