/*
 * Static date and time helpers: trimming a date to local midnight, moving and counting days,
 * converting 12-hour picker input into 24-hour text or a Date, showing UTC times in the device
 * zone, and checking time text. getUATTimeTravelDateAndTimeCombination reads an
 * "hour,minute,AM/PM" preference and hands it to getTimeIn24Format, which places that time on the
 * date stored under uatTimeTravelDate.
 */
package com.thread.TURBO.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.talberia.backbone.utils.FormatHelper;

import app.session.PrefKeys;
import app.session.PreferenceCache;

public class DateUtils {

    public static Date getTodayDate() {
        return getDateWithoutTime(new Date());
    }

    /**
     * Uses a Calendar in the default time zone, so the result is midnight local time.
     */
    public static Date getDateWithoutTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static boolean isTodayDate(Date date) {
        return isTodayDate(date.getTime());
    }

    public static boolean isTodayDate(long date) {
        return android.text.format.DateUtils.isToday(date);
    }

    /**
     * Returns milliseconds since midnight. 12 AM maps to hour 0 and 12 PM stays 12, e.g. 2:30 PM
     * gives (14*60+30)*60000 = 52,200,000. Any text other than "PM" is treated as AM.
     */
    public static long getMillisForTime(int hour, int minute, String aMpM) {
        long millis;
        int HourIn24 = 0;
        if (aMpM.equalsIgnoreCase("PM")) {
            if (hour != 12)
                HourIn24 = hour + 12;
            else
                HourIn24 = hour;
        } else {
            if (hour == 12)
                HourIn24 = 0;
            else
                HourIn24 = hour;
        }

        millis = (HourIn24 * 60L) + minute;
        millis = millis * 60000;
        return millis;
    }

    public static Date getDayAfter(Date date, int days) {
        // Moves by fixed 24-hour blocks rather than calendar days, so the wall-clock time can
        // shift across a daylight-saving change.
        Date dayAfter = new Date(date.getTime() + days * 24 * 60 * 60 * 1000L);
        return dayAfter;
    }

    public static Date getDayBefore(Date date, int days) {
        Date dayBefore = new Date(date.getTime() - days * 24 * 60 * 60 * 1000L);
        return dayBefore;
    }

    /**
     * Counts calendar dates in the default zone, ignoring time of day. The result is clamped to 0
     * when the end comes before the start.
     */
    public static int getDays(long dateStartInMillis, long dateEndInMillis) {
        DateTime dateStart = new DateTime(dateStartInMillis);
        DateTime dateEnd = new DateTime(dateEndInMillis);
        int days = Days.daysBetween(dateStart.toLocalDate(), dateEnd.toLocalDate()).getDays();
        return Math.max(days, 0);
    }

