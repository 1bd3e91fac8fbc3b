/*
 * Validates a date or time answer picked by a user and returns a BodyAnswer that is either VALID
 * or a failure carrying a string resource plus the bound values to show. The map constructor loads
 * the configuration: style, formats, minimum and maximum dates, target date, hour offsets, range
 * flags and data edit checks. getAllValidation turns those checks into the shared soft/hard bound
 * fields, and the constructor parses the start and end time strings. validateAnswer then follows
 * one of two paths: when data checks are configured it walks the check list against those bounds,
 * and otherwise it checks the minimum and maximum dates, an hour window around the current time,
 * and the start/end time window. Most comparisons format dates to text, parse them back, and
 * compare the results as the words "before", "Equal" or "After".
 */
package org.talberia.backbone.answerformat;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.talberia.backbone.R;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.ui.step.body.BodyAnswer;

/**
 * Adds date/time bounds, data-check bounds and hour windows to AnswerFormat, and maps its style to
 * a question type.
 */
public class DateAnswerFormat extends AnswerFormat {
    private DateFormat dateformatter;
    private DateAnswerFormat format;
    private final String TYPE_DATE_TIME = "DateTime";
    /**
     * Each of these four flags is set to true when getAllValidation or the validateAnswer loop
     * sees a check of the matching kind. None of them is set back to false anywhere in this class.
     */
    private boolean isSoftMin = false;
    private boolean isSoftMax = false;
    private boolean isHardMin = false;
    private boolean isHardMax = false;
    /**
     * Compared case-insensitively with "DateTime" in the data-check branches to decide whether
     * times are compared when the user's day equals the bound's day.
     */
    String type;
    /**
     * Chooses the branch in validateAnswer: null keeps to plain bounds, and non-null adds
     * hour-window checks against the minimum and maximum dates. Its own value is never read after
     * that test.
     */
    private Date targetDate;
    /**
     * Time-of-day bounds parsed by the constructor from text without a date, so their date part is
     * the epoch day. Each window check needs both this and endTime to be non-null.
     */
    private Date startTime;
    private Date endTime;
    private Date minimumDate;
    /**
     * Bound values are held as the raw strings from the checks. getFormatedDateDataCheck and
     * getFormatedDataCheckTime expect the "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" layout, and the matching
     * ids are passed into every failing BodyAnswer so the failure can name its check.
     */
    private  String softMin;
    private  String softdataLessID ;
    private  String softMax;
    private  String softdataGreaterID;
    private String harddataGreaterID;
    private String harddataLessID;

    private  String hardMin;
    private  String hardMax;
    /**
     * timeRange and dateRange turn features on only when they equal "1", ignoring case. They are
     * read only in the final hour-window test of validateAnswer.
     */
    private  String timeRange;
    private  String dateRange;
    /**
     * Only isCheckDatesHardMin is ever written or read in this class. It is set when a HARD
     * GREATER_THAN date comparison fails inside a hardMin branch.
     */
    private  boolean isCheckDatesHardMin = false;
    private  boolean isCheckDatesHardMax = false;
    private  boolean isCheckDatesSoftMin = false;
    private  boolean isCheckDatesSoftMax = false;
    /**
     * When true, validateAnswer checks against dataEditChecks; when false, it uses minimumDate,
     * maximumDate, the hour offsets and startTime/endTime.
     */
    private boolean dataconfigurecheck ;
    private boolean showDateRange ;
    private boolean showTimeRange ;
    /**
     * Offsets in hours around the current hour that define an allowed answer window. Both zero
     * turns off the targetDate hour-range blocks.
     */
    private int hoursBefore;
    private int hoursAfter;

    /**
     * Set to the current moment at the start of every validateAnswer call. Its HOUR_OF_DAY and
     * MINUTE, not targetDate, are the centre of every hour-window comparison.
     */
    private Calendar calendar;

    /**
     * Leaves every field at its default. With style null, getQuestionType returns Type.None.
     */
    DateAnswerFormat() {
    }
    /**
     * Chooses the question type in getQuestionType. Any value other than Date also turns on the
     * same-day hour checks in the targetDate branch of validateAnswer.
     */
    private DateAnswerStyle style;

    private Date maximumDate;
    private Date defaultDate;

    /**
     * dateFormat is only stored and returned. timeFormat equal to "12", ignoring case, selects the
     * "hh:mm a" patterns; any other value selects "HH:mm". It must be non-null before any time
     * formatting, because it is dereferenced directly.
     */
    private String dateFormat;
    private String timeFormat;
    private List<DataEditChecks> dataEditChecks;
    /**
     * Preloads the four bound fields from the check list. SOFT with LESS_THAN fills softMin, SOFT
     * with GREATER_THAN fills softMax, HARD with LESS_THAN fills hardMin, and HARD with
     * GREATER_THAN fills hardMax, each with its id. A later entry of the same kind overwrites an
     * earlier one. A null or empty list does nothing, an entry with a null type is skipped, and
     * each entry's check must be non-null because it is dereferenced before the type test.
     */
    private void getAllValidation(List<DataEditChecks> dataEditChecks)
    {
        if(dataEditChecks != null && !dataEditChecks.isEmpty())
        {
            for(DataEditChecks dataEditCheck : dataEditChecks)
            {
                 if((dataEditCheck.check).equalsIgnoreCase("SOFT") && dataEditCheck.type !=null && dataEditCheck.type.equalsIgnoreCase("LESS_THAN") )
                 {
                     isSoftMin = true;
                     softMin =  dataEditCheck.value;
                     softdataLessID = dataEditCheck.id;
                 }
                if((dataEditCheck.check).equalsIgnoreCase("SOFT") && dataEditCheck.type !=null && dataEditCheck.type.equalsIgnoreCase("GREATER_THAN"))
                {
                    isSoftMax = true;
                    softMax = dataEditCheck.value;
                    softdataGreaterID = dataEditCheck.id;
                }
                if((dataEditCheck.check).equalsIgnoreCase("HARD") && dataEditCheck.type !=null && dataEditCheck.type.equalsIgnoreCase("LESS_THAN"))
                {
                    isHardMin = true;
                    hardMin = dataEditCheck.value;
                    harddataLessID = dataEditCheck.id;
                }
                if((dataEditCheck.check).equalsIgnoreCase("HARD") && dataEditCheck.type !=null && dataEditCheck.type.equalsIgnoreCase("GREATER_THAN"))
                {
                    isHardMax = true;
                    hardMax = dataEditCheck.value;
                    harddataGreaterID = dataEditCheck.id;
                }
            }
        }
    }

    /**
     * Compares two "dd MMM yyyy" strings, parsed with English month names, by calendar day only.
     * For example, day 3 against day 5 of the same month gives "before", and the same day gives
     * "Equal". If either string fails to parse, the result stays "", which matches none of the
     * words callers test for, so that comparison raises no failure.
     */
    public static String checkDates(String date1,String date2)
   {
      DateFormat sdf = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
      String reg_date = "";
       try {
            // Both strings are parsed again for the equality test. Date.equals compares
            // milliseconds, and two day-only parses of the same text give the same instant.
            if(sdf.parse(date1).before(sdf.parse(date2)))
            {
                reg_date = "before";
            }
           else if(sdf.parse(date1).equals(sdf.parse(date2))){
               reg_date = "Equal";
           }
            else
            {
               reg_date = "After";

            }

       }
      catch (ParseException e) {
            e.printStackTrace();
       }

      return reg_date;
   }



