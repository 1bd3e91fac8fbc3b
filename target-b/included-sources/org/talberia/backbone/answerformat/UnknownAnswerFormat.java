package org.talberia.backbone.answerformat;

/**
 * Answer format of a question that takes nothing the app knows: the survey named a type it does not support.
 */
public class UnknownAnswerFormat extends AnswerFormat
{

    @Override
    public QuestionType getQuestionType()
    {
        return Type.None;
    }
}
