package com.thread.TURBO.ui.layout.gpskinsurvey;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.step.QuestionStep;

/**
 * Question step whose layout runs a device measurement. It carries an HTML title and a flag that
 * shows a skip link.
 */
public class GpskinStep extends QuestionStep {

    boolean optional;
    String formattedTitle;

    public GpskinStep(String identifier, String title, String formattedTitle, String text, AnswerFormat answerFormat, String image, boolean optional) {
        super(identifier, title, text, answerFormat, image);
        this.formattedTitle = formattedTitle;
        this.optional = optional;
    }

    /**
     * Makes the framework build GpskinStepLayout for this step.
     */
    @Override
    public Class getStepLayoutClass() {
        return GpskinStepLayout.class;
    }
}
