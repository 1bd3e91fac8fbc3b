package com.thread.TURBO.model;

import ia.a_2;
import ia.c_2;

import java.util.List;

/**
 * Each field carries both a_2 and c_2. Both lists start null.
 */
public class DisableItems {
    @a_2
    @c_2("tasks")
    private List<Task> tasks = null;
    /**
     * CustomNotification here resolves to the nested class below, not to
     * com.thread.TURBO.model.CustomNotification.
     */
    @a_2
    @c_2("customNotifications")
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
        @a_2
        @c_2("category")
        public String category;
        /**
         * The two window times are primitives and stay 0 when unset.
         */
        @a_2
        @c_2("disableEndDateTime")
        public long disableEndDateTime;
        @a_2
        @c_2("disableStartDateTime")
        public long disableStartDateTime;
        @a_2
        @c_2("id")
        public String id;
        /**
         * Boxed Long, unlike the two long fields above, so it can be null.
         */
        @a_2
        @c_2("participantDisableStartDateTimeEpoc")
        public Long participantDisableStartDateTimeEpoc;
        @a_2
        @c_2("participantDisableStartDay")
        public int participantDisableStartDay;
        @a_2
        @c_2("participantDisableStartDateOffset")
        public String participantDisableStartDateOffset;
        /**
         * Boxed, so active can be null as well as true or false.
         */
        @a_2
        @c_2("active")
        public Boolean active;
        @a_2
        @c_2("resourceId")
        public String resourceId;
        @a_2
        @c_2("resourceType")
        public String resourceType;
    }

    public static class Task {
        @a_2
        @c_2("category")
        public String category;
        @a_2
        @c_2("disableEndDateTime")
        public long disableEndDateTime;
        @a_2
        @c_2("disableStartDateTime")
        public long disableStartDateTime;
        @a_2
        @c_2("id")
        public String id;
        @a_2
        @c_2("participantDisableStartDateTimeEpoc")
        public Long participantDisableStartDateTimeEpoc;
        @a_2
        @c_2("participantDisableStartDay")
        public int participantDisableStartDay;
        @a_2
        @c_2("participantDisableStartDateOffset")
        public String participantDisableStartDateOffset;
        @a_2
        @c_2("active")
        public Boolean active;
        @a_2
        @c_2("resourceId")
        public String resourceId;
        @a_2
        @c_2("resourceType")
        public String resourceType;
    }
}
