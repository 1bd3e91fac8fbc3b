/*
 * Describes a decimal-number question and checks typed answers against it. The six-argument
 * constructor turns a list of edit checks into soft and hard flags with their limits.
 * validateAnswer then applies its rules in a fixed order and returns the first failing BodyAnswer,
 * or VALID. The order is: parsing, the configured data format (the hard one wins over the soft
 * one), the decimal-place limit, and the sign and range rules. Whether the sign rules run depends
 * on the shared static flag ViewTaskActivity.is_activityAllow.
 */
package org.talberia.backbone.answerformat;

import java.util.List;

import org.talberia.backbone.R;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.utils.TextUtils;

/**
 * @see AnswerFormat
 * <p>Use {@link AnswerFormat.Type#Decimal} to define this question type in your step</p>
 */
public class DecimalAnswerFormat extends AnswerFormat
{
    /**
     * Range bounds, inclusive, enforced only while hasMinMax is true.
     */
    private double minValue;
    private double maxValue;
    private boolean allowNegative;
    /**
     * Maximum number of digits after the point; 0 turns the general decimal-place check off, and
     * messages show it cast to int, so 2.0 becomes "2".
     */
    private double decimalValue;

    /**
     * Enables the data-format checks and, for an empty answer, picks the hint message instead of
     * BodyAnswer.INVALID.
     */
    private boolean dataconfigurecheck;
    private List<DataEditChecks> dataEditChecks;
    //DataEditcheck
    private float softMin, softMax, hardMin, hardMax, softEqual, hardEqual, hardDataFormat, softDataFormat;
    private boolean isSoftMin=false, isSoftMax=false,isHardMin=false, isHardMax=false,
            isSofteqaul = false, isHardequal = false,isHardDataFormat = false,isSoftDataFormat = false,softNotempty=false,hardNotempty=false;
    /**
     * Check ids handed to BodyAnswer so a failure can be traced to the edit check that raised it.
     */
    private String softdataID,harddataID,softDataFormatID,hardDataFormatID;

    private int textLimit;
    /**
     * False by default, so minValue and maxValue are ignored until setHasMinMax(true) is called.
     */
    private boolean hasMinMax;


    @SuppressWarnings("unused")
    DecimalAnswerFormat() {

    }

