package org.talberia.backbone.answerformat;

/**
 * Answer format of a question that takes the medications picked from the study's list.
 */
public class MedicationSelectorAnswerFormat extends AnswerFormat
{

    @Override
    public QuestionType getQuestionType()
    {
        return Type.MedicationSelector;
    }
}
