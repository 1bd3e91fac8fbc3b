/*
 * Turns one completed survey step result into a serializable answer record. The static factory
 * reads the step's answer-format type, builds the matching nested subclass and then removes
 * newlines from both answer texts. The base constructor fills the fields that every answer kind
 * shares: question texts, start and end times, duration, language and site. Each subclass
 * constructor then runs after it and sets answerText, displayAnswerText and, for choice types,
 * optionId from the step's raw result; most also set isSkipped from whether answerText ended up
 * empty. Date and time answers can be reformatted through a per-question format map parsed out of
 * the survey id.
 */
package com.thread.TURBO.bridge.body;

import applogger.AppLogger;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.AudioModel;
import com.thread.TURBO.model.GpSkinAnswerModel;
import com.thread.TURBO.model.validic.VideoModel;
import com.thread.TURBO.ui.layout.imagecapturesurvey.ImageModel;
import com.thread.TURBO.ui.layout.medicationselector.MedicationAnswerModel;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.DeviceDateFormatUtils;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.ChoiceAnswerFormat;
import org.talberia.backbone.answerformat.ImageAnswerFormat;
import org.talberia.backbone.answerformat.ValuePickerAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.model.Option;
import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.ui.step.layout.SurveyStepLayout;
import org.talberia.backbone.utils.DateUtilsISO;

import app.session.PrefKeys;
import app.session.PreferenceCache;

/**
 * Subclasses rely on the base constructor running first, because it sets isSkipped to false and
 * status to "Completed" before they overwrite the answer fields.
 */
public class SurveyAnswer implements Serializable {
    /**
     * Holds the answer-format type name as returned by getQuestionType, so TimeOfDay is stored as
     * "Time" and DateAndTime as "DateTime".
     */
    public String questionType;
    public String startTime;
    public String endTime;
    /**
     * Whole seconds between the step's real end and start dates, kept as a string.
     */
    public String timeTaken;
    public String questionText;
    public String displayQuestionText;
    /**
     * The stored value of the answer, for example a choice's default value rather than its label;
     * create removes any newlines from it.
     */
    public String answerText;
    /**
     * The text the user saw for the answer; for some kinds this is JSON, and GpSkinAnswer sets it
     * differently from answerText.
     */
    public String displayAnswerText;
    /**
     * One option id for single-choice kinds, or the matched ids joined with "," and no space for
     * multi-choice kinds.
     */
    public String optionId;
    public String questionId;
    /**
     * Most subclasses set this to whether answerText is empty. GpSkinAnswer and
     * MedicationSelectorAnswer leave the base value false, and SurveyInstructionAnswer sets it to
     * false explicitly.
     */
    public boolean isSkipped;
    public String status;
    public List<Datacheck> dataChecks;
    public boolean isImageUploaded;
    public boolean hasImageResponse;
    public boolean hasAudioResponse;
    public boolean hasVideoResponse;
    /**
     * Names of the recorded audio files that are not text-enabled, collected by
     * AudioSelectorAnswer.
     */
    public List<String> listAudioForStorage;
    /**
     * Video file names plus thumbnail file names, collected by VideoSelectorAnswer.
     */
    public List<String> listVideoForStorage;
    public List<String> listMedicationImageForStorage;
    /**
     * True once at least one medication image name has been collected.
     */
    public boolean medicationImageFileNames;
    public String appLanguageId;
    public String displayLanguage;
    public boolean isQrCode;
    public String siteId;

