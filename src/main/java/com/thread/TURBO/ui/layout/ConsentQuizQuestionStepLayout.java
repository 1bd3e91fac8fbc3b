/*
 * Builds the question screen from the ConsentQuizQuestionStep given to initialize, with one radio
 * button for each choice. Each button is tagged with its list index so the Next handler can map
 * the checked button back to its Choice. The result's main value is a boolean that compares the
 * choice value with the expected answer. It reaches the framework through the StepCallbacks set by
 * setCallbacks, which must be in place before any button is pressed or back is handled.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.ConsentQuizModel;

import org.talberia.backbone.model.Choice;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.SubmitBar;

/**
 * One question of the consent quiz: its prompt and answers; Next (once an answer is chosen) saves
 * whether the answer was right, with the chosen answer under "SELECTED_CHOICE_" plus the
 * question's identifier, for the quiz's evaluation.
 */
public class ConsentQuizQuestionStepLayout extends LinearLayout implements StepLayout {

    private ConsentQuizQuestionStep step;
    private StepCallbacks callbacks;

    public ConsentQuizQuestionStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (ConsentQuizQuestionStep) step;
        ConsentQuizModel.QuizQuestion question = this.step.getQuestion();
        LayoutInflater.from(getContext()).inflate(R.layout.step_layout_consent_quiz_question, this, true);
        Sydalio.setText((TextView) findViewById(R.id.quiz_prompt), question.getPrompt());
        RadioGroup choices = findViewById(R.id.quiz_choices);
        for (int i = 0; i < question.getChoices().size(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            // The index tag, not the generated id, links a button to its choice: with choices A, B
            // and C, the second button carries 1 and maps back to B.
            button.setTag(i);
            Sydalio.setText(button, question.getChoices().get(i).getText());
            choices.addView(button);
        }
        SubmitBar submitBar = findViewById(R.id.quiz_submit_bar);
        submitBar.setPositiveTitle(R.string.rsb_next);
        submitBar.getNegativeActionView().setVisibility(View.GONE);
        // Next stays disabled until a button is checked, so the Next handler always finds a
        // checked id; only the change listener below enables it.
        submitBar.setPositiveActionViewEnabled(false);
        choices.setOnCheckedChangeListener((group, id) -> submitBar.setPositiveActionViewEnabled(true));
        submitBar.setPositiveAction(v -> {
            Choice<String> chosen = question.getChoices().get((int) findViewById(choices.getCheckedRadioButtonId()).getTag());
            StepResult<Object> answer = new StepResult<>(step);
            // Compares the choice's value, not its displayed text, with the expected answer.
            answer.setResult(chosen.getValue().equals(question.getExpectedAnswer()));
            answer.setResultForIdentifier("SELECTED_CHOICE_" + question.getIdentifier(), chosen);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, answer);
        });
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back passes a null result, so no answer is saved. Returning false leaves the press for
        // the framework to handle.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
