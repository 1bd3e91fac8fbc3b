/*
 * Describes an integer question: it holds range bounds, sign flags and rule fields, and checks a
 * typed answer string against them. The six-argument constructor stores its arguments and then
 * runs getAllValidation, which turns each DataEditChecks entry into soft or hard rule fields.
 * validateAnswer reads those fields and returns a BodyAnswer carrying a rule id, a "HARD" or
 * "SOFT" label, a message resource and format arguments. An empty answer goes through an ordered
 * chain of configured checks. A non-empty answer is parsed as a long and tested for sign and
 * range, depending on the static ViewTaskActivity.is_activityAllow flag.
 */
package org.talberia.backbone.answerformat;

import java.util.List;

import org.talberia.backbone.R;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.utils.TextUtils;

/**
 * Answer format for questions requiring an integer answer, optionally limited to a range
 *
 */
public class IntegerAnswerFormat extends AnswerFormat {
    /**
     * These flags are set to true by getAllValidation when a rule of the matching kind is found,
     * and they stay false otherwise.
     */
    private boolean isSoftMin = false;
    private boolean isSoftMax = false;
    private boolean isHardMin = false;
    private boolean isHardMax = false;
    private boolean isSofteqaul = false;
    private boolean isHardequal = false;
    private boolean softNotempty = false;
    private boolean hardNotempty = false;
    /**
     * Ids of the NOT_BLANK and DATA_TYPE rules, passed into BodyAnswer so that a failure points
     * back to the rule that produced it.
     */
    private String softdataID;
    private String harddataID;
    private String softdataTypeID;
    private String harddataTypeID;
    /**
     * The bounds are inclusive and apply only while hasMinMax is true. With min 1 and max 10, the
     * answers 1 and 10 pass while 0 and 11 fail.
     */
    private long minValue;
    private long maxValue;
    /**
     * Each value is parsed from the rule's value string with Integer.parseInt, so a non-numeric
     * value throws NumberFormatException out of the constructor.
     */
    private int softMin;
    private int softMax;
    private int hardMin;
    private int hardMax;
    private int softEqual;
    private int hardEqual;
    private String softDatatype;
    private String hardDatatype;
    private boolean allowNegative;
    private boolean allowDecimal;

    /**
     * When false, an empty answer returns BodyAnswer.INVALID before any configured rule is
     * consulted.
     */
    private boolean dataconfigurecheck;
    private List<DataEditChecks> dataEditChecks;
    private int textLimit;
    /**
     * Defaults to false, so a format built with the two-argument constructor enforces no range
     * until hasMinMax(true) is called.
     */
    private boolean hasMinMax;

    /* package */ IntegerAnswerFormat() {}

