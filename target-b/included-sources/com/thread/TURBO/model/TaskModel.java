package com.thread.TURBO.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.talberia.backbone.model.DataEditChecks;

public class TaskModel {

    /**
     * Null, not empty, when "questions" is absent. The same holds for every list and array field
     * in this file.
     */
    @SerializedName("questions")
    public List<StepModel> elements;
    @SerializedName("type")
    public String type;
    @SerializedName("selectedProgressIndicator")
    public String showProgressType;
    /**
     * No annotation, so under default naming the JSON key is the field name itself. Renaming
     * createdOn, guid or useHTML changes the key it reads.
     */
    public String createdOn;
    public String guid;
    /**
     * Reads either "id" or "identifier"; if both appear, the one later in the JSON wins. Writing
     * always uses "id".
     */
    @SerializedName(value = "id", alternate = "identifier")
    public String identifier;
    @SerializedName("revisionId")
    public String revisionId;
    public boolean useHTML;
    /**
     * Primitive fields read 0 or false both for a missing key and for an explicit null. A
     * stepsCount of 0 therefore cannot tell absent from empty.
     */
    @SerializedName("stepsCount")
    public int stepsCount;
    @SerializedName("showDailySummary")
    public boolean showDailySummary;
    @SerializedName("prePopulationEnabled")
    public boolean prePopulationEnabled;
    @SerializedName("allowSaveProgress")
    public boolean allowSaveProgress;
    @SerializedName("customFooter")
    public boolean customFooter;
    @SerializedName("customFooterText")
    public String customFooterText;
    @SerializedName("activityId")
    public String activityId;
    @SerializedName("copyrightText")
    public String copyrightText;
    @SerializedName("selectedDevices")
    public List<SelectedDevices> selectedDevices;
    @SerializedName("allowDevicesForCompletion")
    public boolean allowDevicesForCompletion;
    @SerializedName("name")
    public String name;
    @SerializedName("enableProgressIndicator")
    public boolean isShowProgress;
    @SerializedName("newLayout")
    public boolean newLayout = false;

    public static class Validation implements Serializable {
        @SerializedName("answer")
        public String answer;
    }

    public static class SelectedDevices {
        @SerializedName("name")
        public String name;
        @SerializedName("value")
        public String value;
    }

    public static class StepModel {
        /**
         * Keys and field names cross here: "prompt" fills information and "body" fills prompt.
         * Fields can be renamed freely, but changing the key strings breaks parsing.
         */
        @SerializedName("prompt")
        public String information;
        @SerializedName("addMessageEnabled")
        public boolean addMessageEnabled;
        @SerializedName("addHelpEnabled")
        public boolean isHelpRequired;
        @SerializedName("body")
        public String prompt;
        @SerializedName("constraints")
        public ConstraintsModel constraints;
        public String guid;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName(value = "id", alternate = "identifier")
        public String identifier;
        @SerializedName("imageId")
        public String instructionImage;
        @SerializedName("title")
        public String title;
        /**
         * Initializers in these static classes run through the no-argument constructor, so a
         * missing "optional" key leaves true, not false. An explicit JSON null also leaves true,
         * since Gson skips null for primitive fields.
         */
        @SerializedName("optional")
        public boolean optional = true;
        @SerializedName("type")
        public String type;
        @SerializedName("units")
        public String units;
        @SerializedName("ipadEnabledForVASScaleLabels")
        public boolean ipadEnabledForVASScaleLabels;
        @SerializedName("templateImageId")
        public String templateImageId;
        @SerializedName("templateImageUrl")
        public String templateImageUrl;
        @SerializedName("hasBodyImage")
        public boolean hasBodyImage;
        @SerializedName("bodyImages")
        public List<BodyImages> bodyImages;
        @SerializedName("promptDetail")
        public String promptDetail;
        @SerializedName("vasScaleDescription")
        public String vasScaleDescription;
        @SerializedName("vasScaleDescriptionPhone")
        public String vasScaleDescriptionPhone;
        /**
         * Boxed, so it has three states: null when the key is missing or null, otherwise the value
         * sent. Unboxing the null throws NullPointerException.
         */
        @SerializedName("useEnglishImageAnswer")
        public Boolean isUseEnglishImage = null;
        @SerializedName("isDataCheckConfigured")
        public boolean isDataCheckConfigured = false;
        @SerializedName("dataEditChecks")
        public List<DataEditChecks> dataEditChecks;
        @SerializedName("messageBody")
        public String messageBody;
        @SerializedName("formattedBody")
        public String formattedBody;
        @SerializedName("formattedInformation")
        public String formattedInformation;
        @SerializedName("tempTitle")
        public String tempTitle;
        @SerializedName("formattedTitle")
        public String formattedTitle;
        @SerializedName("showInDashboard")
        public boolean reportable;
        @SerializedName("inActive")
        public boolean inActive;
        @SerializedName("hideScale")
        public boolean hideScale;
        @SerializedName("helpContent")
        public String helpInformation;
        @SerializedName("showCopyright")
        public boolean showCopyright;
        @SerializedName("checkbox")
        public String checkbox;
        /**
         * Boxed with no initializer, so it is null when the key is absent; check for null before
         * unboxing. The same applies to isRecursiveBranching below.
         */
        @SerializedName("advanceBranching")
        public Boolean isAdvanceBranching;
        @SerializedName("recursiveBranching")
        public Boolean isRecursiveBranching;
        @SerializedName("recursiveLoopEndQuestionId")
        public String recursiveLoopEndQuestionId;
        @SerializedName("guideParticipant")
        public boolean guideParticipant;
        @SerializedName("isDisplayOtherOptionContentField")
        public boolean displayOtherOptionContentField;
        @SerializedName("otherOptionContentField")
        public String otherOptionContentField;
        @SerializedName("isDisplayOtherCommentSelectedField")
        public boolean displayOtherCommentSelectedField;
        @SerializedName("otherCommentSelectedField")
        public String otherCommentSelectedField;
        @SerializedName("otherOptionId")
        public String otherOptionId;
        @SerializedName("sequence")
        public int sequence;
    }

