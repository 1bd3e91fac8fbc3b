package com.thread.TURBO.receiver;

import applogger.AppLogger;
import applogger.LogTags;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.ParticipantStatus;
import com.thread.TURBO.data.db.entity.TaskNotification;
import com.thread.TURBO.notification.NotificationChannelFactory;
import com.thread.TURBO.utils.SingleUtils;

import app.study3.DisposableHolder;
import app.study3.StudySession;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;

import app.services.OfflineAlertManager;

/**
 * Posts task reminders by alert id. Id 0 is reserved for the offline alert instead of a stored
 * task notification.
 */
public class TaskNotificationReceiver extends BroadcastReceiver {

    /**
     * Builds and posts the reminder on the "Task" channel. Dismissing it sends TASK_ALERT_REMOVE
     * back to AlertReceiver.
     */
    private void showNotification(Context context, int alertId, TaskNotification notification) {
        // getTaskIntent uses a time-based request code, so each notification keeps its own task id
        // extra.
        PendingIntent contentIntent = AlertReceiver.getTaskIntent(context, alertId, notification.taskId);

        PendingIntent deleteIntent = AlertReceiver.getDeleteIntent(context,
                alertId,
                AlertReceiver.TASK_ALERT_REMOVE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setTicker(ResourceUtils.getFormattedString(R.string.task_reminder))
                .setAutoCancel(true)
                .setChannelId("Task")
                .setPriority(1)
                .setContentTitle(ResourceUtils.getFormattedString(R.string.task_reminder))
                .setContentText(notification.message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message));

        Notification n = builder.build();

        // Before API 24 the right_icon view is hidden when the platform defines it; getIdentifier
        // returns 0 otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Remove right icon from Notification bar for Regular (expanded) layout
            Resources resources = context.getResources();
            int resourceId = resources.
                    getIdentifier("right_icon", "id",
                            android.R.class.getPackage().getName());
            if (resourceId != 0) {
                if (n.contentView != null) {
                    n.contentView.setViewVisibility(resourceId, View.GONE);
                }
            }
        }

        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            // The channel exists only on API 26 and later. Its id "Task" matches the string given
            // to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(NotificationChannelFactory.createChannel("Task",
                        "Task Channel"));
            }
            // Reusing alertId as the notification id means a repeat alert replaces the earlier
            // one.
            nm.notify(alertId, n);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final int alertId = intent.getIntExtra(AlertReceiver.KEY_NOTIFICATION_ID, 0);

        // A missing extra also yields 0. Such a broadcast shows the offline notification, so a
        // task notification stored under id 0 is never shown.
        if (alertId == 0) {
            OfflineAlertManager alertHelper = new OfflineAlertManager();
            alertHelper.showOfflineNotification();
            return;
        }

        DisposableHolder.addDisposable(MainApp.appComponents
                .getTaskNotificationHelper(context)
                .get(alertId)
                .compose(SingleUtils.applyDefault())
                .subscribe(notification -> {
                            String participantStatus = MainApp.appComponents.getResourceManager().getParticipantStatus();
                            AppLogger.debugFormat(LogTags.TAG, "Participant Status : %s ", participantStatus);
                            if (notification != null) {
                                // A null participant status counts as not withdrawn. Only a
                                // case-insensitive WITHDRAWSTUDY match suppresses the reminder.
                                if (participantStatus == null || !participantStatus.equalsIgnoreCase(ParticipantStatus.WITHDRAWSTUDY.name())) {
                                    // Disabled task ids are matched on taskId, not alertId, and
                                    // only for participants active with modifications.
                                    if ((MainApp.appComponents.getResourceManager().getParticipant().isActiveWithModifications()) &&
                                            MainApp.repositoryProvider.getAccountRepo().getDisabledTaskIds().contains(notification.taskId)) {
                                        AppLogger.infoFormat(LogTags.TAG, "Task Notification Disabled: ID : %s , Message : %s ", notification.taskId, notification.message);
                                    } else {
                                        AppLogger.infoFormat(LogTags.TAG, "Task: Notification ID : %s , Notification Message : %s ", notification.taskId, notification.message);

                                        Boolean remindersEnabled = PreferenceCache.getOrDefault(PrefKeys.remindersEnabled, true);

                                        if (remindersEnabled) {
                                            StudySession studySession = MainApp.appComponents.getResourceManager();

                                            // Without an event type, notify only while the task is not completed
                                            if (notification.eventType == null) {
                                                // Completion is checked for the current study day,
                                                // getDaysSinceStart. A failed lookup is only printed
                                                // and shows nothing.
                                                DisposableHolder.addDisposable(MainApp.appComponents
                                                        .getTaskScheduleHelper(context)
                                                        .isTaskCompleted(notification.taskId, studySession.getDaysSinceStart())
                                                        .compose(SingleUtils.applyDefault())
                                                        .subscribe(completed -> {
                                                                    if (!completed) {
                                                                        showNotification(context, alertId, notification);
                                                                    }
                                                                },
                                                                Throwable::printStackTrace));
                                            } else {
                                                // Notifications with an event type are shown without
                                                // a completion check.
                                                showNotification(context, alertId, notification);
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        e -> AppLogger.errorFormat(LogTags.TAG, "Task Notification Exception : %s ", e.getMessage())));
    }
}
