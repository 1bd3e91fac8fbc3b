package com.thread.TURBO.utils;

import applogger.AppLogger;

import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.TaskModel;
import com.thread.TURBO.model.TimeZoneDateFormatModel;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.talberia.backbone.utils.FormatHelper;

/**
 * Picks a date format for the device time zone from the json/timezone.json asset, with
 * "MM/dd/yyyy" as the default.
 */
public final class DeviceDateFormatUtils {

    private String mTimeZone;
    private final static String dfltDateFrmt = "MM/dd/yyyy";
    private String mDateFormatByTimeZone;
    private final List<Map<String, String>> timezoneList = new ArrayList<>();

    public DeviceDateFormatUtils() {
        if (!timezoneList.isEmpty()) {
            timezoneList.clear();
        }
        loadTimeZoneDataFromAssets("json/timezone.json");
        Log.i("TimeZone 1", TimeZone.getDefault().getID());
        Log.i("TimeZone 2", TimeZone.getDefault().getDisplayName());
        Log.i("TimeZone 3", String.valueOf(TimeZone.getDefault().getRawOffset()));
        Log.i("TimeZone 4", TimeZone.getDefault().toString());
    }

    public String getCurrentTimeZone() {
        String timeZone = TimeZone.getDefault().getID();
        return timeZone;
    }

    public String getDateFormatByTimeZone() {
        // The cached format is reused while the device zone is unchanged.
        if (getCurrentTimeZone().equals(mTimeZone)) {
            return mDateFormatByTimeZone;
        }
        mDateFormatByTimeZone = null;
        for (Map<String, String> item : timezoneList) {
            if (Objects.equals(item.get("zone"), getCurrentTimeZone())) {
                mDateFormatByTimeZone = item.get("dateformat");
                // mTimeZone changes only on a match, so an unknown zone repeats the search and
                // falls back to the default on every call.
                mTimeZone = getCurrentTimeZone();
            }
        }
        if (mDateFormatByTimeZone == null) {
            mDateFormatByTimeZone = dfltDateFrmt;
        }
        return mDateFormatByTimeZone;
    }

    /**
     * Returns "12" or "24" from the device setting; these are the values compared with a
     * question's timeFormat.
     */
    public String getCurrentDeviceTimeFormat() {
        boolean is24hour = DateFormat.is24HourFormat(MainApp.appContext);
        String deviceTimeFormat = null;
        if (is24hour) {
            deviceTimeFormat = "24";
        } else {
            deviceTimeFormat = "12";
        }
        return deviceTimeFormat;
    }

    /**
     * Returns the JSON text that was read. An IOException leaves the list and the cached format
     * unset.
     */
    public String loadTimeZoneDataFromAssets(String fileName) {
        String json = "";
        try {
            InputStream is = MainApp.appContext.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
            Gson gson = new Gson();
            TimeZoneDateFormatModel[] responseArray = gson.fromJson(json, TimeZoneDateFormatModel[].class);
            setDataToList(responseArray);
        } catch (IOException ex) {
        }
        return json;
    }

    /**
     * Turns each entry into a map with the keys zone, gmt, name and dateformat. The last entry for
     * the current zone wins, and with no match the default format is used.
     */
    private void setDataToList(TimeZoneDateFormatModel[] core) {
        if (core != null) {
            for (TimeZoneDateFormatModel coreObject : core) {
                Map<String, String> item = new HashMap<>();
                item.put("zone", coreObject.getZone());
                item.put("gmt", coreObject.getGmt());
                item.put("name", coreObject.getName());
                item.put("dateformat", coreObject.getDateformat());
                timezoneList.add(item);
                if (getCurrentTimeZone().equals(coreObject.getZone())) {
                    mTimeZone = getCurrentTimeZone();
                    mDateFormatByTimeZone = coreObject.getDateformat();
                    if (mDateFormatByTimeZone == null) {
                        mDateFormatByTimeZone = "MM/dd/yyyy";
                    }
                }
            }
            if (mTimeZone == null) {
                mTimeZone = getCurrentTimeZone();
                mDateFormatByTimeZone = dfltDateFrmt;
            }
        }
    }

    public List<Map<String, String>> getTimezoneList() {
        return timezoneList;
    }

    /**
     * Maps the guid of each DateTime or Time step to its constraint timeFormat. Returns null when
     * the task model cannot be created.
     */
    public static Map<String, String> parseSurveyJSONForResult(String surveyName) {
        TaskModel model = (TaskModel) MainApp.storageComponents.getResourceProvider().getNamedResource(surveyName).create(MainApp.appContext);
        Map<String, String> hashMap = null;
        if (model != null) {
            hashMap = new HashMap<>();
            for (TaskModel.StepModel atomicStep : model.elements) {
                if (atomicStep.constraints != null) {
                    if (atomicStep.constraints.type.equalsIgnoreCase("DateTime") || atomicStep.constraints.type.equalsIgnoreCase("Time")) {
                        hashMap.put(atomicStep.guid, atomicStep.constraints.timeFormat);
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Converts only when the question's format differs from the device setting. A DateTime value
     * is epoch milliseconds and is round-tripped through the formatter, so fields the pattern
     * doesn't show are dropped. A Time value is converted between 24-hour and 12-hour text. Other
     * types return null, and parse failures are rethrown unchecked.
     */
    public static String convertDataAsPerQuestionFormat(String question_type, String selectedTime, String format) {
        if ("DateTime".equalsIgnoreCase(question_type)) {
            if (!format.equalsIgnoreCase(MainApp.deviceDateFormatUtils.getCurrentDeviceTimeFormat())) {
                if (format.equals("12")) {
                    String convertedTime = FormatHelper.DATE_TIME_FORMATTER_12_HOURS.format(new Date(Long.valueOf(selectedTime)));
                    try {
                        selectedTime = String.valueOf(FormatHelper.DATE_TIME_FORMATTER_12_HOURS.parse(convertedTime).getTime());
                    } catch (ParseException e) {
                        throw new RuntimeException("Getting exception while converting response ofTIME type question in 12 hours convertDataAsPerQuestionFormat " + e);
                    }
                } else {
                    String convertedTime = FormatHelper.DATE_TIME_FORMATTER_24_HOURS.format(new Date(Long.valueOf(selectedTime)));
                    try {
                        selectedTime = String.valueOf(FormatHelper.DATE_TIME_FORMATTER_24_HOURS.parse(convertedTime).getTime());
                    } catch (ParseException e) {
                        throw new RuntimeException("Getting exception while converting response ofTIME type question in 24 hours convertDataAsPerQuestionFormat" + e);
                    }
                }
            }
        } else if ("Time".equalsIgnoreCase(question_type)) {
            if (!format.equalsIgnoreCase(MainApp.deviceDateFormatUtils.getCurrentDeviceTimeFormat())) {
                if (format.equals("12")) {
                    try {
                        Date date = FormatHelper.TIME_FORMAT_24_HOURS.parse(selectedTime);
                        selectedTime = FormatHelper.TIME_FORMAT_12_HOURS.format(date);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    try {
                        Date date = FormatHelper.TIME_FORMAT_12_HOURS.parse(selectedTime);
                        selectedTime = FormatHelper.TIME_FORMAT_24_HOURS.format(date);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        } else {
            AppLogger.error("Question type doesn't matched", "NOTHING MATCHED");
            return null;
        }
        return selectedTime;
    }
}
