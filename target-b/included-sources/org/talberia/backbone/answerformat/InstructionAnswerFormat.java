package org.talberia.backbone.answerformat;

/**
 * Answer format of a question that takes nothing: the step only informs.
 */
public class InstructionAnswerFormat extends AnswerFormat
{

    @Override
    public QuestionType getQuestionType()
    {
        return Type.SurveyInstruction;
    }
}
