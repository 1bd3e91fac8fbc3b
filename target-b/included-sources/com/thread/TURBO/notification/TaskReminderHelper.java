package com.thread.TURBO.notification;

import android.content.Context;

/**
 * Task reminder helper that AppComponents keeps one instance of for the app context it was first
 * asked with.
 */
public class TaskReminderHelper {

    private final Context context;

    public TaskReminderHelper(Context context) {
        this.context = context;
    }
}
