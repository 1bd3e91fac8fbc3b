package org.talberia.backbone.step;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.ui.step.layout.VASInstructionStepLayout;

/**
 * The page shown on phones before a VAS scale question: the question's text and a description
 * of the scale, shown by VASInstructionStepLayout.
 */
public class VASInstructionStep extends QuestionStep
{
    private String description;

    public VASInstructionStep(String identifier, String title, String text, String description, AnswerFormat answerFormat)
    {
        super(identifier, title, text, answerFormat, null);
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public Class getStepLayoutClass()
    {
        return VASInstructionStepLayout.class;
    }

}
