package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One page of the participant's notification list with the paging and unread counts.
 */
public class NotificationResponseList {
    @SerializedName("notifications")
    public List<NotificationDataModel> notificationDataModels;

    @SerializedName("unreadCount")
    public String unreadCount;

    @SerializedName("totalPages")
    public String totalPages;

    @SerializedName("currentPage")
    public String currentPage;

    public List<NotificationDataModel> getNotificationDataModels() {
        return notificationDataModels;
    }
}
