package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply listing the past study days that had scheduled activities.
 */
public class CalendarHistoryModel {
    @SerializedName("scheduleDates")
    private List<ScheduleDatesBean> scheduleDates;

    public List<ScheduleDatesBean> getScheduleDates() {
        return scheduleDates;
    }


    /**
     * A study day of the history.
     */
    public static class ScheduleDatesBean {
        @SerializedName("scheduleDay")
        private int scheduleDay;

        public int getScheduleDay() {
            return scheduleDay;
        }
    }
}
