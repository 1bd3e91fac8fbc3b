package com.thread.TURBO.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public class NotificationChannelFactory {
    /**
     * Needs API 26. Callers call it only behind an SDK_INT >= O check.
     */
    public static NotificationChannel createChannel(String channelId, String channelName) {
        int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
        return  new NotificationChannel(channelId, channelName, importance);
    }
}
