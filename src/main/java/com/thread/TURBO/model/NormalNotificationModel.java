/*
 * Describes a notification definition parsed by Gson, with its message, type, active day ranges
 * and delay strings.
 */
package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NormalNotificationModel implements Serializable {


    @SerializedName("notificationId")
    public String notificationId;
    @SerializedName("message")
    public String message;
    @SerializedName("type")
    public String type;

    @SerializedName("duration")
    public List<Duration> duration;

    /**
     * The JSON key is delays while the field is delay.
     */
    @SerializedName("delays")
    public List<String> delay;

    /**
     * The literal is the receiver, so a null type gives false, and MILESTONE or Milestone both
     * give true.
     */
    public boolean isMilestone() {
        return "milestone".equalsIgnoreCase(type);
    }

    public static class Duration implements Serializable {
        @SerializedName("startDay")
        public Integer startDay;
        @SerializedName("endDay")
        public Integer endDay;
    }

}