    /**
     * Fills the fields that do not depend on the answer kind. It needs non-null start and end
     * dates on the step, because timeTaken uses both.
     */
    public SurveyAnswer(StepResult mStepResult) {
        // The step's question type enum name goes through getQuestionType, so only the two renamed
        // types differ from their enum names.
        this.questionType = getQuestionType(((AnswerFormat.Type) mStepResult.getAnswerFormat().getQuestionType()).name());

        String surveyStartTimeInUTC;
        // When the time-travel start day preference is set, the simulated date and time from
        // DateUtils replace the step's own start date.
        if (PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null) {
            surveyStartTimeInUTC = DateUtilsISO.INSTANCE.formatDateInISOFormat(DateUtils.getUATTimeTravelDateAndTimeCombination());
        } else {
            surveyStartTimeInUTC = DateUtilsISO.INSTANCE.formatDateInISOFormat(mStepResult.getStartDate());
        }

        // The ISO string is stored only after DateUtilsISO's time zone conversion, and endTime
        // follows the same path.
        this.startTime = DateUtilsISO.INSTANCE.doTimeZoneConversion(surveyStartTimeInUTC);

        this.questionId = mStepResult.getIdentifier();

        // Prefers the step's display question text, rendered from HTML to plain text with newlines
        // removed. Without it, the plain question title is used as it is, with no HTML handling.
        questionText = mStepResult.getDisplayQuestionText();
        if (questionText == null) {
            questionText = mStepResult.getQuestionTitle();
        } else {
            questionText = Html.fromHtml(questionText).toString().replace("\n", "");
        }

        // The title first has U+FEFF and non-breaking-space entities replaced by spaces, then is
        // rendered from HTML and has its newlines removed.
        this.displayQuestionText = removeEscapeChar(mStepResult.getQuestionTitle());
        if (displayQuestionText != null) {
            displayQuestionText = Html.fromHtml(displayQuestionText).toString().replace("\n", "");
        }

        String surveyEndTimeInUTC;
        // Uses the same time-travel check as the start time, so under time travel both timestamps
        // come from the simulated clock.
        if (PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null) {
            surveyEndTimeInUTC = DateUtilsISO.INSTANCE.formatDateInISOFormat(DateUtils.getUATTimeTravelDateAndTimeCombination());
        } else {
            surveyEndTimeInUTC = DateUtilsISO.INSTANCE.formatDateInISOFormat(mStepResult.getEndDate());
        }
        this.endTime = DateUtilsISO.INSTANCE.doTimeZoneConversion(surveyEndTimeInUTC);
        // Always uses the real step dates, even under time travel. TimeUnit.convert truncates, so
        // a start of 10:00:00.000 and an end of 10:01:05.900 give 65900 ms and the string "65".
        this.timeTaken = String.valueOf(TimeUnit.SECONDS.convert(mStepResult.getEndDate().getTime() - mStepResult.getStartDate().getTime(), TimeUnit.MILLISECONDS));
        this.isSkipped = false;
        this.status = "Completed";
        // Both language preferences fall back to an empty string when they are absent.
        this.appLanguageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        this.displayLanguage = PreferenceCache.getPreferences(true).getString("languageCultureFull", "");
        this.siteId = MainApp.storageComponents.getApiClient().getSiteId();

    }

