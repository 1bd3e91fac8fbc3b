package org.talberia.backbone.answerformat;

import org.talberia.backbone.model.Option;

/**
 * Answer format of a question answered by picking one or several images.
 */
public class ImageAnswerFormat extends AnswerFormat
{
    private ChoiceAnswerStyle answerStyle;
    private Direction         direction;
    private Option[]          options;

    public ImageAnswerFormat(ChoiceAnswerStyle answerStyle, Direction direction, Option[] options)
    {
        this.answerStyle = answerStyle;
        this.direction = direction;
        this.options = options;
    }

    @Override
    public QuestionType getQuestionType()
    {
        return answerStyle == ChoiceAnswerStyle.MultipleChoice ? Type.MultipleChoiceImage : Type.Image;
    }

    public Option[] getOptions()
    {
        return options;
    }

    public Direction getDirection()
    {
        return direction;
    }
}