    /**
     * Each entry is matched case-insensitively on check ("SOFT"/"HARD") and type; other types are
     * ignored, and a later entry of the same kind overwrites an earlier one. Numeric values go
     * through Float.parseFloat, so a non-numeric value throws NumberFormatException out of the
     * constructor.
     */
    private void getAllValidation(List<DataEditChecks> dataEditChecks){
        if (dataEditChecks != null && dataEditChecks.size() > 0) {
            for (DataEditChecks dataEditCheckse : dataEditChecks) {
                if (dataEditCheckse.check.equalsIgnoreCase("SOFT") && dataEditCheckse.type != null && dataEditCheckse.type.equalsIgnoreCase("LESS_THAN")) {
                    isSoftMin = true;
                    softMin = Float.parseFloat(dataEditCheckse.value);
                }
                if (dataEditCheckse.check.equalsIgnoreCase("SOFT") && dataEditCheckse.type != null && dataEditCheckse.type.equalsIgnoreCase("GREATER_THAN")) {
                    isSoftMax = true;
                    softMax = Float.parseFloat(dataEditCheckse.value);
                }
                if (dataEditCheckse.check.equalsIgnoreCase("HARD") && dataEditCheckse.type != null && dataEditCheckse.type.equalsIgnoreCase("LESS_THAN")) {
                    isHardMin = true;
                    hardMin = Float.parseFloat(dataEditCheckse.value);
                }
                if (dataEditCheckse.check.equalsIgnoreCase("HARD") && dataEditCheckse.type != null  && dataEditCheckse.type.equalsIgnoreCase("GREATER_THAN")) {
                    isHardMax = true;
                    hardMax = Float.parseFloat(dataEditCheckse.value);
                }
                if (dataEditCheckse.check.equalsIgnoreCase("SOFT") && dataEditCheckse.type != null && !dataEditCheckse.type.isEmpty() && dataEditCheckse.type.equalsIgnoreCase("NOT_BLANK")){
                    // Set to whether the configured value string is empty, not to whether a
                    // NOT_BLANK check exists.
                    softNotempty=dataEditCheckse.value.isEmpty();
                    softdataID=dataEditCheckse.id;
                }
                if (dataEditCheckse.check.equalsIgnoreCase("HARD") && dataEditCheckse.type != null && !dataEditCheckse.type.isEmpty() && dataEditCheckse.type.equalsIgnoreCase("NOT_BLANK")){
                    hardNotempty=dataEditCheckse.value.isEmpty();
                    harddataID=dataEditCheckse.id;
                }
                if(dataEditCheckse.check.equalsIgnoreCase("SOFT") && dataEditCheckse.type != null && dataEditCheckse.type.equalsIgnoreCase("EQUAL")){
                    isSofteqaul = true;
                    softEqual = Float.parseFloat(dataEditCheckse.value);
                }
                if(dataEditCheckse.check.equalsIgnoreCase("HARD") && dataEditCheckse.type != null && dataEditCheckse.type.equalsIgnoreCase("EQUAL")){
                    isHardequal = true;
                    hardEqual = Float.parseFloat(dataEditCheckse.value);
                }
                if (dataEditCheckse.check.equalsIgnoreCase("SOFT") && dataEditCheckse.type != null && dataEditCheckse.type.equalsIgnoreCase("DATA_FORMAT")) {
                    isSoftDataFormat = true;
                    // Stored as a float; validateAnswer recovers the digit counts from its string
                    // form.
                    softDataFormat = Float.parseFloat(dataEditCheckse.value);
                    softDataFormatID=dataEditCheckse.id;
                }
                if (dataEditCheckse.check.equalsIgnoreCase("HARD") && dataEditCheckse.type != null  && dataEditCheckse.type.equalsIgnoreCase("DATA_FORMAT")) {
                    isHardDataFormat = true;
                    hardDataFormat = Float.parseFloat(dataEditCheckse.value);
                    hardDataFormatID=dataEditCheckse.id;
                }
            }
        }
    }


