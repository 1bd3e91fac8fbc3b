package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable. The long fields default to 0 when the response omits them, while the
 * String fields stay null.
 */
public class ConfirmAppointmentResponseBody implements Serializable {
    @SerializedName("appointmentDate")
    public long appointmentDate;
    @SerializedName("appointmentId")
    public String appointmentId;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("piAvailabilitySlot")
    public String piAvailabilitySlot;
    @SerializedName("siteId")
    public String siteId;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("status")
    public String status;
    @SerializedName("studyId")
    public String studyId;
    @SerializedName("taskInstanceUUID")
    public String taskInstanceUUID;
    @SerializedName("type")
    public String type;
    @SerializedName("visitId")
    public String visitId;
}
