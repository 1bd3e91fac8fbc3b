package com.thread.TURBO.task_schedule;

import com.thread.TURBO.R;
import com.thread.TURBO.utils.LongDateTypeAdapter;

import app.ui.adapter.MultiTypeAdapter;
import app.ui.item.RecyclerItem;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One scheduled task instance. It is a database row, a Serializable value and a list item drawn
 * with item_schedule.
 */
public class TaskSchedule extends RecyclerItem implements Serializable {

    public String displayTaskTitle;

    @Expose
    @SerializedName("startDay")
    public int startDay;

    @Expose
    @SerializedName("completed")
    public boolean completed;

    @Expose
    @SerializedName("endDay")
    public int endDay;

    /**
     * Defaults to "" until set. updateSyncedRecords marks rows as synced by this value, not by
     * taskId.
     */
    @Expose
    @SerializedName("taskInstanceUUID")
    public String taskInstanceUUID = "";

    @Expose
    @SerializedName("activitySchedulingMode")
    public String activitySchedulingMode;

    @Expose
    @SerializedName("scheduleDay")
    public int scheduleDay;

    @Expose
    @SerializedName("sequence")
    public int sequence;

    @Expose
    @SerializedName("taskId")
    public String taskId;

    @Expose
    @SerializedName("taskTitle")
    public String taskTitle;

    @Expose
    @SerializedName("taskType")
    public String taskType;

    @Expose
    @SerializedName("taskClassName")
    public String taskClassName;

    @Expose
    @SerializedName("taskFileName")
    public String taskFileName;

    @Expose
    @SerializedName("scheduleCount")
    public int scheduleCount;

    @Expose
    @SerializedName("scheduleId")
    public String scheduleId;

    @Expose
    @SerializedName("activityIsOptional")
    public boolean activityIsOptional;

    @Expose
    @SerializedName("participantId")
    public String participantId;

    @Expose
    @SerializedName("allowMultiple")
    public boolean allowMultiple;

    @Expose
    @SerializedName("studyVersionId")
    public String studyVersionId;

    /**
     * ScheduleHelper never sets this, so new rows start at 0.
     */
    @Expose
    @SerializedName("dailyCompletionCount")
    public int dailyCompletionCount;

    public String isDisabled;

    /**
     * Read and written through LongDateTypeAdapter instead of the default DateTime handling.
     */
    @Expose
    @SerializedName("completedDateTime")
    @JsonAdapter(LongDateTypeAdapter.class)
    public DateTime completedDateTime;

    /**
     * Not exposed, but it uses the same adapter as completedDateTime. The DAO sets it from a long
     * in updateSyncedRecords.
     */
    @JsonAdapter(LongDateTypeAdapter.class)
    public DateTime syncDate;

    public String getDisplayTaskTitle() {
        return displayTaskTitle;
    }

    public void setDisplayTaskTitle(String displayTaskTitle) {
        this.displayTaskTitle = displayTaskTitle;
    }

    public String getActivitySchedulingMode() {
        return activitySchedulingMode;
    }

    public void setActivitySchedulingMode(String activitySchedulingMode) {
        this.activitySchedulingMode = activitySchedulingMode;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public boolean isActivityIsOptional() {
        return activityIsOptional;
    }

    public void setActivityIsOptional(boolean activityIsOptional) {
        this.activityIsOptional = activityIsOptional;
    }

    public DateTime getCompletedDateTime() {
        return completedDateTime;
    }

    public void setCompletedDateTime(DateTime completedDateTime) {
        this.completedDateTime = completedDateTime;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public int getScheduleCount() {
        return scheduleCount;
    }

    public void setScheduleCount(int scheduleCount) {
        this.scheduleCount = scheduleCount;
    }

    public int getDailyCompletionCount() {
        return dailyCompletionCount;
    }

    public void setDailyCompletionCount(int dailyCompletionCount) {
        this.dailyCompletionCount = dailyCompletionCount;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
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

    public String getTaskInstanceUUID() {
        return taskInstanceUUID;
    }

    public void setTaskInstanceUUID(String taskInstanceUUID) {
        this.taskInstanceUUID = taskInstanceUUID;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public String getTaskClassName() {
        return taskClassName;
    }

    public void setTaskClassName(String taskClassName) {
        this.taskClassName = taskClassName;
    }

    public String getTaskFileName() {
        return taskFileName;
    }

    public void setTaskFileName(String taskFileName) {
        this.taskFileName = taskFileName;
    }

    /**
     * Case-insensitive, and false for a null taskType. This is the filter ScheduleHelper uses for
     * telehealth rows.
     */
    public boolean isTeleHealth() {
        return "telehealth".equalsIgnoreCase(this.taskType);
    }

    /**
     * Same rules as isTeleHealth, for the "truclinic" type.
     */
    public boolean isTruClinic() {
        return "truclinic".equalsIgnoreCase(this.taskType);
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }


    @Override
    public int getItemLayoutId(MultiTypeAdapter adapter) {
        return R.layout.item_schedule;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    public DateTime getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(DateTime syncDate) {
        this.syncDate = syncDate;
    }
}
