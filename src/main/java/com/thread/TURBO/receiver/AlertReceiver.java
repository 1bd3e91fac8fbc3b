/*
 * Routes alarm-management broadcasts by their action string to the alert notifier, the
 * normal-notification manager or the site-visit notification builder taken from
 * MainApp.appComponents, and builds the PendingIntents that posted notifications use. Create and
 * reschedule actions schedule alerts, remove actions cancel one alert named by the
 * KEY_NOTIFICATION_ID extra, and ALERT_CANCEL_ALL cancels through all three managers. The static
 * factories put the alert id into each intent, so a tap opens an activity with it and a dismissal
 * made through getDeleteIntent returns here as a remove action.
 */
package com.thread.TURBO.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.notification.PendingIntentFlags;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SplashActivity;

import org.talberia.backbone.utils.TextUtils;

public class AlertReceiver extends BroadcastReceiver {

    private static final String TAG = "AlertReceiver";

    /**
     * Extra key for the task id, which only getTaskIntent sets and only when the id is non-empty.
     */
    public static final String TASK_ID = "task_id";

    /**
     * Carries the alert id: an int for task, normal and offline alerts, but a String for
     * SITE_VISIT_ALERT_REMOVE.
     */
    public static final String KEY_NOTIFICATION_ID = "AlertReceiver.KEY_NOTIFICATION_ID";

    public static final String TASK_ALERT_CREATE = "com.thread.notification.TASK_ALERT_CREATE";
    public static final String TASK_ALERT_REMOVE = "com.thread.notification.TASK_ALERT_REMOVE";
    public static final String RESCHEDULE_TASK_ALERT = "com.thread.notification.RESCHEDULE_TASK_ALERT";

    public static final String NORMAL_ALERT_CREATE = "com.thread.notification.NORMAL_ALERT_CREATE";
    public static final String NORMAL_ALERT_REMOVE = "com.thread.notification.NORMAL_ALERT_REMOVE";
    public static final String RESCHEDULE_NORMAL_ALERT = "com.thread.notification.RESCHEDULE_NORMAL_ALERT";

    public static final String SITE_VISIT_ALERT_CREATE = "com.thread.notification.SITE_VISIT_ALERT_CREATE";
    public static final String SITE_VISIT_ALERT_REMOVE = "com.thread.notification.SITE_VISIT_ALERT_REMOVE";

    public static final String ALERT_CANCEL_ALL = "com.thread.notification.ALERT_CANCEL_ALL";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an action is dropped here, because a switch on a null String throws
        // NullPointerException.
        if (intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case TASK_ALERT_CREATE:
                MainApp.appComponents.getAlertNotifier(context).scheduleAllAlerts();
                break;

            case TASK_ALERT_REMOVE:

                // When the extra is missing, -1 is passed on as the id unchanged.
                MainApp.appComponents.getAlertNotifier(context)
                        .cancelAlert(intent.getIntExtra(KEY_NOTIFICATION_ID, -1));
                break;

            case RESCHEDULE_TASK_ALERT:
                MainApp.appComponents.getAlertNotifier(context).rescheduleAlerts();
                break;

            case NORMAL_ALERT_CREATE:
                MainApp.appComponents.getNormalNotificationManager(context).scheduleNextWeek();
                break;
            case RESCHEDULE_NORMAL_ALERT:
                MainApp.appComponents.getNormalNotificationManager(context).rescheduleAll();
                break;

            case NORMAL_ALERT_REMOVE:
                MainApp.appComponents.getNormalNotificationManager(context).cancelAlarm(
                        intent.getIntExtra(KEY_NOTIFICATION_ID, -1));
                break;

            case SITE_VISIT_ALERT_CREATE:
                MainApp.appComponents.getSiteVisitNotificationBuilder(context).scheduleAlerts();
                break;

            case SITE_VISIT_ALERT_REMOVE:
                // Site-visit ids are strings, so the extra is read with getStringExtra; this gives
                // null if the extra is absent or was stored as an int.
                String id = intent.getStringExtra(KEY_NOTIFICATION_ID);
                MainApp.appComponents.getSiteVisitNotificationBuilder(context).cancelAlert(id);
                break;

            // All three managers are cancelled one after another in this order, with no early exit
            // between them.
            case ALERT_CANCEL_ALL:
                MainApp.appComponents.getAlertNotifier(context).cancelAllAlerts();
                MainApp.appComponents.getNormalNotificationManager(context).cancelAllAlarms();
                MainApp.appComponents.getSiteVisitNotificationBuilder(context).cancelScheduledAlerts();
                break;
        }
    }

    public static PendingIntent getContentIntent(Context context, int alertId) {
        Intent i = new Intent(context, SplashActivity.class);
        i.putExtra(KEY_NOTIFICATION_ID, alertId);
        // Request code 0 and an intent that differs only in extras give PendingIntents that
        // compare equal for every alert id, because Intent equality ignores extras; the flags from
        // PendingIntentFlags decide what happens to the stored alert id.
        return PendingIntent.getActivity(context, 0, i,
                PendingIntentFlags.INSTANCE.getPendingIntentFlags());
    }

    /**
     * Same as getContentIntent, but the target is MainActivity instead of SplashActivity.
     */
    public static PendingIntent getOfflineContentIntent(Context context, int alertId) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra(KEY_NOTIFICATION_ID, alertId);
        return PendingIntent.getActivity(context, 0, i,
                PendingIntentFlags.INSTANCE.getPendingIntentFlags());
    }

    /**
     * alarmRemove is the action that comes back through onReceive, e.g. NORMAL_ALERT_REMOVE.
     * The alertId is the request code, so each alert of one kind gets its own delete
     * PendingIntent.
     */
    public static PendingIntent getDeleteIntent(Context context, int alertId, String alarmRemove) {
        Intent i = new Intent(alarmRemove);
        i.putExtra(KEY_NOTIFICATION_ID, alertId);
        // Using the alertId as the request code keeps each alert's delete PendingIntent distinct,
        // so dismissing alert 7 cancels id 7 and not another alert of the same kind.
        return PendingIntent.getBroadcast(context, alertId, i,
                PendingIntentFlags.INSTANCE.getPendingIntentFlags());
    }

    /**
     * This builds the same kind of PendingIntent as getDeleteIntent, but always with request code 0.
     */
    public static PendingIntent getOfflineDeleteIntent(Context context, int alertId, String alarmRemove) {
        Intent i = new Intent(alarmRemove);
        i.putExtra(KEY_NOTIFICATION_ID, alertId);
        // With request code 0, all offline delete intents for one action share a single
        // PendingIntent.
        return PendingIntent.getBroadcast(context, 0, i, PendingIntentFlags.INSTANCE.getPendingIntentFlags());
    }

    public static PendingIntent getTaskIntent(Context context, int alertId, String taskId) {
        Intent i = new Intent(context, SplashActivity.class);

        // Adds FLAG_ACTIVITY_NEW_TASK so the activity starts in a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(taskId)) {
            i.putExtra(TASK_ID, taskId);
        }
        i.putExtra(KEY_NOTIFICATION_ID, alertId);
        // The current millisecond time is narrowed to int, wrapping freely, so each call almost
        // surely gets a fresh request code and keeps its own task id; two calls in the same
        // millisecond would share one.
        int requestID = (int) System.currentTimeMillis();
        return PendingIntent.getActivity(context, requestID, i,
                PendingIntentFlags.INSTANCE.getPendingIntentFlags());
    }

}
