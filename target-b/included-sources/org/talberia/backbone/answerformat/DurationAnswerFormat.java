package org.talberia.backbone.answerformat;

/**
 * Answer format of a question that takes a duration: a whole number of the given unit, picked in
 * steps of the given size.
 */
public class DurationAnswerFormat extends AnswerFormat
{
    private int    step;
    private String unit;

    public DurationAnswerFormat(int step, String unit)
    {
        this.step = step;
        this.unit = unit;
    }

    public String getUnit()
    {
        return unit;
    }

    @Override
    public QuestionType getQuestionType()
    {
        return Type.Duration;
    }

}