    /**
     * Reduces a Date to "dd MMM yyyy" by parsing Date.toString() output, which follows "EEE MMM dd
     * HH:mm:ss zzz yyyy" in English. A null date gives "", which makes checkDates return "" as
     * well, so null bounds shown in messages become empty text.
     */
    private  String getFormatedDate(Date targetDate)
    {
        String formatedDate = "" ;

        if(targetDate !=null)
        {
            SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.ENGLISH);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
            String inputDateStr = "" + targetDate;
            // If the toString text fails to parse, the current date is formatted in its place.
            Date date = new Date();
            try {
                date = inputFormat.parse(inputDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            formatedDate = outputFormat.format(date);
            return  formatedDate;

        }

        return formatedDate;
    }


    /**
     * Keeps only the calendar date of an ISO-style bound string and writes it as "dd MMM yyyy".
     * The 'Z' is a literal in the pattern, so no time zone conversion happens and the day is taken
     * exactly as written.
     */
    private String getFormatedDateDataCheck(String targetDate)
    {
        // falls back to the unchanged input when it cannot be parsed
        String formatedDate = targetDate ;
        DateTimeFormatter inputFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.ENGLISH);
        DateTimeFormatter outputFormat = DateTimeFormatter.ofPattern("dd MMM yyyy",
                Locale.ENGLISH);

        try {
            LocalDate date = LocalDate.parse(targetDate, inputFormat);
            formatedDate = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
       return formatedDate ;
    }

    /**
     * Reduces a Date to its time of day as "hh:mm a" when timeFormat is "12", or "HH:mm"
     * otherwise, dropping the date. The output formatter uses the default locale, so the AM/PM
     * marker follows device settings. For example, 14:05 gives "02:05 PM" or "14:05", and a parse
     * failure gives "".
     */
    private String getFormatedTime(Date targetDate)
    {
        String formatedTime = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.ENGLISH);
        SimpleDateFormat outputFormat;

        if(timeFormat.equalsIgnoreCase("12")) {
             outputFormat = new SimpleDateFormat("hh:mm a");
        }
        else
        {
            outputFormat = new SimpleDateFormat("HH:mm");
        }

        String inputDateStr = "" + targetDate;
        try {
            Date date = inputFormat.parse(inputDateStr);
            formatedTime = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  formatedTime;
    }

    /**
     * Compares only the times of day of two Dates. Both are formatted with getFormatedTime and
     * parsed back with the same pattern, so both land on the epoch day. For example, a user time
     * of 08:15 against a start of 09:00 gives "before". Any exception leaves "", which the window
     * checks treat as no failure.
     */
    private  String checkDatesWith(Date target,Date startTime)
    {
        DateFormat sdf = timeFormat.equalsIgnoreCase("12")?new SimpleDateFormat("hh:mm a"): new SimpleDateFormat("HH:mm");
        String reg_date = "";
        try {

            if(sdf.parse(getFormatedTime(target)).before(sdf.parse(getFormatedTime(startTime))))
            {
                reg_date = "before";
            }
            else if(sdf.parse(getFormatedTime(target)).equals(sdf.parse(getFormatedTime(startTime)))){
                reg_date = "Equal";
            }

            else
            {
                reg_date = "After";


            }

        }
        catch (Exception e) {
                e.printStackTrace();
        }

        return reg_date;
    }

    /**
     * Compares two time strings already written in the current timeFormat pattern, returning
     * "before", "Equal" or "After". Callers sometimes pass a raw bound string here. When either
     * string cannot be parsed, or anything else throws, the result is "" and no caller branch
     * matches it.
     */
    private  String checkDatesWithDataCheck(String target,String startTime)
    {
        DateFormat sdf = timeFormat.equalsIgnoreCase("12")?new SimpleDateFormat("hh:mm a") : new SimpleDateFormat("HH:mm");
        String reg_date = "";
        try {
            if(sdf.parse(target).before(sdf.parse(startTime)))
            {
                reg_date = "before";
            }
            else if(sdf.parse(target).equals(sdf.parse(startTime))){
                reg_date = "Equal";
            }

            else
            {
                reg_date = "After";


            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return reg_date;
    }

    /**
     * Takes the time part of an ISO-style bound string as a LocalTime and writes it as "hh:mm a"
     * in the default locale or "HH:mm" in English. On failure the input comes back unchanged.
     * Midnight becomes "00:00" only in 24-hour mode; in 12-hour mode it becomes "12:00 AM", so the
     * callers' "00:00" tests match only for 24-hour output.
     */
    public String getFormatedDataCheckTime(String targetDate)
    {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        DateTimeFormatter formatter;
        if(timeFormat.equalsIgnoreCase("12"))
        {
            formatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault());
        }
        else
        {
            formatter = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);
        }
        try {
            targetDate = formatter.format(LocalTime.parse(targetDate, f));

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return targetDate;
    }







    /**
     * Sets the style and the three dates directly. timeFormat, type and all data-check state stay
     * null or false, so validateAnswer takes its non-data-check path.
     */
    public DateAnswerFormat(DateAnswerStyle style, Date defaultDate, Date minimumDate, Date maximumDate) {
        this.style = style;
        this.defaultDate = defaultDate;
        this.minimumDate = minimumDate;
        this.maximumDate = maximumDate;
    }

    /**
     * Sets only the style; enough for getQuestionType.
     */
    public DateAnswerFormat(DateAnswerStyle style) {
        this.style = style;
    }


    /**
     * Reads its configuration from the map by fixed keys. The Integer and boolean entries (hours
     * before and after, data-check flag, show-range flags) are unboxed, so those keys must be
     * present or construction throws NullPointerException. Bounds are preloaded from the checks
     * before time parsing, and time parsing is skipped for a "Date" question type, when
     * showTimeRange is false, or when timeFormat is empty.
     */
    public DateAnswerFormat(String QuestionTypeName, Map<String, Object> map,String formatStartTime,String formatEndTime) {
        style = (DateAnswerStyle) map.get("ANSWER_FORMAT_STYLE");
        dateFormat = (String)map.get("DATE_FORMAT");
        timeFormat = (String)map.get("TIME_FORMAT");
        minimumDate = (Date) map.get("START_DATE");
        maximumDate = (Date) map.get("END_DATE");
        targetDate = (Date) map.get("TARGET_DATE");
        type = (String) map.get("TYPE");
        hoursBefore = (Integer) map.get("HOURS_BEFORE");
        hoursAfter =(Integer) map.get("HOURS_AFTER");
        // Replaced by a fresh instance at the start of each validateAnswer call, so only values
        // read after that reset matter.
        calendar = Calendar.getInstance();
        dataconfigurecheck = (boolean) map.get("IS_DATA_CHECK_CONFIGURED");
        dataEditChecks = (List<DataEditChecks>) map.get("DATA_EDIT_CHECKS");
        timeRange = (String) map.get("TIME_RANGE");
        dateRange = (String) map.get("DATE_RANGE");
        showDateRange = (boolean) map.get("SHOW_DATE_RANGE");
        showTimeRange = (boolean) map.get("SHOW_TIME_RANGE");

        getAllValidation(dataEditChecks);
        // Any question type name other than "Date" (case-insensitive) continues to the start/end
        // time parsing.
        if(!QuestionTypeName.equalsIgnoreCase("Date")) {
            if(showTimeRange) {
                // timeFormat must be non-null here. An empty format skips parsing, leaving
                // startTime and endTime null.
                if (! this.timeFormat.isEmpty()) {
                    try {
                        SimpleDateFormat s12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat s24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

                        // Chooses a parser from the text and the configured format. Text
                        // containing am or pm is parsed with the 12-hour pattern directly in
                        // 12-hour mode; in other modes it is converted to 24-hour text and parsed
                        // again, so "02:30 PM" becomes "14:30". Text without a marker is parsed as
                        // 24-hour.
                        if (formatStartTime != null && !formatStartTime.equals("")) {
                            boolean isMeridiem = false;
                            if (formatStartTime.toLowerCase().contains("am") || formatStartTime.toLowerCase().contains("pm")) {
                                isMeridiem = true;
                            }
                            if (this.timeFormat.equalsIgnoreCase("12") && isMeridiem) {
                                startTime = s12.parse(formatStartTime);
                            } else if (isMeridiem) {
                                // The round trip through 24-hour text yields the same time of day
                                // as parsing the 12-hour text directly, now held in a Date made by
                                // the 24-hour parser.
                                String mTime = s24.format(s12.parse(formatStartTime));
                                startTime = s24.parse(mTime);
                            } else {
                                startTime = s24.parse(formatStartTime);
                            }
                        }
                    } catch (ParseException e) {
                        // A parse failure leaves startTime null, which turns off every start/end
                        // window check because those need both times.
                        e.printStackTrace();
                    }
                    // The end time is parsed on its own, so a bad start time does not stop it; the
                    // window still needs both values.
                    try {
                        SimpleDateFormat s12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat s24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

                        if (formatEndTime != null && !formatEndTime.equals("")) {
                            boolean isMeridiem = false;
                            if (formatEndTime.toLowerCase().contains("am") || formatEndTime.toLowerCase().contains("pm")) {
                                isMeridiem = true;
                            }
                            if (this.timeFormat.equalsIgnoreCase("12") && isMeridiem) {
                                endTime = s12.parse(formatEndTime);

                            } else if (isMeridiem) {
                                String mTime = s24.format(s12.parse(formatEndTime));

                                endTime = s24.parse(mTime);

                            } else {
                                endTime = s24.parse(formatEndTime);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            // Date-only questions keep startTime and endTime null, so no time-of-day window
            // applies to them.
            Log.i("DateAnswerFormat","Its a date type question so no time processing required");
        }


    }

    public String getDateFormat() {
        return dateFormat;
    }

    public Date getDefaultDate() {
        return defaultDate;
    }

    public String getHardMax() {
        return hardMax;
    }

    public String getHardMin() {
        return hardMin;
    }

    public Date getMaximumDate() {
        return maximumDate;
    }

    public Date getMinimumDate() {
        return minimumDate;
    }

    /**
     * Maps the three styles to their question types; a null or unmatched style yields Type.None.
     */
    @Override
    public QuestionType getQuestionType() {
        if (style == DateAnswerStyle.Date) {
            return Type.Date;
        } else if (style == DateAnswerStyle.DateAndTime) {
            return Type.DateAndTime;
        } else if (style == DateAnswerStyle.TimeOfDay) {
            return Type.TimeOfDay;
        }
        return Type.None;
    }

    public String getSoftMax() {
        return softMax;
    }

    public String getSoftMin() {
        return softMin;
    }

    public DateAnswerStyle getStyle() {
        return style;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    /**
     * These setters overwrite bounds loaded from the checks, but when dataconfigurecheck is true
     * the validateAnswer loop reloads them from the list again.
     */
    public void setHardMax(String hardMax) {
        this.hardMax = hardMax;
    }

    public void setHardMin(String hardMin) {
        this.hardMin = hardMin;
    }

    public void setSoftMax(String softMax) {
        this.softMax = softMax;
    }

    public void setSoftMin(String softMin) {
        this.softMin = softMin;
    }

    /**
     * Returns the first failure found, or BodyAnswer.VALID. With data checks on, each list entry
     * is checked in order; without them, date bounds and hour windows are checked. Both paths then
     * share a start/end window check for when there are no date bounds, and a final hour window
     * relative to now. Every hour-window figure below is the current hour and minute from
     * calendar, offset by hoursBefore or hoursAfter.
     */
    public BodyAnswer validateAnswer(Date userDate) {
        String formatedDataCheckDate = "";
        String formatedDataCheckTime = "";

         // Resetting here makes the window follow the moment of validation, so the same answer can
         // pass at one time and fail later.
         calendar = Calendar.getInstance();

        if(dataconfigurecheck)
        {
            // dataEditChecks must be non-null here, since only emptiness is tested.
            if(!dataEditChecks.isEmpty())
            {
                // Each pass first loads the current entry into one bound field and clears the
                // others, so the else-if chain below then runs the branch for that entry. For
                // example, with HARD LESS_THAN v1 followed by SOFT GREATER_THAN v2, the first pass
                // fills hardMin and runs its branch; if that passes, the second pass fills
                // softMax, clears hardMin and runs the softMax branch. The first failure returns;
                // if none fails, execution continues after the loop.
                for(int i=0;i<dataEditChecks.size();i++)
                {
                    //SOFT_MIN
                    if(dataEditChecks.get(i).check.equalsIgnoreCase("SOFT") && dataEditChecks.get(i).type !=null && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN"))
                    {
                        // Clears the other three bounds so none left from an earlier entry or from
                        // getAllValidation takes priority in the hardMax, hardMin, softMax,
                        // softMin chain below.
                        isSoftMin = true;
                        softMin = dataEditChecks.get(i).value;
                        hardMax = null;
                        softMax = null;
                        hardMin = null;
                        softdataLessID = dataEditChecks.get(i).id;
                    }
                    //SOFT_MAX
                    if(dataEditChecks.get(i).check.toString().equalsIgnoreCase("SOFT") && dataEditChecks.get(i).type !=null && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN"))
                    {
                        isSoftMax = true;
                        softMax = dataEditChecks.get(i).value;
                        hardMax = null;
                        softMin = null;
                        hardMin = null;
                        softdataGreaterID = dataEditChecks.get(i).id;
                    }
                    //HARD_MIN
                    if(dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type !=null && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN"))
                    {
                        isHardMin = true;
                        hardMin = dataEditChecks.get(i).value;
                        hardMax = null;
                        softMax = null;
                        softMin = null;
                        harddataLessID = dataEditChecks.get(i).id;

                    }
                    //HARD_MAX
                    if(dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type !=null && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN"))
                    {
                        // This load leaves softMin as it is, but hardMax comes first in the branch
                        // chain, so its branch runs.
                        isHardMax = true;
                        hardMax = dataEditChecks.get(i).value;
                        softMax = null;
                        hardMin =  null;
                        harddataGreaterID = dataEditChecks.get(i).id;

                    }

                    // With no target date, only the data-check ladder runs. With a target date,
                    // the minimum and maximum date and hour checks run first, then the same
                    // ladder.
                    if(targetDate == null)
                    {
                        // Splits the bound into a "dd MMM yyyy" date and a pattern-formatted time,
                        // and joins them as "<date> <time>" for messages that show both.
                        if(hardMax !=null) {
                            formatedDataCheckDate = getFormatedDateDataCheck(hardMax);
                            formatedDataCheckTime = getFormatedDataCheckTime(hardMax);
                            String DateWithTime = formatedDataCheckDate+" "+formatedDataCheckTime;

                            if(dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN")) {
                                // checked for date only in hardmax
                                if (checkDates(getFormatedDate(userDate),formatedDataCheckDate).equalsIgnoreCase("After") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {

                                    if (!checkDates(getFormatedDate(userDate),formatedDataCheckDate).equalsIgnoreCase("Equal"))
                                    {

                                        return new BodyAnswer(harddataLessID,"HARD", false,R.string.rsb_hard_less_than_data_check, formatedDataCheckDate);

                                    }
                                    // its equal to hardmax's date then check for time
                                    else {

                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("After")) {
                                            return new BodyAnswer(softdataLessID,"SOFT", false, R.string.rsb_soft_less_than_data_check, formatedDataCheckTime);
                                        }
                                    }

                                } // now if its passed then handle it for time only

                                else if (checkDatesWithDataCheck(getFormatedTime(userDate), hardMax).equalsIgnoreCase("After") || checkDatesWithDataCheck(getFormatedTime(userDate), hardMax).equalsIgnoreCase("Equal")) {
                                    return new BodyAnswer(harddataLessID,"HARD", false,R.string.rsb_hard_less_than_data_check, hardMax);
                                }
                            }

                            else if(dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN")) {


                                //checked for date only in hardmax
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("before") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {


                                    //day is same but not time
                                    if (checkDates(getFormatedDate(userDate),formatedDataCheckDate).equalsIgnoreCase("Equal") && type.equalsIgnoreCase("DateTime")) {

                                        // The same day with an earlier or equal time both fail, so
                                        // equality to the bound counts as a violation of
                                        // GREATER_THAN.
                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("before")) {
                                            return new BodyAnswer(harddataGreaterID,"HARD", false, R.string.rsb_hard_greter_than_data_check, DateWithTime);
                                        }
                                        //day is same and time is also equal
                                        else  if(checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")){
                                            return new BodyAnswer(harddataGreaterID,"HARD", false, R.string.rsb_hard_greter_than_data_check, DateWithTime);
                                        }
                                    }

                                    else if(!type.equalsIgnoreCase("DateTime") && getFormatedDataCheckTime(hardMax).equals("00:00"))
                                    {
                                        // A midnight bound on a non-DateTime question is treated
                                        // as date-only, so the message shows just the date.
                                        return new BodyAnswer(harddataGreaterID,"HARD", false, R.string.rsb_hard_greter_than_data_check, formatedDataCheckDate);
                                    }

                                    else {
                                        // Reached for a day before the bound's day, or for the
                                        // same day on a non-DateTime question whose bound time is
                                        // not midnight; the message shows the full date and time.
                                        return new BodyAnswer(harddataGreaterID,"HARD", false, R.string.rsb_hard_greter_than_data_check, DateWithTime);
                                    }


                                }

                                 // now if its passed then handle it for time only

                                   if (checkDatesWithDataCheck(getFormatedTime(userDate),hardMax).equalsIgnoreCase("before")  || checkDatesWithDataCheck(getFormatedTime(userDate), hardMax).equalsIgnoreCase("Equal")){
                                    // Also reached when the answer's day is after the bound's day.
                                    // The user's time is compared with the raw stored value; when
                                    // that value does not parse in the time pattern, the result is
                                    // "" and nothing is returned.
                                    return new BodyAnswer(harddataGreaterID,"HARD", false,R.string.rsb_hard_greter_than_data_check, hardMax);
                                }
                            }







                        }
                        else if(hardMin != null)
                        {
                            // Same split as in the hardMax branch, using the HARD LESS_THAN bound.
                            formatedDataCheckDate = getFormatedDateDataCheck(hardMin);
                            formatedDataCheckTime = getFormatedDataCheckTime(hardMin);
                            String DateWithTime = formatedDataCheckDate+" "+formatedDataCheckTime;
                            if(dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN"))
                            {
                                //check if date is after or equal to hardmin's date
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("After") ||
                                        checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {
                                    //in case hard min's time is not available then disply hard min's date only
                                    if(!checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal") || getFormatedDataCheckTime(hardMin).equals("00:00"))
                                    {
                                        //either display complete date or datetime here
                                        if(getFormatedDataCheckTime(hardMin).equals("00:00"))
                                        {
                                            // With a midnight bound only the date is shown, since
                                            // its time part carries no information. This covers
                                            // every day on or after the bound's day.
                                            return new BodyAnswer(harddataLessID,"HARD", false, R.string.rsb_hard_less_than_data_check,formatedDataCheckDate);
                                        }
                                        else return  new BodyAnswer(harddataLessID,"HARD", false, R.string.rsb_hard_less_than_data_check, DateWithTime);
                                    }
                                   else if(checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal") && !(getFormatedDataCheckTime(hardMin).equals("00:00")))
                                    {
                                        // Same day with a bound time that is not midnight: only
                                        // the time decides. For example, with a bound of 09:00, an
                                        // answer at 09:30 fails showing "09:00", and one at 08:30
                                        // passes this branch.
                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("After")) {
                                            return new BodyAnswer(harddataLessID,"HARD", false, R.string.rsb_hard_less_than_data_check, formatedDataCheckTime);
                                        }
                                        else if(checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")){
                                            // An answer equal to the bound also fails, so
                                            // LESS_THAN is strict here.
                                            return new BodyAnswer(harddataLessID,"HARD", false, R.string.rsb_hard_less_than_data_check, DateWithTime);
                                        }

                                    }

                                } else {
                                    // Reached for a day before the bound's day; the user's time is
                                    // compared with the raw stored string, which yields "" and no
                                    // failure when it cannot be parsed.
                                    if (checkDatesWithDataCheck(getFormatedTime(userDate), hardMin).equalsIgnoreCase("After") ||
                                            checkDatesWithDataCheck(getFormatedTime(userDate), hardMin).equalsIgnoreCase("Equal")) {
                                        return  new BodyAnswer(harddataLessID, "HARD",false, R.string.rsb_hard_less_than_data_check, hardMin);


                                    }
                                    else if(isCheckDatesHardMin && !getFormatedDataCheckTime(hardMin).equals("00:00"))
                                    {
                                        if(checkDatesWithDataCheck(getFormatedTime(userDate),formatedDataCheckTime).equalsIgnoreCase("After") || checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")) {
                                            return new BodyAnswer(harddataLessID, "HARD", false, R.string.rsb_hard_less_than_data_check, formatedDataCheckTime);
                                        }
                                    }

                                }

                            }
                            else if(dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN"))
                            {
                                if(checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("before") )

                                {
                                    isCheckDatesHardMin = true;
                                    return new BodyAnswer(harddataGreaterID,"HARD", false, R.string.rsb_hard_greter_than_data_check, formatedDataCheckDate);
                                }
                                else
                                {
                                    if (checkDatesWithDataCheck(getFormatedTime(userDate), hardMin).equalsIgnoreCase("before")) {
                                        return  new BodyAnswer(harddataGreaterID,"HARD", false, R.string.rsb_hard_greter_than_data_check, hardMin);
                                    }
                                }

                            }


                        }
                        else if(softMax != null)
                        {
                            // Same split as above, using the SOFT GREATER_THAN bound.
                            formatedDataCheckDate = getFormatedDateDataCheck(softMax);
                            formatedDataCheckTime = getFormatedDataCheckTime(softMax);
                            String DateWithTime = formatedDataCheckDate+" "+formatedDataCheckTime;

                            if(dataEditChecks.get(i).check.equalsIgnoreCase("SOFT") && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN")) {


                                if (checkDates(getFormatedDate(userDate),formatedDataCheckDate).equalsIgnoreCase("After") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {

                                    if (!checkDates(getFormatedDate(userDate),formatedDataCheckDate).equalsIgnoreCase("Equal"))
                                    {
                                        return new BodyAnswer(softdataLessID,"SOFT", false,R.string.rsb_soft_less_than_data_check, formatedDataCheckDate);


                                    }
                                    else {
                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("After")||checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")) {
                                            return new BodyAnswer(softdataLessID,"SOFT", false,R.string.rsb_soft_less_than_data_check, formatedDataCheckTime);
                                        }
                                    }

                                } else if (checkDatesWithDataCheck(getFormatedTime(userDate), softMax).equalsIgnoreCase("After") || checkDatesWithDataCheck(getFormatedTime(userDate), softMax).equalsIgnoreCase("Equal")) {
                                    return new BodyAnswer(softdataLessID,"SOFT", false,R.string.rsb_hard_less_than_data_check, softMax);
                                }





                            }


                            else if(dataEditChecks.get(i).check.equalsIgnoreCase("SOFT") && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN")) {

                                // SOFT GREATER_THAN requires an answer strictly later than
                                // softMax, with no check of the question type. A day before the
                                // bound's day, or any day up to and including the bound's day when
                                // its time is midnight, fails with the date alone or with date and
                                // time. On the same day with a non-midnight bound, an earlier time
                                // fails showing the time and an equal time fails showing both.
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("before") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {
                                    if (!checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal") ||
                                            getFormatedDataCheckTime(softMax).equals("00:00")) {
                                        if (getFormatedDataCheckTime(softMax).equals("00:00")) {
                                            return new BodyAnswer(softdataGreaterID, "SOFT", false, R.string.rsb_soft_greter_than_data_check, formatedDataCheckDate);
                                        } else
                                            return new BodyAnswer(softdataGreaterID, "SOFT", false, R.string.rsb_soft_greter_than_data_check, DateWithTime);

                                    } else if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("before")) {
                                        return new BodyAnswer(softdataGreaterID,"SOFT", false,R.string.rsb_soft_greter_than_data_check, formatedDataCheckTime);
                                    }




                                    else if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")) {
                                        return new BodyAnswer(softdataGreaterID,"SOFT", false,R.string.rsb_soft_greter_than_data_check, DateWithTime);
                                    }
                                } else if (checkDatesWithDataCheck(getFormatedTime(userDate), softMax).equalsIgnoreCase("before") || checkDatesWithDataCheck(getFormatedTime(userDate), softMax).equalsIgnoreCase("Equal")) {
                                    // Runs only when the answer's day is after the bound's day,
                                    // against the raw stored value as in the hard branches.
                                    return new BodyAnswer(softdataGreaterID,"SOFT", false,R.string.rsb_soft_greter_than_data_check, softMax);
                                }
                            }

                        }
                        else if(softMin != null)
                        {
                            // Same split as above, using the SOFT LESS_THAN bound.
                            formatedDataCheckDate = getFormatedDateDataCheck(softMin);
                            formatedDataCheckTime = getFormatedDataCheckTime(softMin);
                            String DateWithTime = formatedDataCheckDate+" "+formatedDataCheckTime;

                            // SOFT LESS_THAN requires an answer strictly earlier than softMin. A
                            // later day fails outright, and so does the same day on any
                            // non-"DateTime" question. Only DateTime questions on the same day
                            // compare times, so an answer at 10:00 against a bound of 09:00 fails
                            // showing the full date and time.
                            if(dataEditChecks.get(i).check.equalsIgnoreCase("soft") && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN")) {



                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("After") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {

                                    if (!checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal") || !type.equalsIgnoreCase("DateTime")) {
                                        // A non-DateTime question whose bound falls at midnight
                                        // shows only the date; every other case in this block
                                        // shows date and time.
                                        if(!type.equalsIgnoreCase("DateTime") && (getFormatedDataCheckTime(softMin).equals("00:00") ))
                                        { return new BodyAnswer(softdataLessID,"SOFT", false,R.string.rsb_soft_less_than_data_check, formatedDataCheckDate); }

                                        else
                                            return new BodyAnswer(softdataLessID,"SOFT", false,R.string.rsb_soft_less_than_data_check, DateWithTime);
                                    }

                                    else {

                                        // Both a later and an equal time fail, and both messages
                                        // show the full date and time.
                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("After")) {
                                            return new BodyAnswer(softdataLessID,"SOFT", false,R.string.rsb_soft_less_than_data_check, DateWithTime);
                                        }
                                        else if(checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal"))
                                        {
                                            return new BodyAnswer(softdataLessID,"SOFT", false,R.string.rsb_soft_less_than_data_check, DateWithTime);
                                        }
                                    }
                                } else if (checkDatesWithDataCheck(getFormatedTime(userDate), softMin).equalsIgnoreCase("After") || checkDatesWithDataCheck(getFormatedTime(userDate), softMin).equalsIgnoreCase("Equal")) {
                                    // Reached for a day before the bound's day, comparing against
                                    // the raw stored value.
                                    return new BodyAnswer(softdataLessID,"SOFT", false,R.string.rsb_soft_less_than_data_check, softMin);
                                }

                            }
                            else if(dataEditChecks.get(i).check.equalsIgnoreCase("soft") && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN"))
                            {
                                if(checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("before"))
                                {
                                    return new BodyAnswer(softdataGreaterID,"SOFT", false,R.string.rsb_soft_greter_than_data_check, formatedDataCheckDate);
                                }
                                else if(checkDatesWithDataCheck(getFormatedTime(userDate), softMin).equalsIgnoreCase("before"))
                                {
                                    return new BodyAnswer(softdataGreaterID,"SOFT", false,R.string.rsb_soft_greter_than_data_check, softMin);
                                }
                            }
                        }

                    }
                    else if(targetDate != null)
                    {
                        // Only answers at or before the minimum instant are examined. An earlier
                        // day fails with the whole date range. The same day falls back to an hour
                        // window below the current hour: with the current hour at 10, hoursBefore
                        // 3 and an answer in hour 6, 10 - 3 = 7 > 6, so it fails showing "7" and
                        // "10".
                        if (minimumDate != null && userDate.getTime() <= minimumDate.getTime()) {
                            if (checkDates(getFormatedDate(userDate), getFormatedDate(minimumDate)).equalsIgnoreCase("before")) {
                                // The range message shows both bounds, and a null maximumDate
                                // shows as "" through getFormatedDate.
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_date_range, getFormatedDate(minimumDate), getFormatedDate(maximumDate));
                            }
                            else if (checkDates(getFormatedDate(userDate), getFormatedDate(minimumDate)).equalsIgnoreCase("equal")) {
                                // Only hours are compared here, so any minute within the boundary
                                // hour passes.
                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(userDate.getTime());

                                int selectedTime = c.get(Calendar.HOUR_OF_DAY);
                                int targetTime = calendar.get(Calendar.HOUR_OF_DAY);

                                if (targetTime - hoursBefore > selectedTime) {
                                    return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, String.valueOf(targetTime - hoursBefore), String.valueOf(targetTime));
                                }



                            }
                        }

                        // Mirror of the minimum check for answers at or after the maximum instant.
                        // With the current hour at 10, hoursAfter 2 and an answer in hour 13, 10 +
                        // 2 = 12 < 13, so it fails showing "10" and "12".
                        if (maximumDate != null && userDate.getTime() >= maximumDate.getTime()) {

                            // "AFTER" matches checkDates' "After" because the comparison ignores
                            // case.
                            if (checkDates(getFormatedDate(userDate), getFormatedDate(maximumDate)).equalsIgnoreCase("AFTER")) {
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_date_range, getFormatedDate(minimumDate), getFormatedDate(maximumDate));
                            } else if (checkDates(getFormatedDate(userDate), getFormatedDate(maximumDate)).equalsIgnoreCase("equal")) {

                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(userDate.getTime());

                                int selectedTime = c.get(Calendar.HOUR_OF_DAY);
                                int targetTime = calendar.get(Calendar.HOUR_OF_DAY);

                                if (targetTime + hoursAfter < selectedTime) {
                                    return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, String.valueOf(targetTime), String.valueOf(targetTime + this.hoursAfter));
                                }


                            }

                        }

                        // From here the ladder repeats the no-target-date checks for each bound,
                        // reached only when the date and hour checks above raised nothing.
                        if (hardMax != null) {
                            formatedDataCheckDate = getFormatedDateDataCheck(hardMax);
                            formatedDataCheckTime = getFormatedDataCheckTime(hardMax);
                            String DateWithTime = formatedDataCheckDate + " " + formatedDataCheckTime;

                            if (dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN")) {
                                // checked for date only in hardmax
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("After") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {

                                    if (!checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {

                                        return new BodyAnswer(harddataLessID, "HARD", false, R.string.rsb_hard_less_than_data_check, formatedDataCheckDate);

                                    }
                                    // its equal to hardmax's date then check for time
                                    else {

                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("After")) {
                                            return new BodyAnswer(softdataLessID, "SOFT", false, R.string.rsb_soft_less_than_data_check, formatedDataCheckTime);
                                        }
                                    }

                                } // now if its passed then handle it for time only

                                else if (checkDatesWithDataCheck(getFormatedTime(userDate), hardMax).equalsIgnoreCase("After") || checkDatesWithDataCheck(getFormatedTime(userDate), hardMax).equalsIgnoreCase("Equal")) {
                                    return new BodyAnswer(harddataLessID, "HARD", false, R.string.rsb_hard_less_than_data_check, hardMax);
                                }
                            } else if (dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN")) {


                                //checked for date only in hardmax
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("before") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {


                                    // HARD GREATER_THAN with a target date: unlike the no-target
                                    // version, question type is not checked. A day before the
                                    // bound's day, or a midnight bound on or after that day, fails
                                    // with date and time (or the date alone for midnight). The
                                    // same day with a non-midnight bound compares times.
                                    if (!checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal") ||
                                            getFormatedDataCheckTime(hardMax).equals("00:00")) {
                                        if (!getFormatedDataCheckTime(hardMax).equals("00:00"))
                                            return new BodyAnswer(harddataGreaterID, "HARD", false, R.string.rsb_hard_greter_than_data_check, DateWithTime);

                                        else
                                            return new BodyAnswer(harddataGreaterID, "HARD", false, R.string.rsb_hard_greter_than_data_check, formatedDataCheckDate);

                                    } else {
                                        // An earlier time fails showing only the bound's time; an
                                        // equal time fails showing date and time.
                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("before")) {
                                            return new BodyAnswer(harddataGreaterID, "HARD", false, R.string.rsb_hard_greter_than_data_check, formatedDataCheckTime);
                                        } else if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")) {
                                            return new BodyAnswer(harddataGreaterID, "HARD", false, R.string.rsb_hard_greter_than_data_check, DateWithTime);
                                        }
                                    }


                                }

                                // now if its passed then handle it for time only

                                if (checkDatesWithDataCheck(getFormatedTime(userDate), hardMax).equalsIgnoreCase("before") || checkDatesWithDataCheck(getFormatedTime(userDate), hardMax).equalsIgnoreCase("Equal")) {
                                    // Also reached for a later day, compared against the raw
                                    // stored value.
                                    return new BodyAnswer(harddataGreaterID, "HARD", false, R.string.rsb_hard_greter_than_data_check, hardMax);
                                }
                            }


                        } else if (hardMin != null) {
                            // Same split, using the HARD LESS_THAN bound.
                            formatedDataCheckDate = getFormatedDateDataCheck(hardMin);
                            formatedDataCheckTime = getFormatedDataCheckTime(hardMin);
                            String DateWithTime = formatedDataCheckDate + " " + formatedDataCheckTime;
                            if (dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN")) {
                                //check if date is after or equal to hardmin's date
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("After") ||
                                        checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {
                                    //in case hard min's time is not available then disply hard min's date only
                                    if (!checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal") || getFormatedDataCheckTime(hardMin).equals("00:00")) {
                                        //either display complete date or datetime here
                                        if (getFormatedDataCheckTime(hardMin).equals("00:00")) {
                                            // Same rule as the no-target hardMin branch: a day on
                                            // or after the bound's day fails, showing only the
                                            // date when the bound's time is midnight.
                                            return new BodyAnswer(harddataLessID, "HARD", false, R.string.rsb_hard_less_than_data_check, formatedDataCheckDate);
                                        } else
                                            return new BodyAnswer(harddataLessID, "HARD", false, R.string.rsb_hard_less_than_data_check, DateWithTime);
                                    }
                                    else if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal") && !(getFormatedDataCheckTime(hardMin).equals("00:00"))) {
                                        // Same day with a non-midnight bound: a later time shows
                                        // only the time, and an equal time shows both.
                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("After")) {
                                            return new BodyAnswer(harddataLessID, "HARD", false, R.string.rsb_hard_less_than_data_check, formatedDataCheckTime);
                                        } else if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")) {
                                            return new BodyAnswer(harddataLessID, "HARD", false, R.string.rsb_hard_less_than_data_check, DateWithTime);
                                        }

                                    }

                                } else {
                                    // Reached for an earlier day; compared against the raw stored
                                    // value.
                                    if (checkDatesWithDataCheck(getFormatedTime(userDate), hardMin).equalsIgnoreCase("After") ||
                                            checkDatesWithDataCheck(getFormatedTime(userDate), hardMin).equalsIgnoreCase("Equal")) {
                                        return new BodyAnswer(harddataLessID, "HARD", false, R.string.rsb_hard_less_than_data_check, hardMin);


                                    }
                                    else if (isCheckDatesHardMin && !getFormatedDataCheckTime(hardMin).equals("00:00")) {
                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("After") ||
                                                checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")) {
                                            return new BodyAnswer(harddataLessID, "HARD", false, R.string.rsb_hard_less_than_data_check, formatedDataCheckTime);
                                        }
                                    }

                                }

                            } else if (dataEditChecks.get(i).check.equalsIgnoreCase("HARD") && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN")) {
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("before")) {
                                    isCheckDatesHardMin = true;
                                    return new BodyAnswer(harddataGreaterID, "HARD", false, R.string.rsb_hard_greter_than_data_check, formatedDataCheckDate);
                                } else {
                                    if (checkDatesWithDataCheck(getFormatedTime(userDate), hardMin).equalsIgnoreCase("before")) {
                                        return new BodyAnswer(harddataGreaterID, "HARD", false, R.string.rsb_hard_greter_than_data_check, hardMin);
                                    }
                                }

                            }


                        } else if (softMax != null) {
                            // Same split, using the SOFT GREATER_THAN bound.
                            formatedDataCheckDate = getFormatedDateDataCheck(softMax);
                            formatedDataCheckTime = getFormatedDataCheckTime(softMax);
                            String DateWithTime = formatedDataCheckDate + " " + formatedDataCheckTime;

                            if (dataEditChecks.get(i).check.equalsIgnoreCase("SOFT") && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN")) {


                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("After") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {

                                    if (!checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {
                                        return new BodyAnswer(softdataLessID, "SOFT", false, R.string.rsb_soft_less_than_data_check, formatedDataCheckDate);


                                    } else {
                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("After") || checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")) {
                                            return new BodyAnswer(softdataLessID, "SOFT", false, R.string.rsb_soft_less_than_data_check, formatedDataCheckTime);
                                        }
                                    }

                                } else if (checkDatesWithDataCheck(getFormatedTime(userDate), softMax).equalsIgnoreCase("After") || checkDatesWithDataCheck(getFormatedTime(userDate), softMax).equalsIgnoreCase("Equal")) {
                                    return new BodyAnswer(softdataLessID, "SOFT", false, R.string.rsb_hard_less_than_data_check, softMax);
                                }


                            } else if (dataEditChecks.get(i).check.equalsIgnoreCase("SOFT") && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN")) {

                                // Same rule as the no-target softMax branch: the answer must be
                                // strictly later than the bound, shown as date only when its time
                                // is midnight.
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("before") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {
                                    if (!checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal") ||
                                            getFormatedDataCheckTime(softMax).equals("00:00")) {
                                        if (getFormatedDataCheckTime(softMax).equals("00:00")) {
                                            return new BodyAnswer(softdataGreaterID, "SOFT", false, R.string.rsb_soft_greter_than_data_check, formatedDataCheckDate);
                                        } else
                                            return new BodyAnswer(softdataGreaterID, "SOFT", false, R.string.rsb_soft_greter_than_data_check, DateWithTime);

                                    } else if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("before")) {
                                        return new BodyAnswer(softdataGreaterID, "SOFT", false, R.string.rsb_soft_greter_than_data_check, formatedDataCheckTime);
                                    } else if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")) {
                                        return new BodyAnswer(softdataGreaterID, "SOFT", false, R.string.rsb_soft_greter_than_data_check, DateWithTime);
                                    }
                                } else if (checkDatesWithDataCheck(getFormatedTime(userDate), softMax).equalsIgnoreCase("before") || checkDatesWithDataCheck(getFormatedTime(userDate), softMax).equalsIgnoreCase("Equal")) {
                                    // Reached for a later day; compared against the raw stored
                                    // value.
                                    return new BodyAnswer(softdataGreaterID, "SOFT", false, R.string.rsb_soft_greter_than_data_check, softMax);
                                }
                            }

                        } else if (softMin != null) {
                            // Same split, using the SOFT LESS_THAN bound.
                            formatedDataCheckDate = getFormatedDateDataCheck(softMin);
                            formatedDataCheckTime = getFormatedDataCheckTime(softMin);
                            String DateWithTime = formatedDataCheckDate + " " + formatedDataCheckTime;

                            if (dataEditChecks.get(i).check.equalsIgnoreCase("soft") && dataEditChecks.get(i).type.equalsIgnoreCase("LESS_THAN")) {


                                // Unlike the no-target softMin branch, question type plays no part
                                // here. A later day, or a midnight bound on the same day, fails at
                                // once; otherwise the same-day times decide.
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("After") || checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal")) {

                                    if (!checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("Equal") || getFormatedDataCheckTime(softMin).equals("00:00")) {
                                        if (!getFormatedDataCheckTime(softMin).equals("00:00")) {
                                            // A non-midnight bound is shown with date and time; a
                                            // midnight bound shows the date alone.
                                            return new BodyAnswer(softdataLessID, "SOFT", false, R.string.rsb_soft_less_than_data_check, DateWithTime);
                                        } else
                                            return new BodyAnswer(softdataLessID, "SOFT", false, R.string.rsb_soft_less_than_data_check, formatedDataCheckDate);
                                    } else {

                                        // A later time shows only the bound's time; an equal time
                                        // shows date and time.
                                        if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("After")) {
                                            return new BodyAnswer(softdataLessID, "SOFT", false, R.string.rsb_soft_less_than_data_check, formatedDataCheckTime);
                                        } else if (checkDatesWithDataCheck(getFormatedTime(userDate), formatedDataCheckTime).equalsIgnoreCase("Equal")) {
                                            return new BodyAnswer(softdataLessID, "SOFT", false, R.string.rsb_soft_less_than_data_check, DateWithTime);
                                        }
                                    }
                                } else if (checkDatesWithDataCheck(getFormatedTime(userDate), softMin).equalsIgnoreCase("After") || checkDatesWithDataCheck(getFormatedTime(userDate), softMin).equalsIgnoreCase("Equal")) {
                                    // Reached for an earlier day; compared against the raw stored
                                    // value.
                                    return new BodyAnswer(softdataLessID, "SOFT", false, R.string.rsb_soft_less_than_data_check, softMin);
                                }

                            } else if (dataEditChecks.get(i).check.equalsIgnoreCase("soft") && dataEditChecks.get(i).type.equalsIgnoreCase("GREATER_THAN")) {
                                if (checkDates(getFormatedDate(userDate), formatedDataCheckDate).equalsIgnoreCase("before")) {
                                    return new BodyAnswer(softdataGreaterID, "SOFT", false, R.string.rsb_soft_greter_than_data_check, formatedDataCheckDate);
                                } else if (checkDatesWithDataCheck(getFormatedTime(userDate), softMin).equalsIgnoreCase("before")) {
                                    return new BodyAnswer(softdataGreaterID, "SOFT", false, R.string.rsb_soft_greter_than_data_check, softMin);
                                }
                            }
                        }


                    }
                }



            }
        }

        else
        {




            // Without a target date, the date bounds are compared by day only. An answer on the
            // minimum or maximum day passes whatever its time, and only the start/end window
            // restricts time.
            if(targetDate == null)
            {

                // The millisecond test filters first, then the day comparison decides. For
                // example, an answer earlier in the minimum's own day reaches checkDates, gets
                // "Equal" and passes.
                if(minimumDate != null && userDate.getTime() <= minimumDate.getTime()) {
                    if (checkDates(getFormatedDate(userDate),getFormatedDate(minimumDate)).equalsIgnoreCase("before"))
                    {
                        // Both bounds are shown even when only the minimum was crossed; a null
                        // maximum shows as "".
                        return new BodyAnswer(false, R.string.rsb_invalid_answer_date_range, getFormatedDate(minimumDate), getFormatedDate(maximumDate));
                    }

                }

                if(maximumDate != null && userDate.getTime() >= maximumDate.getTime()) {

                    if(checkDates(getFormatedDate(userDate),getFormatedDate(maximumDate)).equalsIgnoreCase("AFTER"))
                    {
                        return new BodyAnswer(false, R.string.rsb_invalid_answer_date_range, getFormatedDate(minimumDate), getFormatedDate(maximumDate));
                    }
                }
                // An inclusive time-of-day window: answers at exactly the start or end time pass.
                // For example, with 09:00 to 17:00, an answer at 17:30 fails showing "09:00" and
                // "17:00".
                if(startTime != null && endTime != null)
                {
                    String timeValidation = checkDatesWith(userDate,startTime);
                    if(timeValidation.equalsIgnoreCase("before"))
                    {
                        // The format is chosen without a locale argument, so the AM/PM text
                        // follows the device default.
                        SimpleDateFormat outputFormat ;
                        if(timeFormat.equalsIgnoreCase("12")) {
                            outputFormat = new SimpleDateFormat("hh:mm a");
                        }
                        else {
                            outputFormat = new SimpleDateFormat("HH:mm");
                        }
                        String dateNow =  outputFormat.format(startTime);
                        String minimumDatefinal = outputFormat.format(endTime);
                        // time validation strings
                        return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range,  dateNow,minimumDatefinal);
                    }
                    else if(checkDatesWith(userDate,endTime).equalsIgnoreCase("after"))
                    {
                        // Only reached when the start comparison was not "before"; the message
                        // shows the same two window ends.
                        SimpleDateFormat outputFormat ;
                        if(timeFormat.equalsIgnoreCase("12")) {
                            outputFormat = new SimpleDateFormat("hh:mm a");
                        }
                        else {
                            outputFormat = new SimpleDateFormat("HH:mm");
                        }
                        String dateNow =  outputFormat.format(startTime);
                        String minimumDatefinal = outputFormat.format(endTime);

                        return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range,  dateNow, minimumDatefinal);
                    }
                }

            }

            else
            {

                //check for minimum date time
                if (minimumDate != null && userDate.getTime() <= minimumDate.getTime()) {
                    // Unlike the no-target branch, a day before the minimum gets the single-bound
                    // minimum message.
                    if (checkDates(getFormatedDate(userDate), getFormatedDate(minimumDate)).equalsIgnoreCase("before")) {
                        return new BodyAnswer(false, R.string.rsb_invalid_answer_date_minimum, getFormatedDate(minimumDate));
                    } else if (checkDates(getFormatedDate(userDate), getFormatedDate(minimumDate)).equalsIgnoreCase("equal")) {

                        // Date-only style skips the hour checks on the minimum day.
                        if (style != DateAnswerStyle.Date) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(userDate.getTime());

                            int selectedTime = c.get(Calendar.HOUR_OF_DAY);
                            // targetTime is the current hour from calendar, not the hour of
                            // targetDate.
                            int targetTime = calendar.get(Calendar.HOUR_OF_DAY);

                            // These hour checks need a parsed startTime. When the answer's hour
                            // equals the window's first hour, minutes decide: with the current
                            // time 10:40, hoursBefore 2 and an answer at 08:15, 15 < 40 fails
                            // showing "8:40" and "10:40". Minutes are concatenated without
                            // padding, so 5 minutes appears as ":5".
                            if (targetTime - hoursBefore == selectedTime && startTime!=null) {
                                    if (c.get(Calendar.MINUTE) < calendar.get(Calendar.MINUTE)) {
                                        return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, targetTime - hoursBefore + ":" + calendar.get(Calendar.MINUTE), targetTime + ":" + calendar.get(Calendar.MINUTE));
                                    }

                            } else if (targetTime - hoursBefore > selectedTime && startTime != null) {

                                // An hour wholly below the window fails and shows hours only.
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, String.valueOf(targetTime - this.hoursBefore), String.valueOf(targetTime));
                            }
                        }


                    }
                }

                //check for maximum date time
                if (maximumDate != null && userDate.getTime() >= maximumDate.getTime()) {

                    if (checkDates(getFormatedDate(userDate), getFormatedDate(maximumDate)).equalsIgnoreCase("AFTER")) {
                        // A day after the maximum gets the single-bound maximum message.
                        return new BodyAnswer(false, R.string.rsb_invalid_answer_date_maximum, getFormatedDate(maximumDate));
                    } else if (checkDates(getFormatedDate(userDate), getFormatedDate(maximumDate)).equalsIgnoreCase("equal")) {

                        // Date-only style skips these hour checks, and they also need a parsed
                        // endTime.
                        if (style != DateAnswerStyle.Date) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(userDate.getTime());


                            int selectedTime = c.get(Calendar.HOUR_OF_DAY);
                            int targetTime = calendar.get(Calendar.HOUR_OF_DAY);

                            // With the current time 10:40 and hoursAfter 2, hour 13 fails at once,
                            // and hour 12 fails only when its minute is past 40.
                            if (targetTime + hoursAfter < selectedTime && endTime != null) {
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, String.valueOf(targetTime), String.valueOf(targetTime + this.hoursAfter));

                            } else if (targetTime + hoursAfter == selectedTime && endTime != null) {
                                if (c.get(Calendar.MINUTE) > calendar.get(Calendar.MINUTE))
                                    return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, targetTime + ":" + calendar.get(Calendar.MINUTE), targetTime + this.hoursAfter + ":" + calendar.get(Calendar.MINUTE));


                            }
                        }
                    }

                }





                //check the hours range on or before the maximum date
                if(maximumDate != null)
                {
                    // On the maximum's own day, when either offset is non-zero, the answer must
                    // fall inside the current hour window. The upper end is tested first, then the
                    // lower end.
                    if (checkDates(getFormatedDate(userDate), getFormatedDate(maximumDate)).equalsIgnoreCase("equal") && (hoursAfter !=0 || hoursBefore !=0)) {

                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(userDate.getTime());

                        int selectedTime = c.get(Calendar.HOUR_OF_DAY);
                        int targetTime = calendar.get(Calendar.HOUR_OF_DAY);
                        if (targetTime + hoursAfter < selectedTime) {

                            // The message's start is the current time when hoursBefore is zero,
                            // otherwise the current hour minus hoursBefore with the current
                            // minute, or "00:00" when that goes negative. For example, with 10:30
                            // as the current time, hoursBefore 12 and hoursAfter 2, an answer at
                            // 14:00 fails showing "00:00" and "12:30"; with hoursBefore 3 the
                            // start shows "07:30".
                            String timeFinal = null;

                            if (this.hoursBefore > 0) {

                                timeFinal = String.valueOf(targetTime - this.hoursBefore);
                                // Parsing back the text just made from an int only tests its sign;
                                // a negative start is shown as "00:00".
                                if (Integer.parseInt(timeFinal) < 0) {
                                    timeFinal = "00:00";
                                } else
                                    timeFinal = leadingZeroToTimeHrsMints(targetTime - this.hoursBefore, calendar.get(Calendar.MINUTE));


                            }
                            if (timeFinal == null)
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, leadingZeroToTimeHrsMints(targetTime, calendar.get(Calendar.MINUTE)), leadingZeroToTimeHrsMints(targetTime + this.hoursAfter, calendar.get(Calendar.MINUTE)));

                            else
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, timeFinal, leadingZeroToTimeHrsMints(targetTime + this.hoursAfter, calendar.get(Calendar.MINUTE)));
                        } else if (targetTime + hoursAfter == selectedTime) {
                            // Same hour as the window's end: only a later minute fails, and
                            // minutes are unpadded here.
                            if (c.get(Calendar.MINUTE) > calendar.get(Calendar.MINUTE))
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, targetTime + ":" + calendar.get(Calendar.MINUTE), targetTime + this.hoursAfter + ":" + calendar.get(Calendar.MINUTE));


                        }


                        // Lower end of the window, reached only when the upper-end tests returned
                        // nothing; hours only in the message.
                        if (targetTime - hoursBefore > selectedTime) {

                            return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, String.valueOf(targetTime - this.hoursBefore), String.valueOf(targetTime));

                        } else if (targetTime - hoursBefore == selectedTime) {

                            // Same hour as the window's start: a minute below the current minute
                            // fails. The message end is the current hour plus hoursAfter.
                            String rangeStartHoursMinutes = (targetTime - this.hoursBefore) + ":" + calendar.get(Calendar.MINUTE);
                            String rangeEndHoursMinutes = (targetTime + this.hoursAfter) + ":" + calendar.get(Calendar.MINUTE);

                            if (c.get(Calendar.MINUTE) < calendar.get(Calendar.MINUTE)) {
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, rangeStartHoursMinutes, rangeEndHoursMinutes);
                            }


                        }
                    }

                    else if(checkDates(getFormatedDate(userDate), getFormatedDate(maximumDate)).equalsIgnoreCase("before") && (hoursAfter !=0 || hoursBefore !=0))
                    {
                        // Any day before the maximum is held to the same window against the
                        // current hour. This applies even when that day is also the minimum's day,
                        // so the minimum-day block below may find nothing left to reject.
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(userDate.getTime());

                        int selectedTime = c.get(Calendar.HOUR_OF_DAY);
                        int targetTime = calendar.get(Calendar.HOUR_OF_DAY);
                        if (targetTime + hoursAfter < selectedTime) {

                            String timeFinal = null;

                            if (this.hoursBefore > 0) {

                                timeFinal = String.valueOf(targetTime - this.hoursBefore);


                                if (Integer.parseInt(timeFinal) < 0) {
                                    timeFinal = "00:00";
                                } else
                                    timeFinal = leadingZeroToTimeHrsMints(targetTime - this.hoursBefore, calendar.get(Calendar.MINUTE));


                            }
                            if (timeFinal == null)
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, leadingZeroToTimeHrsMints(targetTime, calendar.get(Calendar.MINUTE)), leadingZeroToTimeHrsMints(targetTime + this.hoursAfter, calendar.get(Calendar.MINUTE)));

                            else
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, timeFinal, leadingZeroToTimeHrsMints(targetTime + this.hoursAfter, calendar.get(Calendar.MINUTE)));
                        } else if (targetTime + hoursAfter == selectedTime)
                        {
                            // Only a later minute in the window's last hour fails.
                            if (c.get(Calendar.MINUTE) > calendar.get(Calendar.MINUTE)) {
                                return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, targetTime + ":" + calendar.get(Calendar.MINUTE), targetTime + this.hoursAfter + ":" + calendar.get(Calendar.MINUTE));
                            }
                        }

                        // Unlike the maximum-day block, an answer in the window's first hour is
                        // not tested by minute here.
                        if (targetTime - hoursBefore > selectedTime)
                        {

                            return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, String.valueOf(targetTime - this.hoursBefore), String.valueOf(targetTime));

                        }

                    }


                }






                //check the hours range on the minimum date
                if(minimumDate != null && checkDates(getFormatedDate(userDate), getFormatedDate(minimumDate)).equalsIgnoreCase("equal") &&(hoursAfter !=0 || hoursBefore !=0))
                {

                    // On the minimum's own day the lower end is tested first, then the upper end,
                    // again against the current hour.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(userDate.getTime());
                    int selectedTime = c.get(Calendar.HOUR_OF_DAY);
                    int targetTime = calendar.get(Calendar.HOUR_OF_DAY);
                    if(targetTime - hoursBefore > selectedTime)
                    {

                        return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, String.valueOf(targetTime-this.hoursBefore), String.valueOf(targetTime));

                    }
                    else if(targetTime - hoursBefore == selectedTime )
                    {

                        // The end of this message is the current time, not the current time plus
                        // hoursAfter as in the maximum-day block.
                        String rangeStartHoursMinutes = (targetTime-this.hoursBefore)+":"+calendar.get(Calendar.MINUTE);
                        String rangeEndHoursMinutes = targetTime+":"+calendar.get(Calendar.MINUTE);

                        if(c.get(Calendar.MINUTE) < calendar.get(Calendar.MINUTE))
                        {
                            return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, rangeStartHoursMinutes, rangeEndHoursMinutes);
                        }


                    }

                    //now check for hoursAfter if the compared hours are less then return time range error
                    if(targetTime + hoursAfter < selectedTime)
                    {

                        // Builds the message start the same way as above: zero-padded current hour
                        // minus hoursBefore, or "00:00" when negative.
                        String timeFinal = null;

                        if(this.hoursBefore > 0)
                        {

                            timeFinal = String.valueOf(targetTime-this.hoursBefore);
                            if(Integer.parseInt(timeFinal) < 0)
                            {
                                timeFinal = "00:00";
                            }
                            else
                                timeFinal = leadingZeroToTimeHrsMints((targetTime-this.hoursBefore),calendar.get(Calendar.MINUTE));
                        }
                        if(timeFinal == null)
                            return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, leadingZeroToTimeHrsMints(targetTime,calendar.get(Calendar.MINUTE)), leadingZeroToTimeHrsMints((targetTime+this.hoursAfter),calendar.get(Calendar.MINUTE)));

                        else
                            return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, timeFinal, leadingZeroToTimeHrsMints((targetTime+this.hoursAfter),calendar.get(Calendar.MINUTE)));

                    }




                }

                // The time-of-day window runs last on this branch, after every date and hour check
                // has passed.
                if(startTime != null && endTime != null)
                {
                    String timeValidation = checkDatesWith(userDate,startTime);
                    if(timeValidation.equalsIgnoreCase("before"))
                    {
                        SimpleDateFormat outputFormat ;
                        if(timeFormat.equalsIgnoreCase("12")) {
                            outputFormat = new SimpleDateFormat("hh:mm a");
                        }
                        else {
                            outputFormat = new SimpleDateFormat("HH:mm");
                        }
                        String dateNow =  outputFormat.format(startTime);
                        String minimumDatefinal = outputFormat.format(endTime);
                        // time validation strings
                        return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range,  dateNow,minimumDatefinal);
                    }
                    else if(checkDatesWith(userDate,endTime).equalsIgnoreCase("after"))
                    {
                        SimpleDateFormat outputFormat ;
                        if(timeFormat.equalsIgnoreCase("12")) {
                            outputFormat = new SimpleDateFormat("hh:mm a");
                        }
                        else {
                            outputFormat = new SimpleDateFormat("HH:mm");
                        }
                        String dateNow =  outputFormat.format(startTime);
                        String minimumDatefinal = outputFormat.format(endTime);

                        return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range,  dateNow, minimumDatefinal);
                    }
                }
            }

        }






        // Shared by both paths. With no date bounds at all, only the start/end time window
        // applies.
        if(minimumDate == null && maximumDate == null)
        {
            if(startTime != null && endTime != null)
            {
                String timeValidation = checkDatesWith(userDate,startTime);
                if(timeValidation.equalsIgnoreCase("before"))
                {
                    SimpleDateFormat outputFormat ;
                    if(timeFormat.equalsIgnoreCase("12")) {
                        outputFormat = new SimpleDateFormat("hh:mm a");
                    }
                    else {
                        outputFormat = new SimpleDateFormat("HH:mm");
                    }
                    String dateNow =  outputFormat.format(startTime);
                    String minimumDatefinal = outputFormat.format(endTime);
                    // time validation strings
                    return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range,  dateNow, minimumDatefinal);
                }
                else if(checkDatesWith(userDate,endTime).equalsIgnoreCase("after"))
                {
                    SimpleDateFormat outputFormat ;
                    if(timeFormat.equalsIgnoreCase("12")) {
                        outputFormat = new SimpleDateFormat("hh:mm a");
                    }
                    else {
                        outputFormat = new SimpleDateFormat("HH:mm");
                    }
                    String dateNow =  outputFormat.format(startTime);
                    String minimumDatefinal = outputFormat.format(endTime);

                    return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range,  dateNow, minimumDatefinal);
                }
            }
        }



        // The final window relative to now applies only when the time range is on ("1") and shown,
        // and the date range is not both "1" and shown. Putting the literal first keeps null range
        // strings from throwing.
        if((!"1".equalsIgnoreCase(dateRange) || !showDateRange) && "1".equalsIgnoreCase(timeRange) && showTimeRange)
        {

            // A null result means the answer is inside the window.
            BodyAnswer answer = checkHoursBeforeAfter(userDate,hoursBefore,hoursAfter);

            if(answer !=null) {
                return answer;
            }
        }



        // Reached only when no check above returned a failure.
        return BodyAnswer.VALID;
    }


    /**
     * Zeroes seconds and milliseconds so the window comparison works at whole-minute resolution;
     * the date and the hour and minute stay as they are.
     */
    private void changeToTime(Calendar calendar)
    {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }


    /**
     * Builds the window from the current moment minus hoursBefore to the current moment plus
     * hoursAfter, as full date-times truncated to the minute. The answer must lie inside, ends
     * included. For example, at 10:20:45 with offsets 2 and 1, the window is 08:20 to 11:20; an
     * answer at 11:20:30 truncates to 11:20 and passes, and 11:21 fails showing "08:20" and
     * "11:20".
     */
    private BodyAnswer checkHoursBeforeAfter(Date userSelected,int hoursBefore,int hoursAfter)
    {
        Calendar userCal = Calendar.getInstance();
        userCal.setTime(userSelected);

        changeToTime(userCal);
        Date userTime = userCal.getTime();

        Calendar fCal = Calendar.getInstance(); //start of the allowed range
        // Adding a negative hour count moves back across midnight as needed, so the window can
        // span two days.
        fCal.add(Calendar.HOUR, -hoursBefore);
        changeToTime(fCal);
        Calendar tCal = Calendar.getInstance();//end of the allowed range
        tCal.add(Calendar.HOUR, hoursAfter);
        changeToTime(tCal);


        // The equality tests make both ends inclusive, which before() and after() alone would not.
        boolean beforeOrAfter = (userTime.getTime() == tCal.getTime().getTime() || userTime.before(tCal.getTime()))
                && (userTime.getTime() == fCal.getTime().getTime() || userTime.after(fCal.getTime()));


        // check if the picker time is in the range
        if (beforeOrAfter) {

            return null;
        } else {


            // "aa" prints the AM/PM marker like "a", in the default locale; only the times of the
            // window ends are shown, not their dates.
            String sFormat = (timeFormat.equalsIgnoreCase("12")) ? "hh:mm aa" : "HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(sFormat, Locale.getDefault());
            // get the string representation of the tCal
            String fTime = sdf.format(fCal.getTime());
            String tTime = sdf.format(tCal.getTime());
            // time validation strings

            return new BodyAnswer(false, R.string.rsb_invalid_answer_time_range, fTime, tTime);

        }



    }

    /**
     * Zero-pads hours and minutes to two digits, so (7, 5) gives "07:05". Values are not wrapped
     * to a 24-hour clock, so a current hour of 22 plus 3 hours gives "25" before the colon.
     */
    private String leadingZeroToTimeHrsMints(int houts, int minutes)
    {

        return String.format("%02d:%02d", houts, minutes);


    }
    }