    /**
     * Factory that picks the subclass from the step's answer-format type. The surveyId must be
     * non-null, because contains is called on it directly.
     */
    public static SurveyAnswer create(StepResult stepResult, String surveyId) {

        AnswerFormat.Type type = (AnswerFormat.Type) stepResult.getAnswerFormat().getQuestionType();
        Map<String, String> questionResultMap = null;
        // Only an id that splits into exactly two parts yields a format map. For example "abc_123"
        // parses "abc". Because split drops trailing empty parts, "abc_" gives one part and takes
        // the logging branch.
        if (surveyId.contains("_")) {
            String[] splitId = surveyId.split("_");

            if (splitId.length == 2) {
                String resultResponse = splitId[0];
                resultResponse = resultResponse.trim();
                // The map is looked up by step identifier to find a question's date or time
                // format. Only the DateAndTime and TimeOfDay cases receive it.
                questionResultMap = DeviceDateFormatUtils.parseSurveyJSONForResult(resultResponse);
            } else {
                // An id with two or more underscores is logged and leaves the map null, so date
                // and time answers keep their unconverted values.
                AppLogger.info("Survey ID is not found, length ", splitId.length + " DATA" + splitId.toString());
            }

        }
        SurveyAnswer surveyAnswer;
        // Boolean shares the single-choice handling, and the four scale types share
        // ScaleSurveyAnswer. Text, and any type not listed, falls through to TextSurveyAnswer.
        switch (type) {

            case Boolean:
            case SingleChoice:
                surveyAnswer = new SingleChoiceSurveyAnswer(stepResult);
                break;

            case MultipleChoice:
                surveyAnswer = new MultiChoiceSurveyAnswer(stepResult);
                break;
            case Integer:
                surveyAnswer = new NumericSurveyAnswer(stepResult);
                break;


            case Scale:
            case VAS:
            case CustomScale:
            case NumberScale:
                surveyAnswer = new ScaleSurveyAnswer(stepResult);
                break;

            case Date:
                surveyAnswer = new DateSurveyAnswer(stepResult);
                break;

            case DateAndTime:
                surveyAnswer = new DateTimeSurveyAnswer(stepResult, questionResultMap);
                break;

            case Decimal:
                surveyAnswer = new DecimalSurveyAnswer(stepResult);
                break;
            case MedicationSelector:
                surveyAnswer = new MedicationSelectorAnswer(stepResult);
                break;

            case AudioRecording:
                surveyAnswer = new AudioSelectorAnswer(stepResult);
                break;

            case VideoRecording:
                surveyAnswer = new VideoSelectorAnswer(stepResult);

                break;
            case SurveyInstruction:
                surveyAnswer = new SurveyInstructionAnswer(stepResult);

                break;
            case WongBaker:
                surveyAnswer = new WongBakerSurveyAnswer(stepResult);
                break;

            case ImageCapture:
                surveyAnswer = new SurveyImageCaptureAnswer(stepResult);
                break;
            case Image:
                surveyAnswer = new ImageSingleChoiceSurveyAnswer(stepResult);

                break;
            case MultipleChoiceImage:
                surveyAnswer = new ImageMultiChoiceSurveyAnswer(stepResult);
                break;
            case GpskinBarrierDeviceScan:
                surveyAnswer = new GpSkinAnswer(stepResult);
                break;
            case DropDown:
                surveyAnswer = new DropDownAnswer(stepResult);
                break;
            case TimeOfDay:
                surveyAnswer = new TimeSurveyAnswer(stepResult, questionResultMap);
                break;
            case Text:
            default:
                surveyAnswer = new TextSurveyAnswer(stepResult);
                break;
        }

        // Runs after the subclass has finished, so newline removal also applies to JSON answers
        // such as medication, audio and video lists.
        if (!TextUtils.isEmpty(surveyAnswer.answerText)) {
            surveyAnswer.answerText = surveyAnswer.answerText.replace("\n", "");
        }

        if (!TextUtils.isEmpty(surveyAnswer.displayAnswerText)) {
            surveyAnswer.displayAnswerText = surveyAnswer.displayAnswerText.replace("\n", "");
        }

        return surveyAnswer;
    }

