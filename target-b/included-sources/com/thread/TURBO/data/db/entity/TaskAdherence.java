package com.thread.TURBO.data.db.entity;

import com.thread.TURBO.MainApp;

import app.study3.StudyDataProvider;

/**
 * Adherence counts for one task, tagged with the identity of the current device, study,
 * participant and site.
 */
public class TaskAdherence {
    /**
     * taskId starts as an empty string, so it is non-null until a setter assigns null.
     */
    private String taskId = "";
    private String taskName;
    private String taskType;
    private int scheduledCount;
    private int completedCount;
    private String studyId;
    private String studyVersionId;
    private String participantId;
    private String siteId;
    private String siteName;
    private String deviceId;

    /**
     * Overwrites the six identity fields with the study data provider's current values, including
     * any set through setters earlier. Task fields and counts are untouched. Returns this, so it
     * can be chained after construction.
     */
    public TaskAdherence build(){
        StudyDataProvider dataProvider = MainApp.storageComponents.getApiClient();
        deviceId = dataProvider.getDeviceId();
        studyId = dataProvider.getStudyId();
        participantId = dataProvider.getParticipantId();
        siteId = dataProvider.getSiteId();
        siteName = dataProvider.getSiteName();
        studyVersionId = dataProvider.getStudyVersion();
        return this;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getScheduledCount() {
        return scheduledCount;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getStudyId() {
        return studyId;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setScheduledCount(int scheduledCount) {
        this.scheduledCount = scheduledCount;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
        // "activity" in any letter case is stored as "edro"; other values, including null, are
        // kept as given.
        if("activity".equalsIgnoreCase(taskType)){
            this.taskType = "edro";
        }
    }


}