    /**
     * Matches check and type case-insensitively; a null or empty list leaves every default in
     * place. Each entry's check must be non-null, because equalsIgnoreCase is called on it. When
     * two entries of the same kind appear, the later one overwrites the earlier one.
     */
    private void getAllValidation(List<DataEditChecks> dataEditChecks) {
        if (dataEditChecks != null && dataEditChecks.size() > 0) {
            for (DataEditChecks val : dataEditChecks) {

                // Example: {check "soft", type "less_than", value "5"} sets isSoftMin and softMin
                // to 5. Note that LESS_THAN fills the Min fields and GREATER_THAN fills the Max
                // fields.
                if (val.check.equalsIgnoreCase("SOFT")) {
                    String c = val.type;
                    if (c != null && c.equalsIgnoreCase("LESS_THAN")) {
                        isSoftMin = true;
                        softMin = Integer.parseInt(val.value);
                    }
                }
                if (val.check.equalsIgnoreCase("SOFT")) {
                    String c = val.type;
                    if (c != null&&c.equalsIgnoreCase("GREATER_THAN")) {
                        isSoftMax = true;
                        softMax = Integer.parseInt(val.value);
                    }
                }
                if (val.check.equalsIgnoreCase("HARD")) {
                    String c = val.type;
                    if (c != null&&c.equalsIgnoreCase("LESS_THAN")) {
                        isHardMin = true;
                        hardMin = Integer.parseInt(val.value);
                    }
                }
                if (val.check.equalsIgnoreCase("HARD")) {
                    String c = val.type;
                    if (c != null&&c.equalsIgnoreCase("GREATER_THAN")) {
                        isHardMax = true;
                        hardMax = Integer.parseInt(val.value);
                    }
                }
                // A NOT_BLANK entry records its id for the resulting message; the flag is taken
                // from the entry's value string.
                if (val.check.equalsIgnoreCase("SOFT") && val.type != null && (!val.type.isEmpty()) && val.type.equalsIgnoreCase("NOT_BLANK")) {
                    softNotempty = val.value.isEmpty();
                    softdataID = val.id;
                }
                if (val.check.equalsIgnoreCase("HARD") && val.type != null && (!val.type.isEmpty()) && val.type.equalsIgnoreCase("NOT_BLANK")) {
                    hardNotempty = val.value.isEmpty();
                    harddataID = val.id;
                }
                // EQUAL entries set a flag and parse their value as an int, throwing on
                // non-numeric text like the bounds above.
                if (val.check.equalsIgnoreCase("SOFT") && (val.type != null && val.type.equalsIgnoreCase("EQUAL"))) {
                    isSofteqaul = true;
                    softEqual = Integer.parseInt(val.value);
                }
                if (val.check.equalsIgnoreCase("HARD") && (val.type != null && val.type.equalsIgnoreCase("EQUAL"))) {
                    isHardequal = true;
                    hardEqual = Integer.parseInt(val.value);
                }
                // The DATA_TYPE value is kept as text, and validateAnswer compares it exactly
                // (case-sensitive) with "Numeric".
                if (val.check.equalsIgnoreCase("SOFT") && val.type != null && (!val.type.isEmpty()) && val.type.equalsIgnoreCase("DATA_TYPE")) {
                    softDatatype = val.value;
                    softdataTypeID = val.id;
                }
                if (val.check.equalsIgnoreCase("HARD") && val.type != null && (!val.type.isEmpty()) && val.type.equalsIgnoreCase("DATA_TYPE")) {

                    hardDatatype = val.value;
                    harddataTypeID = val.id;


                }
            }
        }
    }

    public List<DataEditChecks> getDataEditChecks() {
        return dataEditChecks;
    }

    public String getHardDatatype() {
        return hardDatatype;
    }

    public int getHardEqual() {
        return hardEqual;
    }

    /**
     * Holds the value parsed from the last hard GREATER_THAN rule, or 0 if there was none.
     */
    public int getHardMax() {
        return hardMax;
    }