    /**
     * Formats a date as yyyy-MM-dd.
     *
     * @param date input date
     * @return string representation of the date
     */
    private static String dateFormat(Date date) {
        // A new formatter is created on each call. Locale.US keeps the digits ASCII, and the date
        // is taken in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Any other name is returned unchanged; the comparison ignores case.
     */
    private String getQuestionType(String questionType) {


        // For example "TimeOfDay" becomes "Time", "DateAndTime" becomes "DateTime", and
        // "SingleChoice" stays "SingleChoice".
        if (questionType.equalsIgnoreCase(AnswerFormat.Type.TimeOfDay.name())) {
            questionType = "Time";
        } else if (questionType.equalsIgnoreCase(AnswerFormat.Type.DateAndTime.name())) {
            questionType = "DateTime";
        }

        return questionType;
    }

    /**
     * Replaces U+FEFF, "&nbsp;" and "&nbsp" with a single space each. A null input is returned
     * unchanged.
     */
    private String removeEscapeChar(String skinAnswerDataJson) {
        String unicodeChar = "\ufeff";
        String jsonWithUnicodeChars = skinAnswerDataJson;
        if (jsonWithUnicodeChars != null) {
            String jsonWithoutUnicodeChars = jsonWithUnicodeChars.replace(unicodeChar, " ");
            unicodeChar = "&nbsp;";
            // "&nbsp;" must be replaced before "&nbsp". Otherwise "a&nbsp;b" would become "a ;b"
            // instead of "a b".
            jsonWithoutUnicodeChars= jsonWithoutUnicodeChars.replace(unicodeChar, " ");
            unicodeChar = "&nbsp";
            jsonWithoutUnicodeChars= jsonWithoutUnicodeChars.replace(unicodeChar, " ");

            return jsonWithoutUnicodeChars;
        }
        return jsonWithUnicodeChars;
    }

    /**
     * Expects a String result, since any other type fails the cast. An empty string becomes null
     * in both answer fields, and the step is marked as skipped.
     */
    public static class TextSurveyAnswer extends SurveyAnswer {
        private final String textAnswer;

        TextSurveyAnswer(StepResult stepResult) {
            super(stepResult);
            textAnswer = (String) stepResult.getResult();
            if (!TextUtils.isEmpty(textAnswer)) {
                answerText = textAnswer;
                displayAnswerText = textAnswer;
            } else {
                answerText = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Expects an Integer result. For example, 4 becomes "4" in both answer fields, and a null
     * result marks the step as skipped.
     */
    public static class WongBakerSurveyAnswer extends SurveyAnswer {
        private final Integer WongBakerAnswer;

        WongBakerSurveyAnswer(StepResult stepResult) {
            super(stepResult);
            WongBakerAnswer = (Integer) stepResult.getResult();
            if (WongBakerAnswer != null) {
                answerText = String.valueOf(WongBakerAnswer);
                displayAnswerText = String.valueOf(WongBakerAnswer);
            } else {
                answerText = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);

        }
    }

    /**
     * Expects a Long result. For example, 42L becomes "42", and a null result leaves both answer
     * fields null and the step skipped.
     */
    public static class NumericSurveyAnswer extends SurveyAnswer {
        private final Long numericAnswer;

        NumericSurveyAnswer(StepResult stepResult) {
            super(stepResult);
            numericAnswer = (Long) stepResult.getResult();
            if (numericAnswer != null) {
                answerText = String.valueOf(numericAnswer);
                displayAnswerText = String.valueOf(numericAnswer);
            } else {
                answerText = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * String.valueOf uses BigDecimal.toString, which can give exponent form. For example, a value
     * built from "1E+3" is stored as "1E+3", not "1000".
     */
    public static class DecimalSurveyAnswer extends SurveyAnswer {
        DecimalSurveyAnswer(StepResult<BigDecimal> stepResult) {
            super(stepResult);
            BigDecimal numericAnswer = stepResult.getResult();
            if (numericAnswer != null) {
                answerText = String.valueOf(numericAnswer);
                displayAnswerText = String.valueOf(numericAnswer);
            } else {
                answerText = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }

    }

    /**
     * Expects epoch milliseconds as a Long, which dateFormat turns into yyyy-MM-dd in the device's
     * time zone. A null result marks the step as skipped.
     */
    public static class DateSurveyAnswer extends SurveyAnswer {
        private final String dateAnswer;

        DateSurveyAnswer(StepResult stepResult) {
            super(stepResult);
            Long dateResult = (Long) stepResult.getResult();
            dateAnswer = dateResult == null ? null : dateFormat(new Date(dateResult));
            if (!TextUtils.isEmpty(dateAnswer)) {
                answerText = dateAnswer;
                displayAnswerText = dateAnswer;
            } else {
                answerText = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Finds the first choice whose value equals the result. If no choice matches, the answer
     * fields stay null and isSkipped becomes true.
     */
    public static class SingleChoiceSurveyAnswer extends SurveyAnswer {
        SingleChoiceSurveyAnswer(StepResult stepResult) {
            super(stepResult);
            ChoiceAnswerFormat answerFormat = (ChoiceAnswerFormat) stepResult.getAnswerFormat();
            Choice[] choices = answerFormat.getChoices();
            if (choices.length > 0) {
                for (Choice choice : choices) {
                    if (choice.getValue().equals(stepResult.getResult())) {
                        // The stored answer is the choice's default value, not its label.
                        answerText = choice.getDefVal();
                        // Display text is chosen in this order: an explicit "displayAnswerText"
                        // result on the step, then the choice's display text, then the choice's
                        // plain text.
                        String displayText = (String) stepResult.getResultForIdentifier("displayAnswerText");
                        if (displayText != null) {
                            displayAnswerText = displayText;
                        } else if (choice.getDisplayText() != null) {
                            displayAnswerText = choice.getDisplayText();
                        } else {
                            displayAnswerText = choice.getText();
                        }
                        optionId = choice.getOptionId();
                        break;
                    }
                }
            } else {
                answerText = null;
                optionId = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Matches the choice by value. Both answer fields end up as the string form of the raw result,
     * unless the matched choice's text is empty, in which case answerText stays empty.
     */
    public static class ImageSingleChoiceSurveyAnswer extends SurveyAnswer {
        ImageSingleChoiceSurveyAnswer(StepResult stepResult) {
            super(stepResult);
            Option[] choices = ((ImageAnswerFormat) stepResult.getAnswerFormat()).getOptions();
            if (choices.length > 0) {
                for (Choice choice : choices) {
                    if (choice.getValue().equals(stepResult.getResult())) {
                        // String.valueOf turns a null choice text into "null", which is not empty,
                        // so the next check then replaces answerText with the result.
                        answerText = String.valueOf(choice.getText());
                        if (!TextUtils.isEmpty(answerText)) {
                            answerText = String.valueOf(stepResult.getResult());
                        }

                        displayAnswerText = String.valueOf(stepResult.getResult());

                        optionId = choice.getOptionId();
                        break;
                    }
                }
            } else {
                answerText = null;
                optionId = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Collects the selected values into a set, then walks the choices, so the output follows
     * choice order and repeated selections collapse. This class does not set displayAnswerText.
     */
    public static class ImageMultiChoiceSurveyAnswer<T> extends SurveyAnswer {

        ImageMultiChoiceSurveyAnswer(StepResult stepResult) {
            super(stepResult);

            Set<T> selectedSet = new HashSet<>();


            Object[] resultArray = (Object[]) stepResult.getResult();

            if (resultArray != null && resultArray.length > 0) {
                List<Object> resultList = Arrays.asList(resultArray);

                selectedSet.addAll((Collection<? extends T>) resultList);
            }

            Option[] choices = ((ImageAnswerFormat) stepResult.getAnswerFormat()).getOptions();
            List<String> ansList = new ArrayList<>();
            List<String> optIDList = new ArrayList<>();
            if (choices.length > 0) {
                for (Choice choice : choices) {
                    // For example, choices with values 1, 2 and 3 and a selection of [3, 1] give
                    // answerText "1, 3" and the two matching option ids joined by ",".
                    for (T selectedValue : selectedSet) {
                        if (choice.getValue().equals(selectedValue)) {
                            ansList.add(String.valueOf(choice.getValue()));
                            optIDList.add(choice.getOptionId());
                            break;
                        }
                    }
                }

                answerText = TextUtils.join(", ", ansList);
                optionId = TextUtils.join(",", optIDList);
            } else {
                answerText = null;
                optionId = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Same set-and-walk matching as the image version, but it stores default values and also
     * builds a display list. An empty selection gives answerText "" and marks the step as skipped.
     */
    public static class MultiChoiceSurveyAnswer<T> extends SurveyAnswer {

        MultiChoiceSurveyAnswer(StepResult stepResult) {
            super(stepResult);

            Set<T> selectedSet = new HashSet<>();


            Object[] resultArray = (Object[]) stepResult.getResult();

            if (resultArray != null && resultArray.length > 0) {
                List<Object> resultList = Arrays.asList(resultArray);

                selectedSet.addAll((Collection<? extends T>) resultList);
            }

            ChoiceAnswerFormat answerFormat = (ChoiceAnswerFormat) stepResult.getAnswerFormat();
            Choice[] choices = answerFormat.getChoices();
            List<String> ansList = new ArrayList<>();
            List<String> optIDList = new ArrayList<>();
            List<String> displayAnsList = new ArrayList<>();
            if (choices.length > 0) {
                for (Choice choice : choices) {
                    for (T selectedValue : selectedSet) {
                        if (choice.getValue().equals(selectedValue)) {
                            ansList.add(choice.getDefVal());
                            if (choice.getDisplayText() != null) {
                                // Display text has its HTML tags removed before it is joined.
                                // Choices without display text use their plain text instead.
                                displayAnsList.add(SurveyStepLayout.getStringWithoutHtmlTags(choice.getDisplayText()));
                            } else {
                                displayAnsList.add(choice.getText());
                            }

                            optIDList.add(choice.getOptionId());
                            break;
                        }
                    }
                }

                // The answer texts are joined with ", ", while optionId uses "," without a space.
                answerText = TextUtils.join(", ", ansList);
                displayAnswerText = TextUtils.join(", ", displayAnsList);
                optionId = TextUtils.join(",", optIDList);
            } else {
                answerText = null;
                optionId = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Expects a JSON string result. answerText keeps the raw JSON, while displayAnswerText is the
     * JSON parsed again with the question title set as the body part. isSkipped is not set, so it
     * stays false.
     */
    public static class GpSkinAnswer extends SurveyAnswer {
        private final String gpSkinAnswer;

        GpSkinAnswer(StepResult stepResult) {
            super(stepResult);
            gpSkinAnswer = (String) stepResult.getResult();
            if (gpSkinAnswer != null) {
                answerText = gpSkinAnswer;
                Gson gson = new Gson();
                // Gson throws on malformed JSON, and a model without a gpskin part fails on the
                // next line.
                GpSkinAnswerModel gpSkinAnswerModel = gson.fromJson(gpSkinAnswer, GpSkinAnswerModel.class);
                gpSkinAnswerModel.getGpskin().setBodyPart(stepResult.getQuestionTitle());
                displayAnswerText = gson.toJson(gpSkinAnswerModel);
            } else {
                answerText = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
        }
    }

    /**
     * Expects epoch milliseconds. If the format map has an entry for this question, the timestamp
     * is first converted by DeviceDateFormatUtils and must parse back as a Long.
     */
    public static class DateTimeSurveyAnswer extends SurveyAnswer {
        DateTimeSurveyAnswer(StepResult stepResult, Map<String, String> questionResultMap) {
            super(stepResult);
            Long timeStamp = (Long) (stepResult).getResult();
            String dateAnswer;
            if (timeStamp != null) {

                String format = questionResultMap == null ? null : questionResultMap.get(stepResult.getIdentifier());
                if (format != null)
                    timeStamp = Long.valueOf(DeviceDateFormatUtils.convertDataAsPerQuestionFormat("DateTime", String.valueOf(timeStamp), format));
            }

            // The timestamp is then formatted as ISO and passed through the same time zone
            // conversion as the base times. A null timestamp marks the step as skipped.
            dateAnswer = timeStamp == null ? null :
                    DateUtilsISO.INSTANCE.formatDateInISOFormat(new Date(timeStamp));
            if (!TextUtils.isEmpty(dateAnswer)) {
                answerText = DateUtilsISO.INSTANCE.doTimeZoneConversion(dateAnswer);
                displayAnswerText = answerText;
            } else {
                answerText = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Reads the "time" sub-result as a string instead of the main result, then converts it with
     * the question's format when the map has one.
     */
    public static class TimeSurveyAnswer extends SurveyAnswer {
        private final String dateAnswer;

        TimeSurveyAnswer(StepResult stepResult, Map<String, String> questionResultMap) {
            super(stepResult);
            String questionType = "Time".toLowerCase();
            dateAnswer = (String) stepResult.getResultForIdentifier(questionType);
            if (!TextUtils.isEmpty(dateAnswer)) {
                String format = questionResultMap == null ? null : questionResultMap.get(stepResult.getIdentifier());
                String convertedData = format == null ? dateAnswer : DeviceDateFormatUtils.convertDataAsPerQuestionFormat("Time", dateAnswer, format);
                answerText = convertedData;
                displayAnswerText = convertedData;
            } else {
                answerText = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * A QR-path image marks the answer as a QR code rather than an image response. Either way, the
     * image path becomes both answer texts.
     */
    public static class SurveyImageCaptureAnswer extends SurveyAnswer {
        SurveyImageCaptureAnswer(StepResult stepResult) {
            super(stepResult);
            ImageModel imageModel = (ImageModel) (stepResult).getResult();

            if (imageModel != null) {
                if (imageModel.isQRPath) {
                    hasImageResponse = false;
                    isQrCode = true;

                } else {
                    hasImageResponse = true;
                    isQrCode = false;
                }
                answerText = imageModel.getImagePath();
                displayAnswerText = imageModel.getImagePath();

            } else {
                // A missing image model gives empty strings rather than null; both mark the step
                // as skipped.
                answerText = "";
                displayAnswerText = "";

            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Instruction steps are never marked as skipped, even with no text, and this class leaves
     * dataChecks unset.
     */
    public static class SurveyInstructionAnswer extends SurveyAnswer {
        SurveyInstructionAnswer(StepResult stepResult) {
            super(stepResult);
            String dateAnswer = (String) stepResult.getResult();
            if (!TextUtils.isEmpty(dateAnswer)) {
                answerText = dateAnswer;
                displayAnswerText = dateAnswer;

            } else {
                answerText = null;
                displayAnswerText = null;
            }

            this.isSkipped = false;
        }
    }


    /**
     * Reads the step's results map rather than its single result. It prefers "answer_text" and
     * otherwise falls back to "answer", while display text always comes from
     * "display_answer_text".
     */
    public static class ScaleSurveyAnswer extends SurveyAnswer {
        private Map<String, String> textAnswer;

        ScaleSurveyAnswer(StepResult stepResult) {
            super(stepResult);

            textAnswer = (Map<String, String>) stepResult.getResults();
            if (textAnswer != null && textAnswer.size() > 0) {
                if (textAnswer.get("answer_text") != null) {
                    answerText = textAnswer.get("answer_text");
                    displayAnswerText = textAnswer.get("display_answer_text");
                } else {
                    answerText = textAnswer.get("answer");
                    displayAnswerText = textAnswer.get("display_answer_text");

                }
            } else {
                // A null or empty map gives empty strings, so the step is marked as skipped.
                answerText = "";
                displayAnswerText = "";

            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Serializes the whole medication list as JSON into both answer texts and gathers every
     * model's image names. isSkipped is not set.
     */
    public static class MedicationSelectorAnswer extends SurveyAnswer {
        private List<MedicationAnswerModel> medicationSelectorAnswerList = new ArrayList<>();

        MedicationSelectorAnswer(StepResult stepResult) {
            super(stepResult);

            medicationSelectorAnswerList = (ArrayList<MedicationAnswerModel>) (stepResult).getResult();

            List<String> ansDisplayList = new ArrayList<>();
            List<String> ansList = new ArrayList<>();
            listMedicationImageForStorage = new ArrayList<>();
            Gson gson = new GsonBuilder().create();

            try {
                // A null result list makes this loop throw, and the catch below then leaves both
                // answer texts null.
                for (MedicationAnswerModel medicationAnswerModel : medicationSelectorAnswerList) {

                    if (medicationAnswerModel != null) {
                        if (medicationAnswerModel.getImages().size() > 0) {
                            listMedicationImageForStorage.addAll(medicationAnswerModel.getImages());
                        }
                        ansDisplayList.add(gson.toJson(medicationAnswerModel));
                        ansList.add(gson.toJson(medicationAnswerModel));

                    } else {
                        answerText = null;
                        displayAnswerText = null;
                    }

                    // Recomputed on every pass, so its final value is true if any model up to the
                    // last one had images.
                    medicationImageFileNames = listMedicationImageForStorage.size() > 0;

                }
                // Both texts hold the JSON of the whole list, so null entries are serialized as
                // null. An empty list leaves both texts null.
                if (!medicationSelectorAnswerList.isEmpty()) {
                    displayAnswerText = gson.toJson(medicationSelectorAnswerList);
                    answerText = gson.toJson(medicationSelectorAnswerList);

                }
            } catch (Exception e) {
                answerText = null;
                displayAnswerText = null;
                e.printStackTrace();
            }
            this.dataChecks = stepResult.getDataChecks();
        }
    }

    /**
     * Treats the result first as a list of audio models. If the cast or the loop throws, for
     * example on a String result, the catch treats the result as plain text and clears both
     * response flags.
     */
    public static class AudioSelectorAnswer extends SurveyAnswer {
        private List<AudioModel> audioModelList = new ArrayList<>();

        AudioSelectorAnswer(StepResult stepResult) {
            super(stepResult);

            try {
                // The cast checks only for ArrayList at run time, so a String result throws here
                // and goes to the fallback.
                audioModelList = (ArrayList<AudioModel>) (stepResult).getResult();
                List<String> ansDisplayList = new ArrayList<>();
                List<String> ansList = new ArrayList<>();
                listAudioForStorage = new ArrayList<>();
                Gson gson = new GsonBuilder().create();
                hasAudioResponse = true;


                List<AudioModel> textAudioModel = new ArrayList<>();
                for (AudioModel audioModel : audioModelList) {
                    if (audioModel != null) {
                        if (audioModel.isTextEnable()) {
                            // Text-enabled models build up in one list, and each one adds the JSON
                            // of the whole list so far. For example, two text entries a and b give
                            // "[a]; [a,b]".
                            textAudioModel.add(audioModel);
                            ansDisplayList.add(gson.toJson(textAudioModel));
                            ansList.add(gson.toJson(textAudioModel));

                        } else {
                            // Only non-text recordings add their name to the storage list.
                            listAudioForStorage.add(audioModel.getName());
                            ansDisplayList.add(gson.toJson(audioModel));
                            ansList.add(gson.toJson(audioModel));

                        }

                    } else {
                        answerText = null;
                        displayAnswerText = null;
                    }

                    // Rebuilt after each element, so both texts end as all entries from ansList
                    // joined with "; ".
                    answerText = TextUtils.join("; ", ansList);
                    displayAnswerText = TextUtils.join("; ", ansList);

                }
            } catch (Exception e) {
                e.printStackTrace();
                hasAudioResponse = false;
                hasVideoResponse = false;
                // Fallback for a plain string result. A null result leaves both texts null and
                // marks the step as skipped.
                String dateAnswer = (String) (stepResult).getResult();
                if (!TextUtils.isEmpty(dateAnswer)) {
                    answerText = dateAnswer;
                    displayAnswerText = dateAnswer;

                } else {
                    answerText = null;
                    displayAnswerText = null;
                }
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Works like AudioSelectorAnswer for video models, and also records each thumbnail's file name
     * for storage.
     */
    public static class VideoSelectorAnswer extends SurveyAnswer {
        private List<VideoModel> videoModelList = new ArrayList<>();

        VideoSelectorAnswer(StepResult stepResult) {
            super(stepResult);
            try {

                videoModelList = (ArrayList<VideoModel>) (stepResult).getResult();
                List<String> ansDisplayList = new ArrayList<>();
                List<String> ansList = new ArrayList<>();
                listVideoForStorage = new ArrayList<>();
                Gson gson = new GsonBuilder().create();
                hasVideoResponse = true;
                List<VideoModel> textVideoModel = new ArrayList<>();

                for (VideoModel videoModel : videoModelList) {
                    if (videoModel != null) {
                        if (videoModel.isTextEnable()) {
                            // Text-enabled entries repeat the growing list's JSON in the same way
                            // as in the audio case.
                            textVideoModel.add(videoModel);
                            ansDisplayList.add(gson.toJson(textVideoModel));
                            ansList.add(gson.toJson(textVideoModel));

                        } else {
                            listVideoForStorage.add(videoModel.getName());
                            if (!TextUtils.isEmpty(videoModel.getThumbnailPath()))
                                listVideoForStorage.add(new File(videoModel.getThumbnailPath()).getName());
                            ansDisplayList.add(gson.toJson(videoModel));
                            ansList.add(gson.toJson(videoModel));

                        }

                    } else {
                        answerText = null;
                        displayAnswerText = null;
                    }

                    answerText = TextUtils.join("; ", ansList);
                    displayAnswerText = TextUtils.join("; ", ansList);
                }
            } catch (Exception e) {
                // Only the video flag is cleared here. The string result, when not empty, becomes
                // both answer texts.
                hasVideoResponse = false;
                String dateAnswer = (String) (stepResult).getResult();

                if (!TextUtils.isEmpty(dateAnswer)) {
                    answerText = dateAnswer;
                    displayAnswerText = dateAnswer;

                } else {
                    answerText = null;
                    displayAnswerText = null;
                }
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }

    /**
     * Matches the result against each choice's text rather than its value. The stored answer is
     * the default value, and the display answer is the choice text.
     */
    public static class DropDownAnswer extends SurveyAnswer {
        DropDownAnswer(StepResult stepResult) {
            super(stepResult);


            ValuePickerAnswerFormat answerFormat = (ValuePickerAnswerFormat) stepResult.getAnswerFormat();

            Choice[] choices = answerFormat.getChoices();
            if (choices.length > 0) {
                for (Choice choice : choices) {
                    // If no choice text matches, the answer fields stay null and the step is
                    // marked as skipped.
                    if (choice.getText().equals(stepResult.getResult())) {
                        answerText = choice.getText();
                        if (choice.getDisplayText() != null) {
                            answerText = choice.getDefVal();
                            displayAnswerText = choice.getText();
                        } else {
                            answerText = choice.getDefVal();
                            displayAnswerText = choice.getText();
                        }

                        optionId = choice.getOptionId();
                        break;
                    }
                }
            } else {
                answerText = null;
                optionId = null;
                displayAnswerText = null;
            }
            this.dataChecks = stepResult.getDataChecks();
            this.isSkipped = TextUtils.isEmpty(answerText);
        }
    }
}
