package com.thread.TURBO.data.db.entity;

import com.google.gson.annotations.SerializedName;

public class SiteTeamVisitNotification {
    /**
     * id defaults to an empty string rather than null.
     */
    @SerializedName("id")
    public String id = "";

    @SerializedName("typeId")
    public String typeId;

    @SerializedName("message")
    public String message;
    @SerializedName("taskId")
    public String taskId;

    @SerializedName("taskType")
    public String taskType;

    @SerializedName("taskInstanceId")
    public String taskInstanceId;

    @SerializedName("nId")
    public String nId;
    @SerializedName("action")
    public String action;

    @SerializedName("when")
    public String when;

    /**
     * These two flags carry no SerializedName annotation, unlike the fields around them.
     */
    public boolean isScheduled;

    public boolean isDisabled;

    @SerializedName("notificationEpoch")
    public Long epoch;


}
