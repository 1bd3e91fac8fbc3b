package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.ConsentQuizModel;

import org.talberia.backbone.step.Step;

/**
 * One question of a consent quiz, identified by the question's own identifier. Its result is
 * whether the answer was right, with the chosen answer under "SELECTED_CHOICE_" plus the
 * question identifier.
 */
public class ConsentQuizQuestionStep extends Step {

    private ConsentQuizModel.QuizQuestion question;
    private boolean consentForDataVant;

    public ConsentQuizQuestionStep(ConsentQuizModel.QuizQuestion question) {
        super(question.getIdentifier());
        this.question = question;
    }

    @Override
    public Class getStepLayoutClass() {
        return ConsentQuizQuestionStepLayout.class;
    }

    public ConsentQuizModel.QuizQuestion getQuestion() {
        return question;
    }

    public boolean isConsentForDataVant() {
        return consentForDataVant;
    }

    public void setConsentForDataVant(boolean consentForDataVant) {
        this.consentForDataVant = consentForDataVant;
    }
}
