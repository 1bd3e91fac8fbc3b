package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * A push or web-socket notification to show, and the event that tells screens one arrived.
 */
public class RemoteNotificationModel {
    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("type")
    private String type;

    @SerializedName("appointmentid")
    private String appointmentid;

    @SerializedName("deeplink")
    private String deeplink;

    @SerializedName("click_action")
    private String click_action;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getAppointmentid() {
        return appointmentid;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAppointmentid(String appointmentid) {
        this.appointmentid = appointmentid;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setClick_action(String click_action) {
        this.click_action = click_action;
    }
}
