package com.thread.TURBO.data.db.entity;

/**
 * Row of the task_notification table: a reminder for one task, posted on a given study day.
 */
public class TaskNotification {

    public int id;

    public String taskId;

    public String type;

    public String duration;

    public String message;

    public String eventType;

    public int scheduleDay;

    public boolean isScheduled;

    public String notificationUUID;

    public String eventTime;

    public String notificationMLKey;

    public String callReminderNotificationKey;

    public String taskInstanceUUID;

    public String isDisabled;
}