    public static class ConstraintsModel implements Serializable {

        @SerializedName("type")
        public String type;
        @SerializedName("subType")
        public String subType;
        @SerializedName("multipleLines")
        public boolean multipleLines;
        @SerializedName("maxMinutes")
        public int maxMinutes;
        @SerializedName("maxSeconds")
        public int maxSeconds;
        @SerializedName("hasMaxTimeLimit")
        public boolean hasMaxTimeLimit;
        @SerializedName("textLimit")
        public int textLimit;
        @SerializedName("startDate")
        public Date startDate;
        @SerializedName("targetDate")
        public Date targetDate;
        @SerializedName("useStartCurrentDate")
        public boolean useStartCurrentDate;
        @SerializedName("useTargetCurrentDate")
        public boolean useTargetCurrentDate;
        @SerializedName("addMessageEnabled")
        public boolean addMessageEnabled;
        @SerializedName("minValueLabel")
        public String minLabel;
        @SerializedName("maxValueLabel")
        public String maxLabel;
        @SerializedName("messageBody")
        public String messageBody;
        @SerializedName("intervals")
        public int intervals;
        @SerializedName("allowDecimals")
        public boolean allowDecimals;
        @SerializedName("hasUnits")
        public boolean hasUnits;
        @SerializedName("hasMinMax")
        public boolean hasMinMax;
        /**
         * Gson keeps -1 only when the key is absent; an explicit JSON null stores null. A parsed
         * value arrives as Gson's lazily parsed Number, not an Integer, so a -1 read from JSON
         * fails equals(-1) while the default passes. Compare through intValue() or doubleValue().
         * The same holds for the three Number fields below.
         */
        @SerializedName("maxValue")
        public Number maxValue = -1;
        @SerializedName("minValue")
        public Number minValue = -1;
        @SerializedName("hasSoftMinMax")
        public boolean hasSoftMinMax;
        @SerializedName("softmaxValue")
        public Number softmaxValue = -1;
        @SerializedName("softminValue")
        public Number softminValue = -1;
        @SerializedName("direction")
        public String direction;
        @SerializedName("showMidValue")
        public boolean showMidValue;
        @SerializedName("reasons")
        public String[] reasons;
        @SerializedName("formattedLabels")
        public String[] formattedLabels;
        @SerializedName("labels")
        public String[] labels;
        @SerializedName("rules")
        public List<RuleModel> rules;
        @SerializedName("validation")
        public Validation validation;
        @SerializedName("defaultValue")
        public int defaultValue;
        @SerializedName("allowNegative")
        public boolean allowNegative;
        @SerializedName("step")
        public int step;
        @SerializedName("isSkippable")
        public boolean isSkippable;
        @SerializedName("checked")
        public boolean checked;
        @SerializedName("allowOther")
        public boolean allowOther;
        @SerializedName("scaleDisplayType")
        public String scaleDisplayType;
        @SerializedName("decimalValue")
        public double decimalValue = 0;
        @SerializedName("timeRange")
        public String timeRange;
        @SerializedName("showTimeRange")
        public boolean showTimeRange;
        @SerializedName("dateRange")
        public String dateRange;
        @SerializedName("showDateRange")
        public boolean showDateRange;
        @SerializedName("dosageUnits")
        public String[] dosageUnitsOther;
        @SerializedName("isAllowOtherDosage")
        public boolean isAllowOtherDosage;
        @SerializedName("canCollectReason")
        public boolean canCollectReason;
        @SerializedName("numericRatingScale")
        public boolean isNumericRatingScale;
        @SerializedName("hasAnswerlabelunits")
        public boolean hasAnswerlabelunits;
        @SerializedName("answerlabelunits")
        public String answerlabelunits;
        @SerializedName("recursiveRules")
        public List<RecursiveRules> recursiveRules;
        @SerializedName("addOtherReason")
        public boolean addOtherReason;
        @SerializedName("showDate")
        public boolean showDate;
        @SerializedName("showTime")
        public boolean showTime;
        @SerializedName("timeFormat")
        public String timeFormat;
        @SerializedName("allowMultiple")
        public boolean allowMultiple;
        /**
         * Defaults to true when the key is absent, unlike the other flags in this class.
         */
        @SerializedName("allowImageCollection")
        public boolean allowImageCollection = true;
        @SerializedName("dateFormat")
        public String dateFormat;
        @SerializedName("endDate")
        public Date endDate;
        @SerializedName("useEndCurrentDate")
        public boolean useEndCurrentDate;
        @SerializedName("startTime")
        public String startTime;
        @SerializedName("endTime")
        public String endTime;
        @SerializedName("dataType")
        public String dataType;
        @SerializedName("restrainLengthValue")
        public String restrainLengthValue;
        @SerializedName("durationUnit")
        public String durationUnit;
        @SerializedName("resultLabel")
        public String resultLabel;
        @SerializedName("hasPreviousResponses")
        public boolean hasPreviousResponses;
        @SerializedName("languageImageOptions")
        public List<LanguageImageOptionsModel> languagaImageOptions;
        /**
         * These use the same keys as on StepModel but are read from the nested constraints object.
         * The two pairs are therefore set independently and may differ.
         */
        @SerializedName("advanceBranching")
        public Boolean isAdvanceBranching;
        @SerializedName("recursiveBranching")
        public Boolean isRecursiveBranching;
        @SerializedName("hoursBefore")
        public int hoursBefore;
        @SerializedName("hoursAfter")
        public int hoursAfter;
        @SerializedName("daysBefore")
        public int daysBefore;
        @SerializedName("daysAfter")
        public int daysAfter;
        @SerializedName("audioSkippable")
        public boolean audioSkippable;
        @SerializedName("videoSkippable")
        public boolean videoSkippable;
        @SerializedName("options")
        public List<EnumerationModel> enumeration;
        @SerializedName("defaultPointerPosition")
        public String defaultPointerPosition ;
        @SerializedName("scaleType")
        public boolean isscaleType ;
        @SerializedName("multipleSelection")
        public boolean multipleSelection = false;
        @SerializedName("content")
        public List<Content> content = null;

    }

