/*
 * Rebuilds a question step's result from a previously saved survey answer so the step can be shown
 * pre-filled. getStepResult finds the saved answer whose question id equals the step identifier
 * and switches on its question type string. It then builds one inner resolver, whose constructor
 * parses the answer text into a typed value, and calls getResult to wrap that value in a
 * StepResult for the same step. The resolvers are inner classes, so they share the enclosing
 * surveyBody and the hasValue check. The choice resolvers also write saved free text into the
 * step's Choice objects, and the date and time resolvers read time-travel settings from
 * PreferenceCache.
 */
package com.thread.TURBO.ui.prepopulation;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.body.SurveyAnswer;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.model.AudioModel;
import com.thread.TURBO.model.validic.VideoModel;
import com.thread.TURBO.ui.layout.medicationselector.MedicationAnswerModel;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talberia.backbone.answerformat.ChoiceAnswerFormat;
import org.talberia.backbone.answerformat.ImageAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.model.Option;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.utils.FormatHelper;

import applogger.AppLogger;
import app.session.PrefKeys;
import app.session.PreferenceCache;

/**
 * T is the value type of choice and image results, filled by unchecked casts, so a wrong T only
 * shows up where the result value is read.
 */
public class SurveyPrePopulation<T> implements Serializable {

    /**
     * May be null, in which case findAnswer finds nothing and every step gets a null result.
     */
    private final SurveyBody surveyBody;

    public SurveyPrePopulation(SurveyBody surveyBody) {
        this.surveyBody = surveyBody;
    }

    /**
     * Resolves one choice by matching the saved optionId against each choice's optionId, and
     * copies the saved text into that choice when it takes a message.
     */
    public class SingleChoiceResolver {

        Step         step;
        /**
         * Stays null when no choice matches or when answerText is empty or the text null, so the
         * step result then holds null.
         */
        T            value = null;

        SingleChoiceResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;
            QuestionStep     questionStep     = (QuestionStep) step;
            ChoiceAnswerFormat choiceAnswerFormat = (ChoiceAnswerFormat) questionStep.getAnswerFormat();

            Choice[]                choices    = choiceAnswerFormat.getChoices();
            String                  allValues  = surveyAnswer.answerText;
            String                  optionId   = surveyAnswer.optionId;

            for (Choice choice : choices) {
                // Both the answer text and the optionId must be present; both ids are trimmed, so
                // " 3" matches "3", and the first match wins.
                if (hasValue(allValues) && optionId != null && optionId.trim().equals(choice.getOptionId().trim())) {
                    // Only message-enabled choices take the saved text as their shown text and
                    // default value, so this changes the step's own answer format.
                    if (Boolean.TRUE.equals(choice.isMessageEnabled)) {
                        choice.setText(allValues);
                        choice.setDefVal(allValues);
                    }

                    value = (T)choice.getValue();
                    break;
                }
            }
        }

