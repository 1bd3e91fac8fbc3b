package com.thread.TURBO.model;

import ia.c_2;

import java.io.Serializable;
import java.util.List;

public class NormalNotificationModel implements Serializable {


    @c_2("notificationId")
    public String notificationId;
    @c_2("message")
    public String message;
    @c_2("type")
    public String type;

    @c_2("duration")
    public List<Duration> duration;

    @c_2("delays")
    public List<String> delay;

    /**
     * Matches "milestone" ignoring case. A null type gives false instead of throwing.
     */
    public boolean isMilestone() {
        return "milestone".equalsIgnoreCase(type);
    }

    public static class Duration {
        @c_2("startDay")
        public Integer startDay;
        @c_2("endDay")
        public Integer endDay;
    }

}
