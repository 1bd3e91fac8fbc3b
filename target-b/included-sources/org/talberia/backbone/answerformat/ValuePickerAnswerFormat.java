package org.talberia.backbone.answerformat;

import java.util.List;

import org.talberia.backbone.model.Choice;
import org.talberia.backbone.model.DataEditChecks;

/**
 * Answer format of a drop-down question: one value picked from a list of choices.
 */
public class ValuePickerAnswerFormat extends AnswerFormat
{
    private Choice[]             choices;
    private String               type;
    private boolean              dataconfigurecheck;
    private List<DataEditChecks> dataEditChecks;

    public ValuePickerAnswerFormat(Choice[] choices, String type, boolean dataconfigurecheck, List<DataEditChecks> dataEditChecks)
    {
        this.choices = choices;
        this.type = type;
        this.dataconfigurecheck = dataconfigurecheck;
        this.dataEditChecks = dataEditChecks;
    }

    @Override
    public QuestionType getQuestionType()
    {
        return Type.DropDown;
    }

    public Choice[] getChoices()
    {
        return choices;
    }

    public List<DataEditChecks> getDataEditChecks()
    {
        return dataEditChecks;
    }
}
