package com.thread.TURBO.model;

import ia.c_2;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable. The Duration elements in duration do not themselves implement Serializable.
 */
public class CustomNotification implements Serializable {

    @c_2("message")
    private String message;

    @c_2("notificationId")
    private String notificationId;

    @c_2("duration")
    private List<Duration> duration;

    /**
     * The c_2 name is plural ("delays"), while the field and its accessors are singular.
     */
    @c_2("delays")
    private List<String> delay = null;

    @c_2("type")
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
