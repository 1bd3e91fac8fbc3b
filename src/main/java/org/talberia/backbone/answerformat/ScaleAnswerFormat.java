/*
 * Carries what a scale body needs to draw a scale, and decides which scale type it is and whether
 * an answer passes. At construction, readChecks turns the survey's NOT_BLANK data edit checks into
 * soft and hard flags with their ids. getQuestionType chooses among NumberScale, CustomScale, VAS
 * and Scale from the scale type and the display type. validateAnswer then uses the configured flag
 * and the check flags to return a BodyAnswer. The remaining getters only return the values given
 * to the constructor.
 */
package org.talberia.backbone.answerformat;

import java.util.List;

import org.talberia.backbone.R;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.utils.TextUtils;

/**
 * Answer format of a scale question (Scale, NumberScale, CustomScale; shown as a slider, a VAS or
 * a numeric rating scale): its range, labels, step and pointer, and the survey's NOT_BLANK data
 * edit checks.
 */
public class ScaleAnswerFormat extends AnswerFormat
{
    private Direction            direction;
    private int                  minValue;
    private int                  maxValue;
    private String               minLabel;
    private String               maxLabel;
    private String               resultLabel;
    private int                  defaultValue;
    private boolean              showMidValue;
    private String[]             labels;
    private int                  intervals;
    private String               type;
    private String               scaleDisplayType;
    private String               subType;
    private String[]             formattedLabels;
    private String[]             labelClone;
    private String[]             formattedLabelClone;
    private boolean              hideScale;
    private String               defaultPointerPosition;
    /**
     * When false, validateAnswer rejects an empty answer outright and never looks at the soft and
     * hard flags.
     */
    private boolean              dataconfigurecheck;
    private List<DataEditChecks> dataEditChecks;
    private boolean              newLayout;
    private boolean              isscaleType;
    private boolean              isNumericRatingScale;

    /**
     * Set by readChecks from the last SOFT or HARD NOT_BLANK check; the ids go into the BodyAnswer
     * that a failed check returns.
     */
    private boolean softNotempty;
    private boolean hardNotempty;
    private String  softdataID;
    private String  harddataID;

    /**
     * @param type                the survey's scale type ("Scale", "NumberScale", "CustomScale")
     * @param scaleDisplayType    how it is drawn ("VAS" for a visual analogue scale)
     * @param constraintType      the type named in the question's constraints
     * @param labelClone          the labels before translation
     * @param formattedLabelClone the formatted labels before translation
     */
    public ScaleAnswerFormat(Direction direction, int minValue, int maxValue, String minLabel, String maxLabel,
            String resultLabel, int defaultValue, boolean showMidValue, String[] labels, int intervals,
            String type, String scaleDisplayType, String constraintType, String subType,
            String[] formattedLabels, String[] labelClone, String[] formattedLabelClone, boolean hideScale,
            String defaultPointerPosition, boolean dataconfigurecheck, List<DataEditChecks> dataEditChecks,
            boolean newLayout, boolean isscaleType, boolean isNumericRatingScale)
    {
        this.direction = direction;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
        this.resultLabel = resultLabel;
        this.defaultValue = defaultValue;
        this.showMidValue = showMidValue;
        this.labels = labels;
        this.intervals = intervals;
        // A null scale type falls back to the constraint type, so getQuestionType can still tell
        // the kind; e.g. type null with constraintType "NumberScale" gives Type.NumberScale.
        this.type = type != null ? type : constraintType;
        this.scaleDisplayType = scaleDisplayType;
        this.subType = subType;
        this.formattedLabels = formattedLabels;
        this.labelClone = labelClone;
        this.formattedLabelClone = formattedLabelClone;
        this.hideScale = hideScale;
        this.defaultPointerPosition = defaultPointerPosition;
        this.dataconfigurecheck = dataconfigurecheck;
        this.dataEditChecks = dataEditChecks;
        this.newLayout = newLayout;
        this.isscaleType = isscaleType;
        this.isNumericRatingScale = isNumericRatingScale;
        // Reads the list passed in rather than the field, and runs last, so the flags are set
        // before validateAnswer can use them.
        readChecks(dataEditChecks);
    }

