/*
 * Maps one JSON payload into four independent lists: task schedule entries, custom notifications,
 * task notifications and per-task adherence rows, each element type being a static nested class.
 * Gson fills the public fields by reflection using the @SerializedName keys and does not call the
 * setters while parsing. A key absent from the JSON therefore leaves its list null and its
 * primitive fields at 0 or false. No code here links the lists to one another; they only share
 * identifier strings such as participantId, studyId, milestoneId, taskId and taskInstanceId. The
 * getters and setters read and write the same public fields, so direct field access and accessor
 * calls are interchangeable.
 */
package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class for Task schedule , Task notification and participant task adherence list
 */

public class TaskScheduleAndNotifications {

    @SerializedName("participantTaskSchedules")
    public ArrayList<ParticipantTaskSchedules> participantTaskSchedules;

    /**
     * Entries in this list carry no taskId or taskInstanceId, unlike the task notifications list.
     * They are tied only to milestone, participant and study identifiers plus their own
     * notificationId and notificationInstanceId.
     */
    @SerializedName("participantCustomNotifications")
    public ArrayList<ParticipantCustomNotifications> participantCustomNotifications;

    /**
     * Entries carry the same taskId and taskInstanceId pair as ParticipantTaskSchedules. Matching
     * a notification to a schedule means comparing those strings, since no object reference
     * connects them.
     */
    @SerializedName("participantTaskNotifications")
    public ArrayList<ParticipantTaskNotifications> participantTaskNotifications;

    /**
     * Adherence counts arrive as strings; see the notes on ParticipantTaskAdherence before doing
     * arithmetic with them.
     */
    @SerializedName("participantTaskAdherence")
    public ArrayList<ParticipantTaskAdherence> participantTaskAdherence;

    /**
     * Day fields (startDay, endDay, scheduleDay) are ints while the date fields (createdDate,
     * taskStartDate, taskEndDate, scheduledDate) are longs. Code combining the two needs an
     * explicit conversion, because nothing in this class relates one to the other.
     */
    public static class ParticipantTaskSchedules {

        @SerializedName("milestoneId")
        public String milestoneId;

        @SerializedName("participantId")
        public String participantId;

        /**
         * Declared long, and both setCreatedDate overloads store into it. A missing createdDate
         * key reads as 0, which cannot be told apart from an explicit 0.
         */
        @SerializedName("createdDate")
        public long createdDate;

        @SerializedName("endDay")
        public int endDay;

        @SerializedName("scheduleType")
        public String scheduleType;

        /**
         * Kept separate from scheduleId, taskId and taskInstanceId. Each is read from its own JSON
         * key, and nothing here keeps them consistent with one another.
         */
        @SerializedName("id")
        public String id;

        /**
         * Primitive int, so an absent sequence reads as 0. Ordering by sequence puts such entries
         * first, ahead of an entry with sequence 1.
         */
        @SerializedName("sequence")
        public int sequence;

        @SerializedName("studyId")
        public String studyId;

        @SerializedName("studyVersionId")
        public String studyVersionId;

        @SerializedName("taskEndDate")
        public long taskEndDate;

        @SerializedName("taskFileName")
        public String taskFileName;

        @SerializedName("taskId")
        public String taskId;

        @SerializedName("taskInstanceId")
        public String taskInstanceId;

        @SerializedName("taskTitle")
        public String taskTitle;

        @SerializedName("taskType")
        public String taskType;

        /**
         * Primitive booleans default to false when their key is absent. A missing watchEnable,
         * allowMultiple or activityIsOptional therefore behaves exactly like an explicit false.
         */
        @SerializedName("watchEnable")
        public boolean watchEnable;

        /**
         * Day number for this entry; like startDay and endDay it is 0 when missing, so day 0 and
         * an absent value look identical.
         */
        @SerializedName("scheduleDay")
        public int scheduleDay;

        @SerializedName("scheduledDate")
        public long scheduledDate;

        @SerializedName("startDay")
        public int startDay;

        @SerializedName("taskClassName")
        public String taskClassName;

        @SerializedName("taskStartDate")
        public long taskStartDate;

        @SerializedName("allowMultiple")
        public boolean allowMultiple;

        @SerializedName("scheduleId")
        public String scheduleId;

        /**
         * Stored as delivered; it is not derived from startDay, endDay or any other field in this
         * class.
         */
        @SerializedName("scheduleCount")
        public int scheduleCount;

        @SerializedName("activityIsOptional")
        public boolean activityIsOptional;