    public int getHardMin() {
        return hardMin;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public long getMinValue() {
        return minValue;
    }

    @Override
    public QuestionType getQuestionType() {
        // Reports the integer question type so callers can choose the matching input handling.
        return Type.Integer;
    }

    public String getSoftDatatype() {
        return softDatatype;
    }

    public int getSoftEqual() {
        return softEqual;
    }

    public int getSoftMax() {
        return softMax;
    }

    public int getSoftMin() {
        return softMin;
    }

    public int getTextLimit() {
        return textLimit;
    }

    /**
     * Switches the inclusive minValue/maxValue check in validateAnswer on or off.
     */
    public void hasMinMax(boolean minMax) {
        hasMinMax = minMax;

    }

    public boolean isHardNotempty() {
        return hardNotempty;
    }

    public boolean isHasMinMax() {
        return hasMinMax;
    }

    public boolean isSoftNotempty() {
        return softNotempty;
    }

    /**
     * Replaces only the stored list; the soft and hard fields parsed by the constructor are not
     * recomputed.
     */
    public void setDataEditChecks(List<DataEditChecks> dataEditChecks) {
        this.dataEditChecks = dataEditChecks;
    }

    public void setHardDatatype(String hardDatatype) {
        this.hardDatatype = hardDatatype;
    }

    public void setHardEqual(int hardEqual) {
        this.hardEqual = hardEqual;
    }

    public void setHardMax(int hardMax) {
        this.hardMax = hardMax;
    }

    public void setHardMin(int hardMin) {
        this.hardMin = hardMin;
    }

    public void setHardNotempty(boolean hardNotempty) {
        this.hardNotempty = hardNotempty;
    }

    public void setSoftDatatype(String softDatatype) {
        this.softDatatype = softDatatype;
    }

    public void setSoftEqual(int softEqual) {
        this.softEqual = softEqual;
    }

    public void setSoftMax(int softMax) {
        this.softMax = softMax;
    }

    public void setSoftMin(int softMin) {
        this.softMin = softMin;
    }

    public void setSoftNotempty(boolean softNotempty) {
        this.softNotempty = softNotempty;
    }

    public void setTextLimit(int textLimit) {
        this.textLimit = textLimit;
    }

    /**
     * Returns the first failing result, or VALID. For an empty answer, the order of checks decides
     * which message appears: hard not-empty, hard data type, soft not-empty, soft data type, then
     * the no-max hint.
     */
    public BodyAnswer validateAnswer(String answer) {
        if (TextUtils.isEmpty(answer)) {

            // Both values of is_activityAllow run the same chain for empty answers.
            if (!ViewTaskActivity.is_activityAllow) {
                if (!dataconfigurecheck) {
                    return BodyAnswer.INVALID;
                } else if (hardNotempty) {
                    if (TextUtils.isEmpty(answer)) {
                        return new BodyAnswer(harddataID
                                , "HARD"
                                , false
                                , R.string.rsb_hard_not_empty_data_check
                                , new String[]{}
                        );
                    }
                } else if (getHardDatatype() != null && getHardDatatype().equals("Numeric")) {

                    // An empty answer under a hard "Numeric" data-type rule fails, with the type
                    // name passed as the message's format argument.
                    return new BodyAnswer(harddataTypeID
                            , "HARD"
                            , false
                            , R.string.rsb_hard_data_type_data_check
                            , new String[]{getHardDatatype()}
                    );
                } else if (softNotempty) {
                    if (TextUtils.isEmpty(answer)) {
                        return new BodyAnswer(softdataID
                                , "SOFT"
                                , false
                                , R.string.rsb_soft_not_empty_data_check
                                , new String[]{}
                        );
                    }
                } else if (getSoftDatatype() != null && getSoftDatatype().equals("Numeric")) {
                    // The soft data-type rule is reached only when no hard not-empty, hard
                    // data-type or soft not-empty rule applied first.
                    return new BodyAnswer(softdataTypeID
                            , "SOFT"
                            , false
                            , R.string.rsb_soft_data_type_data_check
                            , new String[]{getSoftDatatype()}
                    );
                } else if (TextUtils.isEmpty(answer)) {
                    // When no configured rule matches, an empty answer still fails with the
                    // integer hint, so an empty answer with dataconfigurecheck set never reaches
                    // VALID.
                    return new BodyAnswer(false, R.string.rsb_hint_step_body_int_no_max);
                } else if (TextUtils.isEmpty(answer)) {
                    return new BodyAnswer(false, R.string.rsb_hint_step_body_int_no_max);
                }
            } else {
                if (!dataconfigurecheck) {
                    return BodyAnswer.INVALID;
                } else if (hardNotempty) {
                    if (TextUtils.isEmpty(answer)) {
                        return new BodyAnswer(harddataID
                                , "HARD"
                                , false
                                , R.string.rsb_hard_not_empty_data_check
                                , new String[]{}
                        );
                    }
                } else if (getHardDatatype() != null && getHardDatatype().equals("Numeric")) {

                    return new BodyAnswer(harddataTypeID
                            , "HARD"
                            , false
                            , R.string.rsb_hard_data_type_data_check
                            , new String[]{getHardDatatype()}
                    );
                } else if (softNotempty) {
                    if (TextUtils.isEmpty(answer)) {
                        return new BodyAnswer(softdataID
                                , "SOFT"
                                , false
                                , R.string.rsb_soft_not_empty_data_check
                                , new String[]{}
                        );
                    }
                } else if (getSoftDatatype() != null && getSoftDatatype().equals("Numeric")) {
                    return new BodyAnswer(softdataTypeID
                            , "SOFT"
                            , false
                            , R.string.rsb_soft_data_type_data_check
                            , new String[]{getSoftDatatype()}
                    );
                } else if (TextUtils.isEmpty(answer)) {
                    return new BodyAnswer(false, R.string.rsb_hint_step_body_int_no_max);
                } else if (TextUtils.isEmpty(answer)) {
                    return new BodyAnswer(false, R.string.rsb_hint_step_body_int_no_max);
                }
            }
        } else {
            // Long.parseLong accepts an optional leading sign and digits only. "12.5", " 7" and
            // values beyond the long range all return INVALID, while "-7" parses to -7.
            long value;
            try {
                value = Long.parseLong(answer);
            } catch (NumberFormatException nfe) {
                return BodyAnswer.INVALID;
            }

            // Only in this mode are the sign rules applied before the range check.
            if (ViewTaskActivity.is_activityAllow) {
                // "-0" parses to 0 but still starts with "-", so it is rejected with the range
                // alert rather than accepted as zero.
                if (answer.startsWith("-")) {
                    if (value == 0) {
                        return new BodyAnswer(false, R.string.rsb_RANGE_ALERT_TITLE);
                    }
                }
                // With allowNegative false, "-3" fails here with the positive-value message before
                // any range check runs.
                if (!allowNegative) {
                    if (value < 0) {
                        return new BodyAnswer(false, R.string.enter_positive_value);
                    }
                }
                if (!allowDecimal) {
                    if (String.valueOf(value).contains(".")) {
                        return new BodyAnswer(false, R.string.decimals_not_allowed);

                    }
                }
                // Both failures use the same message with min and max as its arguments. For
                // example, with min 1 and max 10 an answer of 12 yields the arguments "1" and
                // "10".
                if (hasMinMax) {
                    if (value < minValue) {
                        return new BodyAnswer(
                                false
                                , R.string.rsb_invalid_answer_integer_in_between
                                , new String[]{String.valueOf(getMinValue()), String.valueOf(getMaxValue())}
                        );
                    } else if (value > maxValue) {
                        return new BodyAnswer(
                                false,
                                R.string.rsb_invalid_answer_integer_in_between,
                                new String[]{String.valueOf(getMinValue()), String.valueOf(getMaxValue())}
                        );
                    }
                }
            } else {
                // Without is_activityAllow only the range applies, so "-5" passes when it lies
                // within the bounds or when hasMinMax is false.
                if (hasMinMax) {
                    if (value < getMinValue()) {
                        return new BodyAnswer(
                                false
                                , R.string.rsb_invalid_answer_integer_in_between
                                , new String[]{String.valueOf(getMinValue()), String.valueOf(getMaxValue())}
                        );
                    } else if (value > getMaxValue()) {
                        return new BodyAnswer(
                                false,
                                R.string.rsb_invalid_answer_integer_in_between,
                                new String[]{String.valueOf(getMinValue()), String.valueOf(getMaxValue())}
                        );
                    }
                }
            }
        }

        // Reached only by a non-empty answer that parsed and passed every active check.
        return BodyAnswer.VALID;
    }

    /**
     * @param minValue   Minimum integer value
     * @param maxValue   Maximum integer value
     */
    public IntegerAnswerFormat(long minValue, long maxValue, boolean allowNegative, boolean allowDecimal, boolean dataconfigurecheck, List<DataEditChecks> dataEditChecks) {
        // hasMinMax is not set here, so the bounds stay inactive until hasMinMax(true) is called.
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.allowNegative = allowNegative;
        this.allowDecimal = allowDecimal;
        this.dataconfigurecheck = dataconfigurecheck;
        this.dataEditChecks = dataEditChecks;
        // Must run after dataEditChecks is assigned; a parsing exception from a rule value aborts
        // construction.
        getAllValidation(dataEditChecks);
    }

    /**
     * Builds a format with no rules: dataconfigurecheck stays false, so an empty answer is INVALID
     * and any non-empty parseable long passes until hasMinMax(true) is called.
     */
    public IntegerAnswerFormat(long minValue, long maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

}