    /**
     * Non-static, so there is no no-argument constructor. Gson allocates instances without one,
     * which leaves the enclosing TaskModel reference null and skips field initializers.
     * MedicationOption and BodyImages are built the same way.
     */
    public class Content implements Serializable {
        @Expose
        @SerializedName("fileName")
        public String fileName;
        @Expose
        @SerializedName("options")
        public List<MedicationOption> options = null;

    }

    public class MedicationOption implements Serializable {

        @Expose
        @SerializedName("category")
        public String category;
        @Expose
        @SerializedName("dosage")
        public List<String> dosage = null;
        @Expose
        @SerializedName("dosageUnits")
        public List<String> dosageUnits = null;
        @Expose
        @SerializedName("name")
        public String medicationName;
        @Expose
        @SerializedName("id")
        public String optionid;

    }

    public static class EnumerationModel implements Serializable {

        @SerializedName("label")
        public String label;
        @SerializedName("id")
        public String optionId;
        @SerializedName("imageId")
        public String imageName;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("addMessageEnabled")
        public boolean isMessageEnabled;
        @SerializedName("messageBody")
        public String messageContent;
        @SerializedName("type")
        public String type;
        @SerializedName("value")
        public Object value;
        @SerializedName("displayText")
        public String displayText;
    }

    public static class LanguageImageOptionsModel implements Serializable {
        @SerializedName("languageId")
        public String languageID;
        @SerializedName("languageName")
        public String languageName;
        @SerializedName("options")
        public List<EnumerationModel> enumeration;
    }

    public static class RuleModel implements Serializable{
        @SerializedName("operator")
        public String operator;

        @SerializedName("priority")
        public int priority;

        @SerializedName("skipTo")
        public String skipTo;

        @SerializedName("type")
        public String type;

        /**
         * Object fields take Gson's generic mapping: JSON numbers become Double, strings String,
         * objects a map and arrays a list. A JSON 5 arrives as 5.0, so it is not equal to Integer
         * 5.
         */
        @SerializedName("endValue")
        public Object endValue;

        @SerializedName("singleValue")
        public Object singleValue;

        @SerializedName("startValue")
        public Object startValue;

        /**
         * A single int here, while RecursiveRules.value is a list of integers and its skipTo a
         * list of ids.
         */
        @SerializedName("value")
        public int value;
        @SerializedName("label")
        public Object label;
    }

    public static class RecursiveRules implements Serializable {
        @SerializedName("operator")
        public String operator;
        @SerializedName("priority")
        public int priority;

        @SerializedName("skipTo")
        public List<String> skipTo;

        @SerializedName("type")
        public String type;

        @SerializedName("endValue")
        public Object endValue;

        @SerializedName("singleValue")
        public Object singleValue;

        @SerializedName("startValue")
        public Object startValue;

        @SerializedName("value")
        public List<Integer> value;

        @SerializedName("label")
        public Object label;
    }

    public class BodyImages implements Serializable {
        @SerializedName("sequence")
        public String sequence;
        @SerializedName("imageId")
        public String imageId;
        @SerializedName("imageUrl")
        public String imageUrl;
    }
}
