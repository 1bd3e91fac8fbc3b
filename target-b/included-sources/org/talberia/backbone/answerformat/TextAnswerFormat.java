package org.talberia.backbone.answerformat;

import android.text.InputType;

import java.util.List;

import org.talberia.backbone.model.DataEditChecks;

/**
 * Answer format of a free-text question: its maximum length, whether it takes several lines, and
 * the survey's data edit checks (NOT_BLANK and DATA_TYPE, each HARD or SOFT).
 */
public class TextAnswerFormat extends AnswerFormat
{
    /**
     * Length allowed when the survey sets none.
     */
    public static final int UNLIMITED_LENGTH = Integer.MAX_VALUE;

    private int     maximumLength = UNLIMITED_LENGTH;
    private boolean isMultipleLines;

    private boolean              dataconfigurecheck;
    private List<DataEditChecks> dataEditChecks;
    private boolean              softNotempty;
    private boolean              hardNotempty;
    private String               softdataID;
    private String               harddataID;
    private String               softDatatype;
    private String               hardDatatype;
    private String               softdataTypeID;
    private String               harddataTypeID;

    public TextAnswerFormat(boolean dataconfigurecheck, List<DataEditChecks> dataEditChecks)
    {
        this.dataconfigurecheck = dataconfigurecheck;
        this.dataEditChecks = dataEditChecks;
        readChecks(dataEditChecks);
    }

    /**
     * A NOT_BLANK check applies when its value is empty; a DATA_TYPE check keeps its value
     * ("Alphabet", "Alphanumeric", "Numeric"). A later check of the same kind replaces an earlier.
     */
    private void readChecks(List<DataEditChecks> dataEditChecks)
    {
        if (dataEditChecks == null)
        {
            return;
        }
        for (DataEditChecks check : dataEditChecks)
        {
            if (check.check == null || check.type == null)
            {
                continue;
            }
            boolean soft = check.check.equalsIgnoreCase("SOFT");
            boolean hard = check.check.equalsIgnoreCase("HARD");
            if (check.type.equalsIgnoreCase("NOT_BLANK"))
            {
                boolean applies = check.value == null || check.value.isEmpty();
                if (soft)
                {
                    softNotempty = applies;
                    softdataID = check.id;
                }
                else if (hard)
                {
                    hardNotempty = applies;
                    harddataID = check.id;
                }
            }
            else if (check.type.equalsIgnoreCase("DATA_TYPE"))
            {
                if (soft)
                {
                    softDatatype = check.value;
                    softdataTypeID = check.id;
                }
                else if (hard)
                {
                    hardDatatype = check.value;
                    harddataTypeID = check.id;
                }
            }
        }
    }

    @Override
    public QuestionType getQuestionType()
    {
        return Type.Text;
    }

    public int getMaximumLength()
    {
        return maximumLength;
    }

    /**
     * 0 or less means no limit.
     */
    public void setMaximumLength(int maximumLength)
    {
        this.maximumLength = maximumLength > 0 ? maximumLength : UNLIMITED_LENGTH;
    }

    public boolean isMultipleLines()
    {
        return isMultipleLines;
    }

    public void setIsMultipleLines(boolean isMultipleLines)
    {
        this.isMultipleLines = isMultipleLines;
    }

    public int getInputType()
    {
        return isMultipleLines
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                : InputType.TYPE_CLASS_TEXT;
    }

    /**
     * True when the text is not null and within the maximum length.
     */
    public boolean isAnswerValid(String text)
    {
        return text != null && text.length() <= maximumLength;
    }

    public boolean isDataconfigurecheck()
    {
        return dataconfigurecheck;
    }

    public boolean isSoftNotempty()
    {
        return softNotempty;
    }

    public boolean isHardNotempty()
    {
        return hardNotempty;
    }

    public String getSoftdataID()
    {
        return softdataID;
    }

    public String getHarddataID()
    {
        return harddataID;
    }

    public String getSoftDatatype()
    {
        return softDatatype;
    }

    public String getHardDatatype()
    {
        return hardDatatype;
    }

    public String getSoftdataTypeID()
    {
        return softdataTypeID;
    }

    public String getHarddataTypeID()
    {
        return harddataTypeID;
    }
}
