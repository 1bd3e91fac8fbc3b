package com.thread.TURBO.notification;

import applogger.AppLogger;
import applogger.LogTags;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;
import app.study3.DisposableHolder;
import app.study3.StudySession;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.ParticipantStatus;
import com.thread.TURBO.data.db.TaskNotificationHelper;
import com.thread.TURBO.data.db.entity.TaskNotification;
import com.thread.TURBO.receiver.AlertReceiver;
import com.thread.TURBO.receiver.TaskNotificationReceiver;
import com.thread.TURBO.utils.SingleUtils;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Works like NormalNotificationScheduler for task notifications, on the "Task" channel, with an
 * added check for completed tasks.
 */
public class TaskNotificationScheduler {

    private TaskNotificationHelper taskNotificationHelper;
    private Context context;

    public TaskNotificationScheduler(Context context) {
        this.context = context;
        this.taskNotificationHelper = MainApp.appComponents.getTaskNotificationHelper(context);
    }

    public void scheduleAll() {
        DisposableHolder.addDisposable(loadTodayNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe(this::scheduleAlarms, TaskNotificationScheduler::onScheduleError
                ));
    }

    private void scheduleAlarms(List<TaskNotification> notifications) {
        for (TaskNotification notification : notifications) {
            // A row without a duration cannot get a fire time and is skipped.
            if (notification.duration == null) {
                continue;
            }
            // Nothing is cancelled first. Setting the same pending intent again replaces the
            // earlier alarm.
            long now = MainApp.storageComponents.getApiClient().getCurrentTimeMillis();
            Date fireTime = computeAlarmTime(now, notification.duration);
            // This is read for every row. A value that is not numeric throws
            // NumberFormatException, which ends the loop.
            long uatTimeTravelTime = Long.parseLong(PreferenceCache.get(PrefKeys.uatTimeTravelTime));
            Date currentDate = new Date(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime() + uatTimeTravelTime);
            // Only the day of week, hour and minute are compared. A match posts now instead of
            // setting an alarm.
            if (currentDate.getDay() == fireTime.getDay() && currentDate.getHours() == fireTime.getHours() && currentDate.getMinutes() == fireTime.getMinutes()) {
                showNotification(context, notification.id);
            } else {
                // Measured against the shifted time, then added to the real clock. For example,
                // shifted 08:00 and fire 09:30 give an alarm 5,400,000 ms after the real now.
                long delay = fireTime.getTime() - currentDate.getTime();
                // Only a negative delay is skipped. A zero delay sets an alarm at the real now.
                // The log shows the shifted time, not the fire time.
                if (delay < 0) {
                    AppLogger.infoFormat(LogTags.TAG, "Task: Notification Time %s  has already passed", currentDate.toString());
                    continue;
                }
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, buildPendingIntent(notification.id));
            }
        }
    }

    private void showNotification(Context context, int id) {
        DisposableHolder.addDisposable(MainApp.appComponents.getTaskNotificationHelper(context).get(id)
                .compose(SingleUtils.applyDefault())
                .subscribe(ent -> postNotification(context, id, ent), TaskNotificationScheduler::onShowError
                ));
    }

    /**
     * The request code is the row id. Using TaskNotificationReceiver keeps these intents distinct
     * from normal ones that have the same id.
     */
    private PendingIntent buildPendingIntent(int notificationId) {
        Intent notificationIntent = new Intent(context, TaskNotificationReceiver.class);
        notificationIntent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntentFlags.INSTANCE.getPendingIntentFlags());
    }

    /**
     * Same checks as for normal notifications, but the disabled list is keyed by taskId.
     */
    private void postNotification(Context context, int id, TaskNotification ent) throws Exception {
        String studySession = MainApp.appComponents.getResourceManager().getParticipantStatus();
        AppLogger.debugFormat(LogTags.TAG, "Participant Status : %s ", studySession);
        if (ent == null || (studySession != null && studySession.equalsIgnoreCase(ParticipantStatus.WITHDRAWSTUDY.name()))) {
            return;
        }

        if (MainApp.appComponents.getResourceManager().getParticipant().isActiveWithModifications()) {
            if (MainApp.repositoryProvider.getAccountRepo().getDisabledTaskIds().contains(ent.taskId)) {
                AppLogger.infoFormat(LogTags.TAG, "Task Notification Disabled: ID : %s , Message : %s ", ent.taskId, ent.message);
                return;
            }
        }

        AppLogger.infoFormat(LogTags.TAG, "Task: Notification ID : %s , Notification Message : %s ", ent.taskId, ent.message);

        if (PreferenceCache.getOrDefault(PrefKeys.remindersEnabled, Boolean.TRUE)) {
            StudySession session = MainApp.appComponents.getResourceManager();
            // Without an event type, the notification posts only if the task is not yet completed
            // on the current study day (getDaysSinceStart, not the travel start day). With an
            // event type it posts without that check.
            if (ent.eventType == null) {
                DisposableHolder.addDisposable(MainApp.appComponents.getTaskScheduleHelper(context).isTaskCompleted(ent.taskId, session.getDaysSinceStart())
                        .compose(SingleUtils.applyDefault())
                        .subscribe(completed -> onCompletionChecked(context, id, ent, completed),
                                Throwable::printStackTrace));
            } else {
                postTaskNotification(context, id, ent);
            }
        }
    }

    /**
     * completed is boxed, so a null value throws on unboxing.
     */
    private void onCompletionChecked(Context context, int id, TaskNotification ent, Boolean completed) throws Exception {

        if (!completed) {
            postTaskNotification(context, id, ent);
        }
    }

    private void postTaskNotification(Context context, int id, TaskNotification ent) {

        // The content intent carries taskId. id is the notify id, so a repeated post for the same
        // row replaces the earlier one.
        PendingIntent contentIntent = AlertReceiver.getTaskIntent(context, id, ent.taskId);
        PendingIntent deleteIntent = AlertReceiver.getDeleteIntent(context, id, "com.thread.notification.TASK_ALERT_REMOVE");

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        android.app.Notification notification = new NotificationCompat.Builder(context)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setTicker(ResourceUtils.getFormattedString(R.string.task_reminder))
                .setAutoCancel(true)
                .setChannelId("Task")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(ResourceUtils.getFormattedString(R.string.task_reminder))
                .setContentText(ent.message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(ent.message))
                .build();

        // Before Android N, hides the platform "right_icon" view when both the id and contentView
        // exist.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int icongroupId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (icongroupId != 0 && notification.contentView != null) {
                notification.contentView.setViewVisibility(icongroupId, View.GONE);
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The channel id must match setChannelId("Task") above. Creating it again with the
            // same id does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(NotificationChannelFactory.createChannel("Task", "Task Channel"));
            }
            notificationManager.notify(id, notification);
        }
    }

    /**
     * For example, the duration "PT18H" gives 18:00 on nowMillis's day in the default time zone. A
     * malformed duration throws IllegalArgumentException.
     */
    private Date computeAlarmTime(long nowMillis, String duration) {

        Period period = Period.parse(duration);
        DateTime jodaNow = new DateTime(nowMillis);
        return jodaNow.withTimeAtStartOfDay().plus(period).toDate();
    }

    private static void onShowError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.TAG, "Task Notification Exception : %s ", throwable.getMessage());
    }

    private static void onScheduleError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.TAG, "UAT Time Travel NormalNotification -  scheduleAlert %s : ", throwable.getMessage());
    }

    /**
     * The day key is the stored uatTimeTravelStartDay.
     */
    public io.reactivex.Single<List<TaskNotification>> loadTodayNotifications() {
        int uatTimeTravelStartDay = PreferenceCache.get(PrefKeys.uatTimeTravelStartDay);
        return taskNotificationHelper.loadAllByDay(uatTimeTravelStartDay);
    }
}
