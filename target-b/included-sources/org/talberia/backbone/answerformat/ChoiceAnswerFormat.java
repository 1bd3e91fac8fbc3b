package org.talberia.backbone.answerformat;

import org.talberia.backbone.model.Choice;

/**
 * Answer format of a question answered by picking among choices: one (SingleChoice, Boolean) or
 * several (MultipleChoice).
 */
public class ChoiceAnswerFormat extends AnswerFormat
{
    private ChoiceAnswerStyle answerStyle;
    private boolean           multipleSelection;
    private Choice[]          choices;

    public ChoiceAnswerFormat(ChoiceAnswerStyle answerStyle, Choice... choices)
    {
        this(answerStyle, answerStyle == ChoiceAnswerStyle.MultipleChoice, choices);
    }

    /**
     * @param multipleSelection whether several choices may be picked at once
     */
    public ChoiceAnswerFormat(ChoiceAnswerStyle answerStyle, boolean multipleSelection, Choice... choices)
    {
        this.answerStyle = answerStyle;
        this.multipleSelection = multipleSelection;
        this.choices = choices;
    }

    @Override
    public QuestionType getQuestionType()
    {
        switch (answerStyle)
        {
            case MultipleChoice:
                return Type.MultipleChoice;
            case Boolean:
                return Type.Boolean;
            default:
                return Type.SingleChoice;
        }
    }

    public Choice[] getChoices()
    {
        return choices;
    }

    public boolean isMultileSelection()
    {
        return multipleSelection;
    }
}
