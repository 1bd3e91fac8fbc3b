package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable. The Duration elements in duration do not themselves implement Serializable.
 */
public class CustomNotification implements Serializable {

    @SerializedName("message")
    private String message;

    @SerializedName("notificationId")
    private String notificationId;

    @SerializedName("duration")
    private List<Duration> duration;

    /**
     * The SerializedName name is plural ("delays"), while the field and its accessors are singular.
     */
    @SerializedName("delays")
    private List<String> delay = null;

    @SerializedName("type")
    private String type;

    public List<String> getDelay() {
        return delay;
    }

    /**
     * Stores the given list as-is; a null argument leaves delay null.
     */
    public void setDelay(List<String> delay) {
        this.delay = delay;
    }

    public List<Duration> getDuration() {
        return duration;
    }

    public void setDuration(List<Duration> duration) {
        this.duration = duration;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