        @SerializedName("activitySchedulingMode")
        public String activitySchedulingMode;

        public String getMilestoneId() {
            return milestoneId;
        }

        public String getActivitySchedulingMode() {
            return activitySchedulingMode;
        }

        /**
         * Follows the is prefix for a boolean, while watchEnable and allowMultiple use get. Code
         * that looks up accessors by name must use these exact method names.
         */
        public boolean isActivityIsOptional() {
            return activityIsOptional;
        }

        public void setMilestoneId(String milestoneId) {
            this.milestoneId = milestoneId;
        }

        public void setActivitySchedulingMode(String activitySchedulingMode) {
            this.activitySchedulingMode = activitySchedulingMode;
        }

        public void setActivityIsOptional(boolean activityIsOptional) {
            this.activityIsOptional = activityIsOptional;
        }

        public String getParticipantId() {
            return participantId;
        }

        public void setParticipantId(String participantId) {
            this.participantId = participantId;
        }

        public long getCreatedDate() {
            return createdDate;
        }

        /**
         * Overload for int arguments: the value widens to long without loss, so it stores the same
         * number as the long overload. For example, setCreatedDate(5) selects this overload and
         * stores 5L.
         */
        public void setCreatedDate(int createdDate) {
            this.createdDate = createdDate;
        }

        public void setCreatedDate(long createdDate) {
            this.createdDate = createdDate;
        }

        public int getEndDay() {
            return endDay;
        }

        public void setEndDay(int endDay) {
            this.endDay = endDay;
        }

        public String getScheduleType() {
            return scheduleType;
        }