    /**
     * Leaves dataconfigurecheck false, allowNegative false and decimalValue 0, so neither the
     * format checks nor the decimal-place check run.
     */
    public DecimalAnswerFormat(double minValue, double maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public DecimalAnswerFormat(double minValue, double maxValue, boolean allowNegative,double decimalValue, boolean dataconfigurecheck, List<DataEditChecks> dataEditChecks){
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.allowNegative = allowNegative;
        this.decimalValue = decimalValue;

        this.dataconfigurecheck = dataconfigurecheck;
        this.dataEditChecks = dataEditChecks;
        // The checks are read once here; the stored list is not consulted again during validation.
        getAllValidation(dataEditChecks);

    }

    @Override
    public QuestionType getQuestionType() {
        return Type.Decimal;
    }

    public double getDecimalValue() {
        return decimalValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public int getTextLimit() {
        return textLimit;
    }

    public boolean isHasMinMax() {
        return hasMinMax;
    }

    public void setHasMinMax(boolean hasMinMax) {
        this.hasMinMax = hasMinMax;
    }

    public void setTextLimit(int textLimit) {
        this.textLimit = textLimit;
    }

    /**
     * Returns the first rule that fails; all rules below are skipped once one returns.
     */
    public BodyAnswer validateAnswer(String answerText) {
        long hardpartValue;
        long harddecimal;
        String wholeValue="";
        String decimalPart="";
        String fullValue="";
        if (answerText != null && !TextUtils.isEmpty(answerText)) {
            double value = 0;
            try {
                // Text that Double.parseDouble rejects ends validation with BodyAnswer.INVALID
                // before any other rule.
                value = Double.parseDouble(answerText);
            }catch (NumberFormatException ex) {
                return BodyAnswer.INVALID;
            }
            if(dataconfigurecheck) {
                    // Because of the else-if, a soft format check is ignored whenever a hard one
                    // is configured.
                    if (isHardDataFormat) {
                        // build a mask like "xx.yy" from the configured format digits
                        String[] splitdata=String.valueOf(hardDataFormat).split("\\.");
                        if (!splitdata[0].isEmpty())
                            hardpartValue=Long.parseLong(splitdata[0]);
                        else
                            hardpartValue=0;
                        harddecimal=Long.parseLong(splitdata[1]);
                        for (int i = 0; i < hardpartValue; i++) {
                            wholeValue+="x";
                        }
                        for (int i = 0; i < harddecimal; i++) {
                            decimalPart+="y";
                        }
                        fullValue=wholeValue;
                        if (decimalPart!=null && !decimalPart.equalsIgnoreCase("")){
                            fullValue=wholeValue+"."+decimalPart;
                        }
                        long wholepartValue;
                        // Parses the text before the point, sign included; ".5" or "-.5" leave
                        // nothing after removing "-", so the whole part is 0.
                        if (!answerText.split("\\.")[0].replace("-", "").isEmpty())
                            wholepartValue=Long.parseLong(answerText.split("\\.")[0]);
                        else
                            wholepartValue=0;
                        // Only answers with a non-zero fraction are measured. With format 2.1,
                        // "123.4" fails (3 whole digits > 2) and "12.45" fails (2 decimals > 1).
                        // "12.0" has a zero fraction, so it skips both branches and passes. An
                        // answer with no "." fails only with more whole digits than the format.
                        if (answerText.contains(".") && hardDataFormat !=0 && wholepartValue != value){ // wholepartValue != value
                            // String.valueOf keeps the minus sign, so "-12.5" against format 2.1
                            // counts 3 whole digits and fails.
                            int hardlength=String.valueOf(wholepartValue).length();
                            if (hardlength>hardpartValue||(answerText.split("\\.")[1].length()>harddecimal)||(harddecimal==0)) {
                                // When the fraction also exceeds decimalValue, the decimal-place
                                // message is returned instead of the format message.
                                if (answerText.split("\\.")[1].length()>this.decimalValue)
                                   return new BodyAnswer(false, R.string.rsb_invalid_decimal_place_under, String.valueOf((int)this.decimalValue));
                               else
                                    return new BodyAnswer(hardDataFormatID, "HARD", false, R.string.rsb_hard_data_type_data_check, new String[]{fullValue});                            }
                        } else if (!answerText.contains(".") && String.valueOf(wholepartValue).length()>hardpartValue){
                            // Example: "123" with format 2.1 has 3 whole digits against 2 allowed,
                            // so it fails with the mask "xx.y".
                            return new BodyAnswer(hardDataFormatID,"HARD",false, R.string.rsb_hard_data_type_data_check, new String[]{fullValue});
                        }
                    } else if (isSoftDataFormat) {
                        // build a mask like "xx.yy" from the configured format digits
                        String[] splitdata=String.valueOf(softDataFormat).split("\\.");
                        if (!splitdata[0].isEmpty())
                            hardpartValue=Long.parseLong(splitdata[0]);
                        else
                            hardpartValue=0;
                        harddecimal=Long.parseLong(splitdata[1]);
                        for (int i = 0; i < hardpartValue; i++) {
                            wholeValue+="x";
                        }
                        for (int i = 0; i < harddecimal; i++) {
                            decimalPart+="y";
                        }
                        fullValue=wholeValue;
                        if (decimalPart!=null && !decimalPart.equalsIgnoreCase("")){
                            fullValue=wholeValue+"."+decimalPart;
                        }
                        long wholepartValue;
                        if (!answerText.split("\\.")[0].replace("-", "").isEmpty())
                            wholepartValue=Long.parseLong(answerText.split("\\.")[0]);
                        else
                            wholepartValue=0;
                        // Like the hard branch, a fraction that equals the whole part, such as
                        // "12.0", skips the digit count.
                        if (answerText.contains(".") && softDataFormat !=0 && wholepartValue != value){ // wholepartValue != value
                            int hardlength=String.valueOf(wholepartValue).length();
                            if (hardlength>hardpartValue||(answerText.split("\\.")[1].length()>harddecimal)||(harddecimal==0)) {
                                if (answerText.split("\\.")[1].length()>this.decimalValue)
                                   return new BodyAnswer(false, R.string.rsb_invalid_decimal_place_under, String.valueOf((int)this.decimalValue));
                                else
                                    return new BodyAnswer(softDataFormatID, "SOFT", false, R.string.rsb_soft_data_type_data_check, new String[]{fullValue});
                            }
                        } else if (!answerText.contains(".") && String.valueOf(wholepartValue).length()>hardpartValue){
                            // Integer answers are measured only on their whole digits, sign
                            // included.
                            return new BodyAnswer(softDataFormatID,"SOFT",false, R.string.rsb_soft_data_type_data_check, new String[]{fullValue});
                        }
                    }
               }
                // Runs whether or not data checks are configured, after any format check has
                // passed.
                long wholepartValue;
                if (!answerText.split("\\.")[0].replace("-", "").isEmpty())
                    wholepartValue=Long.parseLong(answerText.split("\\.")[0]);
                else
                    wholepartValue=0;
               // Example with decimalValue 2: "3.000" equals its whole part, but ".000" has length
               // 4 > 3, so it is checked; "000" has 3 digits > 2 and fails. Unlike the format
               // checks, trailing zeros count here.
               if (answerText.contains(".") && decimalValue !=0 && (wholepartValue != value || (answerText.substring(answerText.indexOf(".")).length()>(decimalValue+1)))){ // wholepartValue != value
                   int hardlength= answerText.split("\\.")[1].length();
                   if (hardlength>(int)decimalValue) {
                       return new BodyAnswer(false, R.string.rsb_invalid_decimal_place_under,String.valueOf((int)decimalValue));
                   }
               }
            // The static flag is read on every call; when true, sign rules run before the range
            // check.
            if (ViewTaskActivity.is_activityAllow){
                // "-0" and "-0.0" parse to zero but start with a minus, and get the range alert
                // rather than passing.
                if (answerText.startsWith("-") && value==0){
                    return new BodyAnswer(false, R.string.rsb_RANGE_ALERT_TITLE);
                }
                else if(!allowNegative && value < 0) {
                    return new BodyAnswer(false,R.string.enter_positive_value);
                }else {
                    if (hasMinMax) {
                        // Bounds are inclusive: with minValue 1.5, the answer "1.5" passes.
                        if (value < getMinValue()) {
                            return new BodyAnswer(false, R.string.rsb_invalid_answer_integer_under, String.valueOf(getMinValue()));
                        } else if (value > getMaxValue()) {
                            return new BodyAnswer(false, R.string.rsb_invalid_answer_integer_over, String.valueOf(getMaxValue()));
                        }
                    }
                }
            }else {
                // With the flag false, negative values pass whatever allowNegative says, limited
                // only by the range.
                if (hasMinMax) {
                    if (value < getMinValue()) {
                        return new BodyAnswer(false, R.string.rsb_invalid_answer_integer_under, String.valueOf(getMinValue()));
                    } else if (value > getMaxValue()) {
                        return new BodyAnswer(false, R.string.rsb_invalid_answer_integer_over, String.valueOf(getMaxValue()));
                    }
                }
            }
        } else {

            // Reached for null or empty text; both branches of the flag apply the same rule:
            // INVALID without dataconfigurecheck, otherwise the hint message.
            if (!ViewTaskActivity.is_activityAllow) {
                if (!dataconfigurecheck)
                    return BodyAnswer.INVALID;
               else
                if (TextUtils.isEmpty(answerText)) {
                    return new BodyAnswer(false, R.string.rsb_hint_step_body_int_no_max);
                }else {
                    if (TextUtils.isEmpty(answerText)) {
                        return new BodyAnswer(false, R.string.rsb_hint_step_body_int_no_max);
                    }
                }
            } else {
                if (!dataconfigurecheck)
                    return BodyAnswer.INVALID;
                else
                   if (TextUtils.isEmpty(answerText)) {
                        return new BodyAnswer(false, R.string.rsb_hint_step_body_int_no_max);
                    } else {
                        if (TextUtils.isEmpty(answerText)) {
                            return new BodyAnswer(false, R.string.rsb_hint_step_body_int_no_max);
                        }
                    }
            }
        }
        // Reached only when every rule that applied has passed, including an empty answer that no
        // branch above rejected.
        return BodyAnswer.VALID;
    }
}