    /**
     * The form without formatted labels, label copies, hidden scale or pointer position.
     */
    public ScaleAnswerFormat(Direction direction, int minValue, int maxValue, String minLabel, String maxLabel,
            String resultLabel, int defaultValue, boolean showMidValue, String[] labels, int intervals,
            String type, String scaleDisplayType, boolean dataconfigurecheck, List<DataEditChecks> dataEditChecks,
            String constraintType, String subType, boolean newLayout, boolean isscaleType, boolean isNumericRatingScale)
    {
        // Passes null formatted labels and formatted label copies, the labels array itself as
        // labelClone, hideScale false and no pointer position; here constraintType comes after
        // dataEditChecks in the parameter list.
        this(direction, minValue, maxValue, minLabel, maxLabel, resultLabel, defaultValue, showMidValue, labels,
                intervals, type, scaleDisplayType, constraintType, subType, null, labels, null, false, null,
                dataconfigurecheck, dataEditChecks, newLayout, isscaleType, isNumericRatingScale);
    }

    private void readChecks(List<DataEditChecks> dataEditChecks)
    {
        // No list leaves both flags false and both ids null.
        if (dataEditChecks == null)
        {
            return;
        }
        for (DataEditChecks check : dataEditChecks)
        {
            // Only NOT_BLANK checks that carry both a level and a type count here; checks of any
            // other type are skipped.
            if (check.check == null || check.type == null || !check.type.equalsIgnoreCase("NOT_BLANK"))
            {
                continue;
            }
            // A check applies only when it carries no value. A later check of the same level
            // overwrites the earlier flag and id, so HARD with value "" followed by HARD with
            // value "x" leaves hardNotempty false.
            boolean applies = check.value == null || check.value.isEmpty();
            if (check.check.equalsIgnoreCase("SOFT"))
            {
                softNotempty = applies;
                softdataID = check.id;
            }
            else if (check.check.equalsIgnoreCase("HARD"))
            {
                hardNotempty = applies;
                harddataID = check.id;
            }
        }
    }

    @Override
    public QuestionType getQuestionType()
    {
        // Order matters: NumberScale and CustomScale win over VAS, so type "CustomScale" with
        // display type "VAS" gives Type.CustomScale. The comparisons ignore case, and a null type
        // or display type simply fails them.
        if ("NumberScale".equalsIgnoreCase(type))
        {
            return Type.NumberScale;
        }
        if ("CustomScale".equalsIgnoreCase(type))
        {
            return Type.CustomScale;
        }
        if ("VAS".equalsIgnoreCase(scaleDisplayType) || "VAS".equalsIgnoreCase(type))
        {
            return Type.VAS;
        }
        // Anything else, including a null type and display type, is a plain Scale.
        return Type.Scale;
    }

    /**
     * An answer is needed unless data checks are configured; with checks, a missing answer fails
     * the HARD not-blank check, then the SOFT one.
     */
    public BodyAnswer validateAnswer(String answer)
    {
        // A non-empty answer passes without the checks being consulted.
        if (!TextUtils.isEmpty(answer))
        {
            return BodyAnswer.VALID;
        }
        if (!dataconfigurecheck)
        {
            return BodyAnswer.INVALID;
        }
        // HARD is tested first, so when both NOT_BLANK checks apply, an empty answer reports the
        // HARD id and message.
        if (hardNotempty)
        {
            return new BodyAnswer(harddataID, "HARD", false, R.string.rsb_hard_not_empty_data_check);
        }
        if (softNotempty)
        {
            return new BodyAnswer(softdataID, "SOFT", false, R.string.rsb_soft_not_empty_data_check);
        }
        // Checks are configured but neither applies, so an empty answer is accepted.
        return BodyAnswer.VALID;
    }

    public Direction getDirection()
    {
        return direction;
    }

    public int getMinValue()
    {
        return minValue;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public String getMinLabel()
    {
        return minLabel;
    }

    public String getMaxLabel()
    {
        return maxLabel;
    }

    public String getResultLabel()
    {
        return resultLabel;
    }

    public int getDefaultValue()
    {
        return defaultValue;
    }

    public boolean showMidValue()
    {
        return showMidValue;
    }

    public String[] getLabels()
    {
        return labels;
    }

    public int getIntervals()
    {
        return intervals;
    }

    public String getType()
    {
        return type;
    }

    public String getScaleDisplayType()
    {
        return scaleDisplayType;
    }

    public String getSubType()
    {
        return subType;
    }

    public String[] getFormattedLabels()
    {
        return formattedLabels;
    }

    /**
     * Through the shorter constructor this is the same array as getLabels, not a copy.
     */
    public String[] getLabelClone()
    {
        return labelClone;
    }

    public String[] getFormattedLabelClone()
    {
        return formattedLabelClone;
    }

    public boolean getHideScale()
    {
        return hideScale;
    }

    public String getDefaultPointerPosition()
    {
        return defaultPointerPosition;
    }

    public boolean isNewLayout()
    {
        return newLayout;
    }

    public boolean isIsscaleType()
    {
        return isscaleType;
    }

    public boolean isNumericRatingScale()
    {
        return isNumericRatingScale;
    }
}