        public void setScheduleType(String scheduleType) {
            this.scheduleType = scheduleType;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public String getStudyId() {
            return studyId;
        }

        public void setStudyId(String studyId) {
            this.studyId = studyId;
        }

        public String getStudyVersionId() {
            return studyVersionId;
        }

        public void setStudyVersionId(String studyVersionId) {
            this.studyVersionId = studyVersionId;
        }

        public long getTaskEndDate() {
            return taskEndDate;
        }

        public void setTaskEndDate(long taskEndDate) {
            this.taskEndDate = taskEndDate;
        }

        public String getTaskFileName() {
            return taskFileName;
        }

        public void setTaskFileName(String taskFileName) {
            this.taskFileName = taskFileName;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskInstanceId() {
            return taskInstanceId;
        }

        public void setTaskInstanceId(String taskInstanceId) {
            this.taskInstanceId = taskInstanceId;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public void setTaskTitle(String taskTitle) {
            this.taskTitle = taskTitle;
        }

        public String getTaskType() {
            return taskType;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        /**
         * Boolean accessor with a get prefix rather than is.
         */
        public boolean getWatchEnable() {
            return watchEnable;
        }

        public void setWatchEnable(boolean watchEnable) {
            this.watchEnable = watchEnable;
        }

        public int getScheduleDay() {
            return scheduleDay;
        }

        public void setScheduleDay(int scheduleDay) {
            this.scheduleDay = scheduleDay;
        }

        public long getScheduledDate() {
            return scheduledDate;
        }

        public void setScheduledDate(long scheduledDate) {
            this.scheduledDate = scheduledDate;
        }

        public int getStartDay() {
            return startDay;
        }

        public void setStartDay(int startDay) {
            this.startDay = startDay;
        }

        public String getTaskClassName() {
            return taskClassName;
        }

        public void setTaskClassName(String taskClassName) {
            this.taskClassName = taskClassName;
        }

        public long getTaskStartDate() {
            return taskStartDate;
        }

        public void setTaskStartDate(long taskStartDate) {
            this.taskStartDate = taskStartDate;
        }

        /**
         * Same get-prefix form for a boolean as getWatchEnable.
         */
        public boolean getAllowMultiple() {
            return allowMultiple;
        }

        public void setAllowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public int getScheduleCount() {
            return scheduleCount;
        }

        public void setScheduleCount(int scheduleCount) {
            this.scheduleCount = scheduleCount;
        }
    }

    /**
     * Every time-related value here (createdTime, delay, notificationTime) is a String. Any
     * scheduling calculation must parse them first, and none of them is validated in this class.
     */
    public static class ParticipantCustomNotifications {

        @SerializedName("scheduleType")
        public String scheduleType;

        @SerializedName("createdTime")
        public String createdTime;

        @SerializedName("delay")
        public String delay;

        @SerializedName("id")
        public String id;

        @SerializedName("message")
        public String message;

        @SerializedName("notificationId")
        public String notificationId;

        /**
         * Held next to notificationId as a separate key. Neither identifier is derived from the
         * other here.
         */
        @SerializedName("notificationInstanceId")
        public String notificationInstanceId;

        /**
         * Plain string copied from the JSON key of the same name. No lookup or transformation
         * happens in this class.
         */
        @SerializedName("notificationMlKey")
        public String notificationMlKey;

        @SerializedName("notificationTime")
        public String notificationTime;

        @SerializedName("milestoneId")
        public String milestoneId;

        @SerializedName("participantId")
        public String participantId;

        /**
         * Primitive int, so a missing scheduleDay reads as 0, the same as an explicit day 0.
         */
        @SerializedName("scheduleDay")
        public int scheduleDay;

        @SerializedName("sequence")
        public int sequence;

        @SerializedName("createdBy")
        public String createdBy;

        @SerializedName("studyId")
        public String studyId;

        @SerializedName("studyVersionId")
        public String studyVersionId;

        public String getMilestoneId() {
            return milestoneId;
        }

        public void setMilestoneId(String milestoneId) {
            this.milestoneId = milestoneId;
        }
        public String getScheduleType() {
            return scheduleType;
        }

        public void setScheduleType(String scheduleType) {
            this.scheduleType = scheduleType;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public String getDelay() {
            return delay;
        }

        public void setDelay(String delay) {
            this.delay = delay;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getNotificationInstanceId() {
            return notificationInstanceId;
        }

        public void setNotificationInstanceId(String notificationInstanceId) {
            this.notificationInstanceId = notificationInstanceId;
        }

        public String getNotificationMlKey() {
            return notificationMlKey;
        }

        public void setNotificationMlKey(String notificationMlKey) {
            this.notificationMlKey = notificationMlKey;
        }

        public String getNotificationTime() {
            return notificationTime;
        }

        public void setNotificationTime(String notificationTime) {
            this.notificationTime = notificationTime;
        }

        public String getParticipantId() {
            return participantId;
        }

        public void setParticipantId(String participantId) {
            this.participantId = participantId;
        }

        public int getScheduleDay() {
            return scheduleDay;
        }

        public void setScheduleDay(int scheduleDay) {
            this.scheduleDay = scheduleDay;
        }

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public String getStudyId() {
            return studyId;
        }

        public void setStudyId(String studyId) {
            this.studyId = studyId;
        }

        public String getStudyVersionId() {
            return studyVersionId;
        }

        public void setStudyVersionId(String studyVersionId) {
            this.studyVersionId = studyVersionId;
        }
    }

    /**
     * Has the same fields as ParticipantCustomNotifications minus notificationId and
     * notificationInstanceId. It adds taskId, taskInstanceId, taskType, callRemindersMlKey,
     * eventTime and delayType. The two classes share no supertype, so code handling both kinds of
     * notification must treat them separately.
     */
    public static class ParticipantTaskNotifications {

        @SerializedName("scheduleType")
        public String scheduleType;

        @SerializedName("createdTime")
        public String createdTime;

        /**
         * delay and delayType are both raw strings. No parsing, unit handling or validation
         * happens in this class.
         */
        @SerializedName("delay")
        public String delay;

        @SerializedName("id")
        public String id;

        @SerializedName("message")
        public String message;

        @SerializedName("milestoneId")
        public String milestoneId;

        @SerializedName("notificationMlKey")
        public String notificationMlKey;

        @SerializedName("notificationTime")
        public String notificationTime;

        /**
         * An extra key alongside notificationMlKey; both are plain strings read independently.
         */
        @SerializedName("callRemindersMlKey")
        public String callRemindersMlKey;

        @SerializedName("participantId")
        public String participantId;

        @SerializedName("scheduleDay")
        public int scheduleDay;

        @SerializedName("sequence")
        public int sequence;

        @SerializedName("createdBy")
        public String createdBy;

        @SerializedName("studyId")
        public String studyId;

        @SerializedName("studyVersionId")
        public String studyVersionId;

        @SerializedName("taskId")
        public String taskId;

        @SerializedName("taskInstanceId")
        public String taskInstanceId;

        @SerializedName("taskType")
        public String taskType;

        /**
         * A string like the other time fields here, not a long like the date fields of
         * ParticipantTaskSchedules.
         */
        @SerializedName("eventTime")
        public String eventTime;

        @SerializedName("delayType")
        public String delayType;


        public String getCallRemindersMlKey() {
            return callRemindersMlKey;
        }

        public void setCallRemindersMlKey(String callRemindersMlKey) {
            this.callRemindersMlKey = callRemindersMlKey;
        }

        public String getEventTime() {
            return eventTime;
        }

        public void setEventTime(String eventTime) {
            this.eventTime = eventTime;
        }

        public String getDelayType() {
            return delayType;
        }

        public void setDelayType(String delayType) {
            this.delayType = delayType;
        }

        public String getScheduleType() {
            return scheduleType;
        }

        public void setScheduleType(String scheduleType) {
            this.scheduleType = scheduleType;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public String getDelay() {
            return delay;
        }

        public void setDelay(String delay) {
            this.delay = delay;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMilestoneId() {
            return milestoneId;
        }

        public void setMilestoneId(String milestoneId) {
            this.milestoneId = milestoneId;
        }

        public String getNotificationMlKey() {
            return notificationMlKey;
        }

        public void setNotificationMlKey(String notificationMlKey) {
            this.notificationMlKey = notificationMlKey;
        }

        public String getNotificationTime() {
            return notificationTime;
        }

        public void setNotificationTime(String notificationTime) {
            this.notificationTime = notificationTime;
        }

        public String getParticipantId() {
            return participantId;
        }

        public void setParticipantId(String participantId) {
            this.participantId = participantId;
        }

        public int getScheduleDay() {
            return scheduleDay;
        }

        public void setScheduleDay(int scheduleDay) {
            this.scheduleDay = scheduleDay;
        }

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public String getStudyId() {
            return studyId;
        }

        public void setStudyId(String studyId) {
            this.studyId = studyId;
        }

        public String getStudyVersionId() {
            return studyVersionId;
        }

        public void setStudyVersionId(String studyVersionId) {
            this.studyVersionId = studyVersionId;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskInstanceId() {
            return taskInstanceId;
        }

        public void setTaskInstanceId(String taskInstanceId) {
            this.taskInstanceId = taskInstanceId;
        }

        public String getTaskType() {
            return taskType;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

    }

    /**
     * scheduledCount and completedCount are strings, so string comparison gives the wrong order:
     * "10".compareTo("9") is negative. Numeric work needs parsing, for example
     * Integer.parseInt("3") and Integer.parseInt("4") giving 3 of 4. A null or non-numeric value
     * would make parseInt throw NumberFormatException.
     */
    public static class ParticipantTaskAdherence {

        @SerializedName("participantId")
        public String participantId;

        @SerializedName("studyId")
        public String studyId;

        @SerializedName("taskId")
        public String taskId;

        @SerializedName("taskName")
        public String taskName;

        @SerializedName("taskType")
        public String taskType;

        @SerializedName("scheduledCount")
        public String scheduledCount;

        @SerializedName("completedCount")
        public String completedCount;

        /**
         * siteId and siteName are separate keys; nothing here checks that they describe the same
         * site.
         */
        @SerializedName("siteId")
        public String siteId;

        @SerializedName("siteName")
        public String siteName;

        public String getParticipantId() {
            return participantId;
        }

        public void setParticipantId(String participantId) {
            this.participantId = participantId;
        }

        public String getStudyId() {
            return studyId;
        }

        public void setStudyId(String studyId) {
            this.studyId = studyId;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public String getTaskType() {
            return taskType;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        public String getScheduledCount() {
            return scheduledCount;
        }

        public void setScheduledCount(String scheduledCount) {
            this.scheduledCount = scheduledCount;
        }

        public String getCompletedCount() {
            return completedCount;
        }

        public void setCompletedCount(String completedCount) {
            this.completedCount = completedCount;
        }

        public String getSiteId() {
            return siteId;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        public String getSiteName() {
            return siteName;
        }

        public void setSiteName(String siteName) {
            this.siteName = siteName;
        }
    }

    @Override
    public String toString() {
        // Each list prints through ArrayList.toString, which calls toString on every element. The
        // nested classes do not override toString, so elements appear as class name plus hash
        // code, and a list that was never set prints as null.
        return "TaskScheduleAndNotifications{" +
                "participantTaskSchedules=" + participantTaskSchedules +
                ", participantCustomNotifications=" + participantCustomNotifications +
                ", participantTaskNotifications=" + participantTaskNotifications +
                ", participantTaskAdherence=" + participantTaskAdherence +
                '}';
    }
}
