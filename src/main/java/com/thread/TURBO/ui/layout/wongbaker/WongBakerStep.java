package com.thread.TURBO.ui.layout.wongbaker;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.step.QuestionStep;

/**
 * Question answered with a face of the Wong-Baker pain scale; its answer format names the body.
 * The survey screen turns to landscape for it.
 */
public class WongBakerStep extends QuestionStep {

    String formattedTitle;

    public WongBakerStep(String identifier, String title, String formattedTitle,
                         String formattedBody, AnswerFormat answerFormat, String formattedQuestionText) {
        super(identifier, title, formattedBody, answerFormat, formattedQuestionText);
        this.formattedTitle = formattedTitle;
    }

    @Override
    public Class getStepLayoutClass() {
        return WongBakerStepLayout.class;
    }
}
