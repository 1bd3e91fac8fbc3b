package org.talberia.backbone.answerformat;

/**
 * Answer format of a question that takes a face of the Wong-Baker pain scale.
 */
public class WongBakerAnswerFormat extends AnswerFormat
{

    @Override
    public QuestionType getQuestionType()
    {
        return Type.WongBaker;
    }
}
