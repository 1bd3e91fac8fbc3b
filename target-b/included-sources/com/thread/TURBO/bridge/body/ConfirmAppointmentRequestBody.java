package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that books or reschedules a telehealth or site visit slot.
 */
public class ConfirmAppointmentRequestBody {
    @SerializedName("id")
    public String id;

    @SerializedName("appointmentDate")
    public String appointmentDate;

    @SerializedName("startTime")
    public String startTime;

    @SerializedName("endTime")
    public String endTime;

    @SerializedName("participantId")
    public String participantId;

    @SerializedName("siteId")
    public String siteId;

    @SerializedName("studyId")
    public String studyId;

    @SerializedName("studyVersionId")
    public String studyVersionId;

    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName("piId")
    public String piId;

    @SerializedName("piAvailabilityId")
    public String piAvailabilityId;

    @SerializedName("piAvailabilitySlot")
    public String piAvailabilitySlot;

    @SerializedName("type")
    public String type;

    @SerializedName("status")
    public String status;

    @SerializedName("visitType")
    public String visitType;

    @SerializedName("visitId")
    public String visitId;

    @SerializedName("visitName")
    public String visitName;

    @SerializedName("taskInstanceUUID")
    public String taskInstanceUUID;

    @SerializedName("appointementTimeLocal")
    public String appointementTimeLocal;

    @SerializedName("appointementTimeUtc")
    public String appointementTimeUtc;

    @SerializedName("appointementTimeOffset")
    public String appointementTimeOffset;

    @SerializedName("activitySchedulingMode")
    public String activitySchedulingMode;

    @SerializedName("participantAppointmentContact")
    public VisitAddress participantAppointmentContact;

    public String getVisitId() {
        return visitId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPiId(String piId) {
        this.piId = piId;
    }

    public void setPiAvailabilityId(String piAvailabilityId) {
        this.piAvailabilityId = piAvailabilityId;
    }

    public void setPiAvailabilitySlot(String piAvailabilitySlot) {
        this.piAvailabilitySlot = piAvailabilitySlot;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }

    public void setTaskInstanceUUID(String taskInstanceUUID) {
        this.taskInstanceUUID = taskInstanceUUID;
    }

    public void setAppointementTimeLocal(String appointementTimeLocal) {
        this.appointementTimeLocal = appointementTimeLocal;
    }

    public void setAppointementTimeUtc(String appointementTimeUtc) {
        this.appointementTimeUtc = appointementTimeUtc;
    }

    public void setAppointementTimeOffset(String appointementTimeOffset) {
        this.appointementTimeOffset = appointementTimeOffset;
    }

    public void setActivitySchedulingMode(String activitySchedulingMode) {
        this.activitySchedulingMode = activitySchedulingMode;
    }
}