    public static String getLocalTimeFromUTC(String time) {
        DateFormat simpleDateFormat12 = FormatHelper.SIMPLE_FORMAT_DATE_TIME();
        // The input is read as UTC and written in the device zone, using the FormatHelper
        // patterns. The result is null if parsing fails.
        simpleDateFormat12.setTimeZone(TimeZone.getTimeZone("UTC"));
        String localTime = null;
        DateFormat simpleDateFormat = FormatHelper.SIMPLE_FORMAT_12_TIME();
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        try {
            localTime = simpleDateFormat.format(simpleDateFormat12.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localTime;
    }

    public static String getLocalTimeZone() {
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar cal = Calendar.getInstance(tz, Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        // The formatter uses the default zone, so the GMT calendar only supplies the current
        // instant. The output is the device zone's offset.
        DateFormat date = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
        String localTime = date.format(currentLocalTime);
        return localTime;
    }

    /**
     * Parses the 12-hour input and returns 24-hour text, e.g. "1", "5", "PM" gives "13:05:00", or
     * null if parsing fails.
     */
    public static String setTimeIn24Format(String hour, String minute, String amPm) {

        // Integer.valueOf throws NumberFormatException on non-numeric hour or minute, and nothing
        // here catches it.
        String time = DateUtils.hourMinuteZero(Integer.valueOf(hour), Integer.valueOf(minute)) + ":00" + " " + amPm;
        String _24HourTime = time;
        // Here _24HourSDF is the parser and reads 12-hour text with AM/PM. _12HourSDF writes the
        // 24-hour result.
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("hh:mm:ss aa", new Locale("en"));
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("HH:mm:ss", new Locale("en"));
        Date _24HourDt = null;

        try {
            _24HourDt = _24HourSDF.parse(_24HourTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return _24HourDt != null ? _12HourSDF.format(_24HourDt) : null;
    }

    public static String hourMinuteZero(int hour, int minute) {
        // Pads single digits with a leading zero, e.g. 7 and 5 give "07:05".
        String h = hour >= 10 ? Integer.toString(hour) : String.format("0%s", Integer.toString(hour));
        String m = minute >= 10 ? Integer.toString(minute) : String.format("0%s", Integer.toString(minute));
        return h + ":" + m;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getPlainDateFromDateTime(Object date) {
        final DateTime dateTime = new DateTime(date);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String finalDate = null;
        try {
            // DateFormat.parse reads only the leading yyyy-MM-dd of the ISO text and ignores the
            // rest. That date part is then reordered to MM-dd-yyyy.
            final Date varDate = sdf.parse(dateTime.toString());
            SimpleDateFormat displayFormat = new SimpleDateFormat("MM-dd-yyyy");
            if (varDate != null) {
                finalDate = displayFormat.format(varDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    public static boolean is24HourFormat(String strCurrentTime) {
        // Accepts one- or two-digit hours 0 to 23 with two-digit minutes, e.g. "9:05" and "23:59",
        // but rejects "24:00" and "7:5".
        Pattern pattern = Pattern.compile("([01]?[0-9]|2[0-3]):[0-5][0-9]");
        if (TextUtils.isEmpty(strCurrentTime))
            return false;

        Matcher matcher = pattern.matcher(strCurrentTime);

        if (matcher.matches())
            return true;
        else
            return false;
    }

    public static String getTimeInEpoch() {
        Date date = new Date();
        return String.valueOf(date.getTime());
    }

    /**
     * Puts the given 12-hour time on the stored time-travel date and returns the combined moment,
     * or null if parsing fails.
     */
    public static Date getTimeIn24Format(String hour, String minute, String amPm) {
        String time = DateUtils.hourMinuteZero(Integer.valueOf(hour), Integer.valueOf(minute)) + ":00" + " " + amPm;
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The preference must hold a Date for format to accept it. Only its yyyy-MM-dd part is
        // kept.
        String travelDate = _24HourSDF.format(PreferenceCache.get(PrefKeys.uatTimeTravelDate));
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH);
        SimpleDateFormat _24HourSDFCorrect = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date _24HourDt = null;
        Date _12HourDt = null;
        try {
            _24HourDt = _12HourSDF.parse(travelDate + " " + time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // Formatting and reparsing with the 24-hour pattern gives the same instant. If
            // reparsing fails, the first parse result is returned.
            time = _24HourSDFCorrect.format(_24HourDt);
            _12HourDt = _24HourSDFCorrect.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            _12HourDt = _24HourDt;
        }
        return _12HourDt;
    }

    public static Date getUATTimeTravelDateAndTimeCombination() {
        String pref_uatTimeSet = PreferenceCache.get(PrefKeys.uatTimeSet);
        if (pref_uatTimeSet != null) {
            // The preference must have at least three comma-separated parts, or indexing throws. A
            // failed parse falls through to null rather than to the stored date.
            final String[] uatTimeSet = pref_uatTimeSet.split(",");
            Date _24HourDt = DateUtils.getTimeIn24Format(uatTimeSet[0], uatTimeSet[1], uatTimeSet[2]);
            if (_24HourDt != null) {
                return _24HourDt;
            }
        } else {
            return PreferenceCache.get(PrefKeys.uatTimeTravelDate);
        }
        return null;
    }
}
