package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.ConsentQuizModel;

import org.talberia.backbone.step.Step;

/**
 * Result of a consent quiz, shown by ConsentQuizEvaluationStepLayout: passed when no answer was
 * wrong. After a failure the participant first retries the quiz questions; a second failure in a
 * row restarts the consent from its first step.
 */
public class ConsentQuizEvaluationStep extends Step {

    /**
     * Retry mode the task sets after a failure: back to the first quiz question.
     */
    private static final int RETRY_QUIZ = 1;

    private ConsentQuizModel quiz;
    private int incorrectAnswers;
    private int retryMode;
    private boolean consentForDataVant;

    public ConsentQuizEvaluationStep(String identifier, ConsentQuizModel quiz) {
        super(identifier);
        this.quiz = quiz;
    }

    @Override
    public Class getStepLayoutClass() {
        return ConsentQuizEvaluationStepLayout.class;
    }

    public ConsentQuizModel getQuiz() {
        return quiz;
    }

    public void setIncorrectAnswers(int incorrectAnswers) {
        this.incorrectAnswers = incorrectAnswers;
    }

    public boolean isQuizPassed() {
        return incorrectAnswers == 0;
    }

    /**
     * True when the last failure already sent the participant back to the quiz questions.
     */
    public boolean isRestartFromBeginning() {
        return retryMode == RETRY_QUIZ;
    }

    /**
     * 0 after restarting the consent from its first step, 1 after going back to the first quiz
     * question.
     */
    public void setRetryMode(int retryMode) {
        this.retryMode = retryMode;
    }

    public boolean isConsentForDataVant() {
        return consentForDataVant;
    }

    public void setConsentForDataVant(boolean consentForDataVant) {
        this.consentForDataVant = consentForDataVant;
    }
}
