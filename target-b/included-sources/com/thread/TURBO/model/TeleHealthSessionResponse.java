package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds telehealth session information.
 */

public class TeleHealthSessionResponse implements Serializable {

    @SerializedName("sessionId")
    public String sessionId;

    @SerializedName("apiKey")
    public String apiKey;

    @SerializedName("token")
    public String token;

    @SerializedName("appointmentId")
    public String appointmentId;

    @SerializedName("studyId")
    public String studyId;

    @SerializedName("visitId")
    public String visitId;

    @SerializedName("siteId")
    public String siteId;

    @SerializedName("id")
    public String id;

    @SerializedName("participantId")
    public String participantId;

    @SerializedName("type")
    public String type;

    /**
     * status is text here, while TeleHealthAppointmentStatusResponse keeps an integer code, so the
     * two cannot be compared directly.
     */
    @SerializedName("status")
    public String status;

    @SerializedName("completionWindow")
    public int completionWindow;

}
