package com.thread.TURBO.datasync.job;

import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import java.util.concurrent.TimeUnit;

public class ScheduleNotificationJob extends Worker {
    private static final String TAG = "job_schedule_notification_tag";

    public ScheduleNotificationJob(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Not unique work, so each call enqueues another run; it shares the tag with the periodic
     * request.
     */
    public static void enqueueOneTime(Context context) {
        WorkManager.getInstance(context)
                .enqueue(new OneTimeWorkRequest.Builder(ScheduleNotificationJob.class).addTag(TAG).build());
    }

    public static void schedulePeriodic(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        // Runs every 24 hours. KEEP means calling this again leaves an existing schedule in place,
        // so its timing is not reset.
        PeriodicWorkRequest periodicRequest = new PeriodicWorkRequest.Builder(ScheduleNotificationJob.class, 24, TimeUnit.HOURS)
                .addTag(TAG)
                .build();
        workManager.enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.KEEP, periodicRequest);
    }

    @Override
    public Result doWork() {
        Context appContext = PreferenceCache.get(PrefKeys.appContext);
        sendAlertBroadcasts(appContext);
        return Result.success();
    }

    /**
     * Each broadcast is an action-only intent, sent in this fixed order: task, normal, then site
     * visit.
     */
    private static void sendAlertBroadcasts(Context context) {
        // Broadcast task notifications
        context.sendBroadcast(new Intent("com.thread.notification.TASK_ALERT_CREATE"));
        // Broadcast normal notifications
        context.sendBroadcast(new Intent("com.thread.notification.NORMAL_ALERT_CREATE"));
        // Broadcast site visit notifications
        context.sendBroadcast(new Intent("com.thread.notification.SITE_VISIT_ALERT_CREATE"));
    }
}
