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

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.ParticipantStatus;
import com.thread.TURBO.data.db.NormalNotificationHelper;
import com.thread.TURBO.data.db.entity.NormalNotification;
import com.thread.TURBO.receiver.AlertReceiver;
import com.thread.TURBO.receiver.NormalNotificationReceiver;
import com.thread.TURBO.utils.SingleUtils;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Schedules one day's normal notifications against a shifted "current" time, which is
 * uatTimeTravelDate plus uatTimeTravelTime, rather than against the device clock.
 */
public class NormalNotificationScheduler {

    private NormalNotificationHelper normalNotificationHelper;
    private Context context;

    public NormalNotificationScheduler(Context context) {
        this.context = context;
        this.normalNotificationHelper = MainApp.appComponents.getNormalNotificationHelper(context);
    }

    /**
     * Loads the rows through SingleUtils.applyDefault and passes them to scheduleAlarms. A load
     * failure is only logged.
     */
    public void scheduleAll() {
        DisposableHolder.addDisposable(loadTodayNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe(this::scheduleAlarms, NormalNotificationScheduler::onScheduleError
                ));
    }

    private void scheduleAlarms(List<NormalNotification> notifications) {
        for (NormalNotification notification : notifications) {
            //cancel if already exists
            cancelAlarm(notification.id);
            // The fire time comes from the time provider's day, but the comparison below uses the
            // shifted time.
            long now = MainApp.storageComponents.getApiClient().getCurrentTimeMillis();
            // For example, the duration "PT9H30M" gives 09:30 on the provider's current day.
            Date fireTime = computeAlarmTime(now, notification.duration);
            // This is read again for every row. A stored value that is not numeric throws
            // NumberFormatException, which ends the loop.
            long uatTimeTravelTime = Long.parseLong(PreferenceCache.get(PrefKeys.uatTimeTravelTime));
            Date currentDate = new Date(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime() + uatTimeTravelTime);
            // Only the day of week, hour and minute are compared, not the full date. A match posts
            // the notification now instead of setting an alarm.
            if (currentDate.getDay() == fireTime.getDay() && currentDate.getHours() == fireTime.getHours() && currentDate.getMinutes() == fireTime.getMinutes()) {
                showNotification(context, notification.id);
            } else {
                // The delay is taken against the shifted time but added to the real clock below.
                // For example, shifted 08:00 and fire 09:30 give 5,400,000 ms, so the alarm fires
                // 90 minutes after the real now.
                long delay = fireTime.getTime() - currentDate.getTime();
                // A fire time at or before the shifted time is skipped without logging.
                if (delay <= 0) {
                    continue;
                }
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, buildPendingIntent(notification.id));
            }
        }
    }

    /**
     * The request code is the row id, so there is one pending intent per id. cancelAlarm rebuilds
     * the same intent to find it. NormalNotificationManager builds an identical one, so either
     * class cancels the other's alarm.
     */
    private PendingIntent buildPendingIntent(int notificationId) {
        Intent notificationIntent = new Intent(context, NormalNotificationReceiver.class);
        notificationIntent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntentFlags.INSTANCE.getPendingIntentFlags());
    }

    /**
     * Reads the row again by id and posts what is stored now.
     */
    private void showNotification(Context context, int id) {
        DisposableHolder.addDisposable(MainApp.appComponents.getNormalNotificationHelper(context).get(id)
                .compose(SingleUtils.applyDefault())
                .subscribe(ent -> postNotification(context, id, ent), NormalNotificationScheduler::onShowError
                ));
    }

    /**
     * Does nothing when the row is null or the status equals WITHDRAWSTUDY (case ignored). For
     * participants that are active with modifications, it also does nothing when notificationId is
     * disabled. Posting needs remindersEnabled, which is true when unset.
     */
    private static void postNotification(Context context, int id, NormalNotification ent) throws Exception {
        String studySession = MainApp.appComponents.getResourceManager().getParticipantStatus();
        AppLogger.debugFormat(LogTags.TAG, "Participant Status : %s ", studySession);
        if (ent == null || (studySession != null && studySession.equalsIgnoreCase(ParticipantStatus.WITHDRAWSTUDY.name()))) {
            return;
        }

        if (MainApp.appComponents.getResourceManager().getParticipant().isActiveWithModifications()) {
            if (MainApp.repositoryProvider.getAccountRepo().getDisabledCustomNotificationIds().contains(ent.notificationId)) {
                AppLogger.infoFormat(LogTags.TAG, "Normal Notification Disabled: ID : %s , Message : %s ", ent.notificationId, ent.message);
                return;
            }
        }

        AppLogger.infoFormat(LogTags.TAG, "Normal: Notification ID : %s , Notification Message : %s ", ent.notificationId, ent.message);

        if (PreferenceCache.getOrDefault(PrefKeys.remindersEnabled, Boolean.TRUE)) {

            PendingIntent contentIntent = AlertReceiver.getContentIntent(context, id);
            PendingIntent deleteIntent = AlertReceiver.getDeleteIntent(context, id, "com.thread.notification.NORMAL_ALERT_REMOVE");
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            android.app.Notification notification = new NotificationCompat.Builder(context)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(largeIcon)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setTicker(ResourceUtils.getFormattedString(R.string.reminder))
                    .setAutoCancel(true)
                    .setChannelId("Custom")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentTitle(ResourceUtils.getFormattedString(R.string.reminder))
                    .setContentText(ent.message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(ent.message))
                    .build();
            // Before Android N, hides the platform "right_icon" view in the collapsed layout, but
            // only if both the id and contentView exist.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                int icongroupId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (icongroupId != 0 && notification.contentView != null) {
                    notification.contentView.setViewVisibility(icongroupId, View.GONE);
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                // From Android O a post needs the channel set in setChannelId. Creating "Custom"
                // again with the same id does not duplicate it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(NotificationChannelFactory.createChannel("Custom", "Custom Channel"));
                }
                // The row id is the notification id, so a second post for the same row replaces
                // the first.
                notificationManager.notify(id, notification);
            }
        }

    }

    /**
     * Returns the start of nowMillis's day in the default time zone plus an ISO-8601 period. A
     * malformed duration throws IllegalArgumentException.
     */
    private Date computeAlarmTime(long nowMillis, String duration) {

        Period period = Period.parse(duration);
        DateTime jodaNow = new DateTime(nowMillis);
        return jodaNow.withTimeAtStartOfDay().plus(period).toDate();
    }

    private static void onScheduleError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.TAG, "UAT Time Travel NormalNotification -  scheduleAlert %s : ", throwable.getMessage());
    }

    /**
     * The day key is the stored uatTimeTravelStartDay, not the study day.
     */
    public io.reactivex.Single<List<NormalNotification>> loadTodayNotifications() {
        int uatTimeTravelStartDay = PreferenceCache.get(PrefKeys.uatTimeTravelStartDay);
        return normalNotificationHelper.loadAllByDay(uatTimeTravelStartDay);
    }

    private static void onShowError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.TAG, "Normal Notification Exception %s ", throwable.getMessage());
    }

    /**
     * An id of -1 means there is nothing to cancel. A missing alarm service throws
     * NullPointerException.
     */
    public void cancelAlarm(int id) {
        if (id == -1) {
            return;
        }
        PendingIntent pendingIntent = buildPendingIntent(id);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Objects.requireNonNull(alarmManager).cancel(pendingIntent);
    }
}
