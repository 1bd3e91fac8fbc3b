package com.thread.TURBO.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Each field carries both Expose and SerializedName. Both lists start null.
 */
public class DisableItems {
    @Expose
    @SerializedName("tasks")
    private List<Task> tasks = null;
    /**
     * CustomNotification here resolves to the nested class below, not to
     * com.thread.TURBO.model.CustomNotification.
     */
    @Expose
    @SerializedName("customNotifications")
    private List<CustomNotification> customNotifications = null;

    public List<CustomNotification> getCustomNotifications() {
        return customNotifications;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setCustomNotifications(List<CustomNotification> customNotifications) {
        this.customNotifications = customNotifications;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * Shares its field set with Task below, so a change to one usually needs matching in the
     * other.
     */
    public static class CustomNotification {
        @Expose
        @SerializedName("category")
        public String category;
        /**
         * The two window times are primitives and stay 0 when unset.
         */
        @Expose
        @SerializedName("disableEndDateTime")
        public long disableEndDateTime;
        @Expose
        @SerializedName("disableStartDateTime")
        public long disableStartDateTime;
        @Expose
        @SerializedName("id")
        public String id;
        /**
         * Boxed Long, unlike the two long fields above, so it can be null.
         */
        @Expose
        @SerializedName("participantDisableStartDateTimeEpoc")
        public Long participantDisableStartDateTimeEpoc;
        @Expose
        @SerializedName("participantDisableStartDay")
        public int participantDisableStartDay;
        @Expose
        @SerializedName("participantDisableStartDateOffset")
        public String participantDisableStartDateOffset;
        /**
         * Boxed, so active can be null as well as true or false.
         */
        @Expose
        @SerializedName("active")
        public Boolean active;
        @Expose
        @SerializedName("resourceId")
        public String resourceId;
        @Expose
        @SerializedName("resourceType")
        public String resourceType;
    }

    public static class Task {
        @Expose
        @SerializedName("category")
        public String category;
        @Expose
        @SerializedName("disableEndDateTime")
        public long disableEndDateTime;
        @Expose
        @SerializedName("disableStartDateTime")
        public long disableStartDateTime;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("participantDisableStartDateTimeEpoc")
        public Long participantDisableStartDateTimeEpoc;
        @Expose
        @SerializedName("participantDisableStartDay")
        public int participantDisableStartDay;
        @Expose
        @SerializedName("participantDisableStartDateOffset")
        public String participantDisableStartDateOffset;
        @Expose
        @SerializedName("active")
        public Boolean active;
        @Expose
        @SerializedName("resourceId")
        public String resourceId;
        @Expose
        @SerializedName("resourceType")
        public String resourceType;
    }
}
