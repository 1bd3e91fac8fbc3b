/*
 * Gson target for a list of telehealth appointments. appointmentList is read from the JSON array
 * of the same key, and each element is an AppointmentData holding status and type strings plus
 * long time values.
 */
package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeleHealthAppointmentList implements Serializable {
    @SerializedName("appointmentList")
    public List<AppointmentData> appointmentList;


    /**
     * A non-static inner class, so each instance belongs to an enclosing
     * TeleHealthAppointmentList. Its status is a String, unlike the int status in
     * TeleHealthAppointmentStatusResponse.
     */
    public class AppointmentData implements Serializable {
        @SerializedName("status")
        public String status;
        @SerializedName("appointmentDate")
        public long appointmentDate;
        @SerializedName("siteId")
        public String siteId;
        @SerializedName("visitId")
        public String visitId;
        @SerializedName("configFor")
        public String configFor;
        @SerializedName("visitType")
        public String visitType;
        @SerializedName("appointmentId")
        public String appointmentId;
        @SerializedName("endTime")
        public long endTime;
        @SerializedName("startTime")
        public long startTime;
        @SerializedName("piAvailabilitySlot")
        public String piAvailabilitySlot;
        @SerializedName("studyId")
        public String studyId;
        @SerializedName("visitNote")
        public String visitNote;
        @SerializedName("taskInstanceUUID")
        public String taskInstanceUUID;
        @SerializedName("type")
        public String type;
    }
}
