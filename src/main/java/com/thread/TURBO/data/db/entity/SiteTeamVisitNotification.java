package com.thread.TURBO.data.db.entity;

import ia.c_2;

public class SiteTeamVisitNotification {
    /**
     * id defaults to an empty string rather than null.
     */
    @c_2("id")
    public String id = "";

    @c_2("typeId")
    public String typeId;

    @c_2("message")
    public String message;
    @c_2("taskId")
    public String taskId;

    @c_2("taskType")
    public String taskType;

    @c_2("taskInstanceId")
    public String taskInstanceId;

    @c_2("nId")
    public String nId;
    @c_2("action")
    public String action;

    @c_2("when")
    public String when;

    /**
     * These two flags carry no c_2 annotation, unlike the fields around them.
     */
    public boolean isScheduled;

    public boolean isDisabled;

    @c_2("notificationEpoch")
    public Long epoch;


}
