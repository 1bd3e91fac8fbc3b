package com.thread.TURBO.model;

import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SiteTeamVisitNotificationResponse {
    @SerializedName("from")
    public Long from;
    @SerializedName("notifications")
    public List<SiteTeamVisitNotification> notifications;
}
