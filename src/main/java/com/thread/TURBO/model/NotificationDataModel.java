package com.thread.TURBO.model;

import ia.c_2;

import java.io.Serializable;
import java.util.Objects;

public class NotificationDataModel implements Serializable {

    @c_2("notificationId")
    public String notificationId;

    @c_2("notificationTitle")
    public String notificationTitle;

    @c_2("notificationTime")
    public String notificationTime;

    @c_2("scheduleDay")
    public String scheduleDay;

    @c_2("studyId")
    public String studyId;

    @c_2("participantId")
    public String participantId;

    @c_2("notificationType")
    public String notificationType;

    @c_2("notificationText")
    public String notificationText;

    @c_2("taskType")
    public String taskType;

    @c_2("taskInstanceId")
    public String taskInstanceId;

    @c_2("notificationMlKey")
    public String notificationMlKey;

    @c_2("callRemindersMlKey")
    public String callRemindersMlKey;

    @c_2("activeStatus")
    public boolean activeStatus;

    @c_2("activeTimeUtc")
    public String activeTimeUtc;

    @c_2("activeTimeLocal")
    public String activeTimeLocal;

    @c_2("activeTimeOffset")
    public String activeTimeOffset;

    @c_2("readStatus")
    public boolean readStatus;

    @c_2("readTimeUtc")
    public String readTimeUtc;

    @c_2("readTimeLocal")
    public String readTimeLocal;

    @c_2("readTimeOffset")
    public String readTimeOffset;

    @c_2("notificationIndex")
    public int notificationIndex;

    @c_2("notificationTriggeredTime")
    public String notificationTriggeredTime;

    @c_2("localnotificationTriggeredTime")
    public String localnotificationTriggeredTime;

    @c_2("studyVersionId")
    public String studyVersionId;

    @c_2("eventType")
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
