package com.thread.TURBO.model;

import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;

import ia.c_2;

import java.util.List;

public class SiteTeamVisitNotificationResponse {
    @c_2("from")
    public Long from;
    @c_2("notifications")
    public List<SiteTeamVisitNotification> notifications;
}
