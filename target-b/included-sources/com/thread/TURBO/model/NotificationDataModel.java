package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class NotificationDataModel implements Serializable {

    @SerializedName("notificationId")
    public String notificationId;

    @SerializedName("notificationTitle")
    public String notificationTitle;

    @SerializedName("notificationTime")
    public String notificationTime;

    @SerializedName("scheduleDay")
    public String scheduleDay;

    @SerializedName("studyId")
    public String studyId;

    @SerializedName("participantId")
    public String participantId;

    @SerializedName("notificationType")
    public String notificationType;

    @SerializedName("notificationText")
    public String notificationText;

    @SerializedName("taskType")
    public String taskType;

    @SerializedName("taskInstanceId")
    public String taskInstanceId;

    @SerializedName("notificationMlKey")
    public String notificationMlKey;

    @SerializedName("callRemindersMlKey")
    public String callRemindersMlKey;

    @SerializedName("activeStatus")
    public boolean activeStatus;

    @SerializedName("activeTimeUtc")
    public String activeTimeUtc;

    @SerializedName("activeTimeLocal")
    public String activeTimeLocal;

    @SerializedName("activeTimeOffset")
    public String activeTimeOffset;

    @SerializedName("readStatus")
    public boolean readStatus;

    @SerializedName("readTimeUtc")
    public String readTimeUtc;

    @SerializedName("readTimeLocal")
    public String readTimeLocal;

    @SerializedName("readTimeOffset")
    public String readTimeOffset;

    @SerializedName("notificationIndex")
    public int notificationIndex;

    @SerializedName("notificationTriggeredTime")
    public String notificationTriggeredTime;

    @SerializedName("localnotificationTriggeredTime")
    public String localnotificationTriggeredTime;

    @SerializedName("studyVersionId")
    public String studyVersionId;

    @SerializedName("eventType")
    public String eventType;



    /**
     * Compares id, title, time, type, study, participant and both triggered times. Read status,
     * active status and the other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NotificationDataModel data = (NotificationDataModel) o;
        // equals is called on this object's notificationId, so that id must be non-null. A null id
        // on the argument side just yields false.
        return notificationId.equals(data.notificationId) &&
                Objects.equals(notificationTitle, data.notificationTitle) &&
                Objects.equals(notificationTime, data.notificationTime) &&
                Objects.equals(notificationType, data.notificationType) &&
                Objects.equals(studyId, data.studyId) &&
                Objects.equals(participantId, data.participantId) &&
                Objects.equals(notificationTriggeredTime, data.notificationTriggeredTime) &&
                Objects.equals(localnotificationTriggeredTime, data.localnotificationTriggeredTime);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone. This matches equals only while equals requires equal ids. Two
        // records with the same id but different titles get the same hash yet are not equal.
        return Objects.hash(notificationId);
    }


    /**
     * Leaves out the schedule time, read status, active status and the remaining fields.
     */
    @Override
    public String toString() {
        return "NotificationDataModel{" +
                "notificationText='" + notificationText + '\'' +
                ", notificationId='" + notificationId + '\'' +
                ", notificationTitle='" + notificationTitle + '\'' +
                ", studyId='" + studyId + '\'' +
                ", participantId='" + participantId + '\'' +
                ", notificationTriggeredTime='" + notificationTriggeredTime + '\'' +
                ", localnotificationTriggeredTime='" + localnotificationTriggeredTime + '\'' +
                ", taskType='" + taskType + '\'' +
                '}';
    }
}