        public StepResult getResult() {

            StepResult<T> stepResult = new StepResult<>(step);
            stepResult.setResult(value);

            return stepResult;
        }
    }

    /**
     * Resolves several choices from parallel comma-separated lists: the i-th optionId pairs with
     * the i-th answer text, so optionId "a,b" with answerText "x,y" sets text "x" on a
     * message-enabled choice a.
     */
    public class MultipleChoiceResolver {

        Step     step;
        Set<T>   values = new HashSet<>();

        MultipleChoiceResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;
            QuestionStep      questionStep      = (QuestionStep) step;
            ChoiceAnswerFormat singleChoiceAnswerFormat = (ChoiceAnswerFormat) questionStep.getAnswerFormat();

            Choice[] choices = singleChoiceAnswerFormat.getChoices();

            // There may be multiple values or a single value in answerText
            if (hasValue(surveyAnswer.answerText)) {
                // A null optionId becomes an empty string, which splits into no ids, so no values
                // are added.
                final String[] optionIds = TextUtils.split(surveyAnswer.optionId == null ? "" : surveyAnswer.optionId, ",");
                final String[] answerTexts = TextUtils.split(surveyAnswer.answerText, ",");
                // Ids are matched even when answerText holds fewer parts; the outer hasValue check
                // only needs answerText to be non-empty.
                for (int i = 0; i < optionIds.length; i++) {
                    String optionId = optionIds[i];
                    for (Choice choice : choices) {
                        // hasValue skips empty and "null" segments, so "a,,b" matches only a and
                        // b.
                        if (hasValue(optionId) && optionId != null && optionId.trim().equals(choice.optionId.trim())) {
                            // The length check keeps a shorter answerText list from indexing past
                            // its end, and an empty text part leaves the choice's text as it was.
                            if (Boolean.TRUE.equals(choice.isMessageEnabled) && answerTexts.length > i && !TextUtils.isEmpty(answerTexts[i])) {
                                choice.setText(answerTexts[i]);
                                choice.setDefVal(answerTexts[i]);
                            }
                            // The set drops repeats, so "a,a" gives one value, and it does not
                            // keep the saved order.
                            values.add((T)choice.getValue());
                            break;
                        }
                    }
                }
            }
        }

        public StepResult getResult() {

            StepResult stepResult = new StepResult<>(step);
            // Gives an Object array in set order, empty rather than null when nothing matched.
            stepResult.setResult(values.toArray());

            return stepResult;
        }
    }

    /**
     * Parses answerText as a whole number; text such as "3.5" throws NumberFormatException, which
     * is not caught and leaves getStepResult.
     */
    public class IntegerResolver {

        Step step;
        private Integer         value;

        IntegerResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            if (hasValue(surveyAnswer.answerText)) {
                this.value = Integer.valueOf(surveyAnswer.answerText);
            }
        }

        public StepResult getResult() {

            StepResult<Integer> stepResult = new StepResult<>(step);
            stepResult.setResult(value);

            return stepResult;
        }
    }

    /**
     * Parses answerText with Float.valueOf, which accepts forms such as "3.5" or "1e2"; unparsable
     * text throws out of the constructor.
     */
    public class DecimalResolver {

        Step step;
        private Float value;

        DecimalResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            if (hasValue(surveyAnswer.answerText)) {
                this.value = Float.valueOf(surveyAnswer.answerText);
            }
        }

        public StepResult getResult() {

            StepResult<Float> stepResult = new StepResult<>(step);
            stepResult.setResult(value);

            return stepResult;
        }
    }

    /**
     * Passes answerText through unchanged, with no hasValue check, so a null or "null" answer
     * becomes the result as is.
     */
    public class TextResolver {

        Step        step;
        private final String        text;

        TextResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;
            this.text = surveyAnswer.answerText;
        }

        public StepResult getResult() {

            StepResult stepResult = new StepResult(step);
            stepResult.setResult(text);

            return stepResult;
        }
    }

    /**
     * Keeps the scale answer as its raw string rather than a number.
     */
    public class ScaleResolver {

        Step               step;
        private final String                   text;

        ScaleResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            this.text = surveyAnswer.answerText;
        }

        public StepResult getResult() {

            StepResult stepResult = new StepResult(step);
            stepResult.setResult(text);

            return stepResult;
        }
    }

    /**
     * Turns a date string into epoch milliseconds using FormatHelper.SIMPLE_FORMAT_DATE.
     */
    public class DateResolver {

        Step step;
        private Long                              timestamp = null;

        DateResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            // A ParseException is only printed, leaving the timestamp null.
            try {
                if (hasValue(surveyAnswer.answerText)) {
                    final Date date = FormatHelper.SIMPLE_FORMAT_DATE.parse(surveyAnswer.answerText);
                    // While time traveling, the stored time-travel date replaces the answer when present
                    if (!PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
                        this.timestamp = date.getTime();
                    } else if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
                        // The parsed date is dropped here, but parsing must still succeed for this
                        // branch to be reached, so bad text never gets the stored date.
                        this.timestamp = PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime();
                    } else {
                        this.timestamp = date.getTime();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        public StepResult getResult() {

            StepResult<Long> stepResult = new StepResult<>(step);
            stepResult.setResult(timestamp);

            return stepResult;
        }
    }

    /**
     * Builds a timestamp on the current day with the saved hour and minute, handling four cases by
     * device clock format and by whether the text carries an am or pm marker.
     */
    public class TimeResolver {

        Step step;
        private Long                              timestamp = null;

        TimeResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            try {
                if (hasValue(surveyAnswer.answerText)) {
                    // The day and the millisecond field come from the moment of resolving; only
                    // hour, minute, second and the am/pm marker are replaced.
                    final Calendar calendar = Calendar.getInstance();

                    final String[] hourMinute = surveyAnswer.answerText.split(":");

                    // With a 12-hour device clock, "2:30 PM" splits into ["2", "30 PM"] and then
                    // ["30", "PM"], which setTime12Hour turns into 14:30.
                    if (MainApp.deviceDateFormatUtils.getCurrentDeviceTimeFormat().equalsIgnoreCase("12")) {
                        if (surveyAnswer.answerText.toLowerCase().contains("am") || surveyAnswer.answerText.toLowerCase().contains("pm")) {
                            final String[] minuteAmPmParts = hourMinute[1].split(" ");
                            setTime12Hour(calendar, hourMinute, minuteAmPmParts);
                        } else {
                            // A plain 24-hour text such as "14:30" is reformatted with the 12-hour
                            // format and split the same way, so that format must yield hours, a
                            // colon, minutes, a space and the marker.
                            final Date date = FormatHelper.TIME_FORMAT_24_HOURS.parse(surveyAnswer.answerText);
                            final String[] twelveHourParts = FormatHelper.TIME_FORMAT_12_HOURS.format(date).split(":");
                            final String[] minuteAmPmParts = twelveHourParts[1].split(" ");
                            setTime12Hour(calendar, twelveHourParts, minuteAmPmParts);
                        }
                    } else {
                        // With a 24-hour device clock, marked text is parsed as 12-hour and
                        // reformatted as 24-hour, and the "24" flag makes setHourMinute keep only
                        // the part before a space in the minutes.
                        if (surveyAnswer.answerText.toLowerCase().contains("am") || surveyAnswer.answerText.toLowerCase().contains("pm")) {
                            final Date date = FormatHelper.TIME_FORMAT_12_HOURS.parse(surveyAnswer.answerText);
                            final String[] newHourMinute = FormatHelper.TIME_FORMAT_24_HOURS.format(date).split(":");
                            setHourMinute(calendar, newHourMinute, "24");
                        } else {
                            // Unmarked text is split on the colon directly, and the "12" flag
                            // makes setHourMinute parse the minutes as they stand.
                            String[] newHourMinute = surveyAnswer.answerText.split(":");
                            setHourMinute(calendar, newHourMinute, "12");
                        }
                    }

                    // Here only an explicit false skips time travel, so a null flag goes on to
                    // check for a stored time-travel date.
                    if (Boolean.FALSE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling))) {
                        this.timestamp = calendar.getTime().getTime();
                    } else if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
                        this.timestamp = PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime();
                    } else {
                        this.timestamp = calendar.getTime().getTime();
                    }
                }
            } catch (Exception e) {
                // The broad catch also covers bad numbers and missing parts, for example "2:30PM"
                // with no space, which has no second piece; the timestamp stays null.
                e.printStackTrace();
            }
        }

        /**
         * Sets HOUR_OF_DAY straight from the first piece, so it should be 0 to 23; a lenient
         * Calendar moves larger values into the next day.
         */
        private void setHourMinute(Calendar calendar, String[] hourMinute, String timeFormat) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
            if (timeFormat.equalsIgnoreCase("12")) {
                calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
            } else {
                calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1].split(" ")[0]));
            }
            // Seconds are always zeroed so the same saved time gives the same minute boundary.
            calendar.set(Calendar.SECOND, Integer.parseInt("00"));
        }

        public StepResult getResult() {

            StepResult<Long> stepResult = new StepResult<>(step);
            stepResult.setResult(timestamp);

            return stepResult;
        }

        /**
         * Calendar.HOUR runs from 0 to 11, so 12 is stored as 0: "12:15 AM" becomes 00:15 and
         * "12:15 PM" becomes 12:15.
         */
        public void setTime12Hour(Calendar calendar, String[] hourMinute, String[] minuteAmPmParts) {
            if (Integer.parseInt(hourMinute[0]) == 12)
                calendar.set(Calendar.HOUR, 0);
            else
                calendar.set(Calendar.HOUR, Integer.parseInt(hourMinute[0]));   // hourMinute[0] could be 2 or 02 so just set as int value

            calendar.set(Calendar.MINUTE, Integer.parseInt(minuteAmPmParts[0]));
            calendar.set(Calendar.SECOND, Integer.parseInt("00"));
            // Any marker other than "am", in any letter case, is taken as PM.
            if (minuteAmPmParts[1].equalsIgnoreCase("am")) {
                calendar.set(Calendar.AM_PM, Calendar.AM);
            } else {
                calendar.set(Calendar.AM_PM, Calendar.PM);
            }
        }
    }

    /**
     * Same flow as DateResolver but parses the full date and time with
     * FormatHelper.DEFAULT_FORMAT.
     */
    public class DateTimeResolver {

        Step step;
        private Long                              timestamp = null;

        DateTimeResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            try {
                if (hasValue(surveyAnswer.answerText)) {
                    final Date date = FormatHelper.DEFAULT_FORMAT.parse(surveyAnswer.answerText);
                    // While time traveling, the stored time-travel date replaces the answer when present
                    if (!PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
                        this.timestamp = date.getTime();
                    } else if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
                        this.timestamp = PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime();
                    } else {
                        this.timestamp = date.getTime();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        public StepResult getResult() {

            StepResult<Long> stepResult = new StepResult<>(step);
            stepResult.setResult(timestamp);

            return stepResult;
        }
    }

    /**
     * Parses the chosen face value as an Integer, with the same uncaught parse failure as
     * IntegerResolver.
     */
    public class WongBakerResolver {

        Step step;
        private Integer         value;

        WongBakerResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            if (hasValue(surveyAnswer.answerText)) {
                this.value = Integer.valueOf(surveyAnswer.answerText);
            }
        }

        public StepResult getResult() {

            StepResult<Integer> stepResult = new StepResult<>(step);
            stepResult.setResult(value);

            return stepResult;
        }
    }

    /**
     * Picks the image option whose value, as a string, equals the trimmed answer text, so " 4"
     * matches an option valued 4; with no match the value stays null.
     */
    public class ImageResolver {

        Step    step;
        T                  value;

        ImageResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;
            QuestionStep    questionStep    = (QuestionStep) step;
            ImageAnswerFormat imageAnswerFormat = (ImageAnswerFormat) questionStep.getAnswerFormat();

            Option[] options = imageAnswerFormat.getOptions();
            String allValues = surveyAnswer.answerText;

            for (Option option: options) {
                if (hasValue(allValues) && allValues.trim().equals(String.valueOf(option.getValue()))) {
                    value = (T)option.getValue();
                    break;
                }
            }
        }

        public StepResult getResult() {

            StepResult<T> stepResult = new StepResult<>(step);
            stepResult.setResult(value);

            return stepResult;
        }
    }

    /**
     * Splits answerText on commas and matches each trimmed part to an option value the same way as
     * ImageResolver; repeated parts collapse in the set.
     */
    public class MultipleChoiceImageResolver {

        Step    step;
        Set<T>  values = new HashSet<>();

        MultipleChoiceImageResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;
            QuestionStep    questionStep    = (QuestionStep) step;
            ImageAnswerFormat imageAnswerFormat = (ImageAnswerFormat) questionStep.getAnswerFormat();

            Option[] options = imageAnswerFormat.getOptions();

            if (hasValue(surveyAnswer.answerText)) {
                for (String allValues: TextUtils.split(surveyAnswer.answerText, ",")) {
                    for (Option option: options) {
                        if (hasValue(allValues) && allValues.trim().equals(String.valueOf(option.getValue()))) {
                            values.add((T)option.getValue());
                            break;
                        }
                    }
                }
            }
        }

        public StepResult getResult() {

            StepResult stepResult = new StepResult<>(step);
            stepResult.setResult(values.toArray());

            return stepResult;
        }
    }

    /**
     * Reads medications as a JSON list; answerText is split on "; " and each non-empty part is
     * parsed, with each parse replacing the list before it.
     */
    public class MedicationSelectorResolver {

        Step step;
        ArrayList<MedicationAnswerModel>      medications = new ArrayList<>();

        MedicationSelectorResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            if (!TextUtils.isEmpty(surveyAnswer.answerText)) {
                // With "[a]; [b]" the result is only list b, because medications is reassigned
                // rather than added to; a JSON syntax error is not caught here.
                final String[] meds = TextUtils.split(surveyAnswer.answerText, "; ");
                for (String med : meds) {
                    if (hasValue(med))
                        medications = new Gson().fromJson(med, new TypeToken<List<MedicationAnswerModel>>(){}.getType());
                }
            } else {
                // An empty answer is only logged, and the result is the empty list, not null.
                AppLogger.errorFormat("SurveyPrePopulation MedicationSelectorResult", surveyAnswer.questionId + " surveyAnswer.answerText: %s", surveyAnswer.answerText);
            }
        }

        public StepResult getResult() {

            StepResult<ArrayList<MedicationAnswerModel>> stepResult = new StepResult<>(step);
            stepResult.setResult(medications);

            return stepResult;
        }
    }

    /**
     * Reads saved audio entries as a JSON list from answerText, keeping only the last non-empty
     * part split on "; ".
     */
    public class AudioRecordingResolver {

        Step step;
        ArrayList<AudioModel>      audios = new ArrayList<>();

        AudioRecordingResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            if (!TextUtils.isEmpty(surveyAnswer.answerText)) {
                final String[] mediaArray = TextUtils.split(surveyAnswer.answerText, "; ");
                for (String media : mediaArray) {
                    if (hasValue(media)) {
                        // A lone JSON object such as {...} is wrapped in brackets so Gson can read
                        // it as a one-element list.
                        if (media.startsWith("{"))
                            media = "[" + media + "]";
                        audios = new Gson().fromJson(media, new TypeToken<List<AudioModel>>() {
                        }.getType());
                    }
                }
            } else {
                AppLogger.errorFormat("SurveyPrePopulation AudioSelectorResult", surveyAnswer.questionId + " surveyAnswer.answerText: %s", surveyAnswer.answerText);
            }
        }

        public StepResult getResult() {

            StepResult<ArrayList<AudioModel>> stepResult = new StepResult<>(step);
            stepResult.setResult(audios);

            return stepResult;
        }
    }

    /**
     * Same parsing as AudioRecordingResolver but into VideoModel entries.
     */
    public class VideoRecordingResolver {

        Step step;
        ArrayList<VideoModel>      videos = new ArrayList<>();

        VideoRecordingResolver(Step step, SurveyAnswer surveyAnswer) {
            this.step = step;

            if (!TextUtils.isEmpty(surveyAnswer.answerText)) {
                final String[] mediaArray = TextUtils.split(surveyAnswer.answerText, "; ");
                for (String media : mediaArray) {
                    if (hasValue(media)) {
                        if (media.startsWith("{"))
                            media = "[" + media + "]";
                        videos = new Gson().fromJson(media, new TypeToken<List<VideoModel>>() {
                        }.getType());
                    }
                }
            } else {
                AppLogger.errorFormat("SurveyPrePopulation AudioSelectorResult", surveyAnswer.questionId + " surveyAnswer.answerText: %s", surveyAnswer.answerText);
            }
        }

        public StepResult getResult() {

            StepResult<ArrayList<VideoModel>> stepResult = new StepResult<>(step);
            stepResult.setResult(videos);

            return stepResult;
        }
    }

    /**
     * Returns the first saved answer whose questionId equals the given id, or null when the body,
     * its results or a match is missing; questionId itself must not be null.
     */
    private SurveyAnswer findAnswer(String questionId) {
        if (surveyBody != null && surveyBody.results != null) {
            for (SurveyAnswer surveyAnswer : surveyBody.results) {
                if (questionId.equals(surveyAnswer.questionId)) {
                    return surveyAnswer;
                }
            }
        }
        return null;
    }

    /**
     * Counts null, the empty string and the four-letter text "null" as no value; whitespace alone
     * still counts as a value.
     */
    private boolean hasValue(String checkVal) {
        return !TextUtils.isEmpty(checkVal) && !TextUtils.equals(checkVal, "null");
    }

    /**
     * Returns null when no saved answer exists for the step's identifier, so callers must handle a
     * null result.
     */
    public StepResult getStepResult(Step step) {
        SurveyAnswer surveyAnswer = findAnswer(step.getIdentifier());
        if (surveyAnswer == null)
            return null;

        StepResult stepResult;
        // questionType must not be null, since a Java switch on a null String throws
        // NullPointerException.
        switch (surveyAnswer.questionType) {
            // Types with no parsing of their own, such as this one, keep the raw answer text
            // through TextResolver.
            case "None":
                stepResult = new TextResolver(step, surveyAnswer).getResult();
                break;

            case "MultipleChoice":
                stepResult = new MultipleChoiceResolver(step, surveyAnswer).getResult();
                break;

            case "SingleChoice":
            // Boolean answers go through the choice path, so the step must carry a
            // ChoiceAnswerFormat or the cast in SingleChoiceResolver fails.
            case "Boolean":
                stepResult = new SingleChoiceResolver(step, surveyAnswer).getResult();
                break;

            case "Eligibility":
                stepResult = new TextResolver(step, surveyAnswer).getResult();
                break;

            case "Date":
                stepResult = new DateResolver(step, surveyAnswer).getResult();
                break;

            case "DateTime":
                stepResult = new DateTimeResolver(step, surveyAnswer).getResult();
                break;

            case "Time":
                stepResult = new TimeResolver(step, surveyAnswer).getResult();
                break;

            // A time interval stays raw text and is not turned into a timestamp like Date and
            // Time.
            case "TimeInterval":
                stepResult = new TextResolver(step, surveyAnswer).getResult();
                break;

            case "Text":
                stepResult = new TextResolver(step, surveyAnswer).getResult();
                break;

            case "Integer":
                stepResult = new IntegerResolver(step, surveyAnswer).getResult();
                break;

            case "Decimal":
                stepResult = new DecimalResolver(step, surveyAnswer).getResult();
                break;

            case "WongBaker":
                stepResult = new WongBakerResolver(step, surveyAnswer).getResult();
                break;

            case "Email":
                stepResult = new TextResolver(step, surveyAnswer).getResult();
                break;

            case "Scale":
                stepResult = new ScaleResolver(step, surveyAnswer).getResult();
                break;

            case "Location":
            case "Form":
                stepResult = new TextResolver(step, surveyAnswer).getResult();
                break;

            // Number and custom scale answers stay strings, the same as Scale.
            case "NumberScale":
            case "CustomScale":

                stepResult = new ScaleResolver(step, surveyAnswer).getResult();
                break;

            case "Image":
                stepResult = new ImageResolver(step, surveyAnswer).getResult();
                break;

            // Needs an ImageAnswerFormat on the step, as Image does, for the cast to succeed.
            case "MultipleChoiceImage":
                stepResult = new MultipleChoiceImageResolver(step, surveyAnswer).getResult();
                break;

            case "MedicationSelector":
                stepResult = new MedicationSelectorResolver(step, surveyAnswer).getResult();
                break;


            case "AudioRecording":
                stepResult = new AudioRecordingResolver(step, surveyAnswer).getResult();
                break;

            case "VideoRecording":
                stepResult = new VideoRecordingResolver(step, surveyAnswer).getResult();
                break;

            // Any question type not listed falls back to raw text rather than failing.
            default:
                stepResult = new TextResolver(step, surveyAnswer).getResult();
                break;
        }

        return stepResult;
    }
}
