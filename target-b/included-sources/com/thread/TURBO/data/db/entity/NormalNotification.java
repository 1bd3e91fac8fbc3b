package com.thread.TURBO.data.db.entity;

/**
 * Row of the normal_notification table: a general study reminder to post on a given study day.
 */
public class NormalNotification {

    public int id;

    public String notificationId;

    public String type;

    public String duration;

    public String message;

    public String eventType;

    public int scheduleDay;

    public boolean isScheduled;

    public String notificationUUID;

    public String isDisabled;
}
