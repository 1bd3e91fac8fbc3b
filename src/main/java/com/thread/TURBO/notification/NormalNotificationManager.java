/*
 * Stores custom reminders from the server model as NormalNotification rows and arms or cancels one
 * AlarmManager alarm per row. When refreshNotifications is told the set changed, it clears the
 * table and refills it through convertAndInsert, and it sends the create broadcast in both cases.
 * rescheduleAll and scheduleNextWeek load rows and hand them to rescheduleAsync, which runs
 * scheduleAlarm for each row on the io scheduler and then writes the rows back. Every alarm uses
 * the row id as its request code, so buildPendingIntent gives matching intents for arming and for
 * cancelAlarm.
 */
package com.thread.TURBO.notification;

import applogger.AppLogger;
import applogger.LogTags;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.data.db.NormalNotificationHelper;
import com.thread.TURBO.data.db.entity.NormalNotification;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.model.TaskScheduleAndNotifications.ParticipantCustomNotifications;
import com.thread.TURBO.receiver.NormalNotificationReceiver;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.SingleUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.study3.DisposableHolder;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.talberia.backbone.utils.FormatHelper;

public class NormalNotificationManager {

    /**
     * Database access for NormalNotification rows, taken from the app components in the
     * constructor; every load, insert, update and clear in this class goes through it.
     */
    private NormalNotificationHelper normalNotificationHelper;
    private Context context;

    public NormalNotificationManager(Context context) {
        this.context = context;
        this.normalNotificationHelper = MainApp.appComponents.getNormalNotificationHelper(context);
    }

    /**
     * The fire time is midnight of the row's scheduleDay, counted from the provider's current day,
     * plus the duration. Any exception, such as a
     * malformed duration, is logged and swallowed, so the loop in rescheduleAlarms goes on to the
     * next row.
     */
    public void scheduleAlarm(NormalNotification notification) {
        try {

            PendingIntent pendingIntent = buildPendingIntent(notification.id);

            long now = MainApp.storageComponents.getApiClient().getCurrentTimeMillis();
            int daysSinceStart = MainApp.appComponents.getResourceManager().getDaysSinceStart();
            // The offset is scheduleDay minus the participant's current study day, applied to the
            // provider's clock. For example, scheduleDay 5 on study day 3 moves two days ahead,
            // and with a duration of PT9H30M the alarm is set for 09:30 on that date.
            long dayMillis = new DateTime(now).plusDays(notification.scheduleDay - daysSinceStart).getMillis();
            Date fireTime = computeAlarmTime(dayMillis, notification.duration);
            setAlarm(context, pendingIntent, fireTime);
        } catch (Exception ex) {
            AppLogger.errorFormat(LogTags.TAG, "NormalNotification -  createAlert: ", ex);
        }
    }

    public void rescheduleAll() {
        DisposableHolder.addDisposable(normalNotificationHelper.getScheduledNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe(this::rescheduleAsync, NormalNotificationManager::onRescheduleError
                ));
    }

    private void cancelAlarms(List notifications) throws Exception {
        // The raw list is cast to NormalNotification rows; cancelAlarm returns early for an id of
        // -1, so such rows are passed over.
        for (NormalNotification notification : (List<NormalNotification>) notifications) {
            cancelAlarm(notification.id);
        }
    }

    private static void onCancelError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.TAG, "NormalNotification -  cancelScheduledAlerts: ", throwable.getMessage());
    }

    private static void onRescheduleError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.TAG, "NormalNotification -  rescheduleAlert %s : ", throwable.getMessage());
    }

    /**
     * Persists the isScheduled flags that rescheduleAlarms set in memory; it runs only after the
     * whole loop has completed.
     */
    private void updateNotifications(List<NormalNotification> notifications) throws Exception {
        normalNotificationHelper.update(notifications);
    }

    private Date computeAlarmTime(long nowMillis, String duration) {
        // Period.parse expects an ISO-8601 period such as PT8H and throws on anything else, which
        // scheduleAlarm catches. With nowMillis at 15:42 and PT8H, the result is 08:00 of that
        // same day in the default zone, even though that is earlier than nowMillis.
        Period period = Period.parse(duration);
        DateTime jodaNow = new DateTime(nowMillis);
        return jodaNow.withTimeAtStartOfDay().plus(period).toDate();

    }

    /**
     * Marks each row after its scheduleAlarm call. Completable.fromCallable discards the true
     * value and only signals completion or error.
     */
    private Object rescheduleAlarms(List<NormalNotification> notifications) throws Exception {
        for (NormalNotification notification : notifications) {
            scheduleAlarm(notification);
            notification.isScheduled = true;
        }
        return true;
    }

    /**
     * The loop runs off the main thread and the database write runs only after it completes; an
     * error in the loop skips the write and is only printed.
     */
    private void rescheduleAsync(List<NormalNotification> notifications) {
        DisposableHolder.addDisposable(io.reactivex.Completable.fromCallable(() -> rescheduleAlarms(notifications))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> updateNotifications(notifications), Throwable::printStackTrace));
    }


    /**
     * Passes the current study day plus seven to loadAllTillDay, so study day 10 gives 17; rows
     * whose time has already passed are dropped later by setAlarm.
     */
    public void scheduleNextWeek() {
        DisposableHolder.addDisposable(loadUpcomingNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe(this::rescheduleAsync, NormalNotificationManager::onScheduleError
                ));
    }

    private static void onScheduleError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.TAG, "NormalNotification -  scheduleAlert %s : ", throwable.getMessage());
    }

    public io.reactivex.Single<List<NormalNotification>> loadUpcomingNotifications() {
        int daysSinceStart = MainApp.appComponents.getResourceManager().getDaysSinceStart();
        return normalNotificationHelper.loadAllTillDay(daysSinceStart + 7);
    }

    public void refreshNotifications(ArrayList<ParticipantCustomNotifications> participantCustomNotifications, boolean isNotificationChanged) {

        // Only a changed set rewrites the table; the broadcast below is sent either way.
        if (isNotificationChanged) {
            replaceNotifications(participantCustomNotifications);
        }
        context.sendBroadcast(new Intent("com.thread.notification.NORMAL_ALERT_CREATE"));
    }

    private void replaceNotifications(ArrayList<TaskScheduleAndNotifications.ParticipantCustomNotifications> notifications) {
        // Clearing first means entries removed on the server leave no stale rows; if the new list
        // is null, convertAndInsert returns early and the table stays empty.
        normalNotificationHelper.clear();
        convertAndInsert(notifications);
    }

    public void convertAndInsert(ArrayList<ParticipantCustomNotifications> participantCustomNotifications) {

        List<NormalNotification> normalNotificationList = new ArrayList<>();
        // A null list inserts nothing, while an empty list still reaches insertNotifications as an
        // empty batch.
        if (participantCustomNotifications == null) {
            return;
        }

        for (ParticipantCustomNotifications participantCustomNotification : participantCustomNotifications) {
            NormalNotification normalNotification = new NormalNotification();

            normalNotification.notificationId = participantCustomNotification.notificationId;
            normalNotification.message = participantCustomNotification.message;
            // The server's delay becomes the ISO period that computeAlarmTime parses, and the
            // server id is kept as notificationUUID, not as the row id.
            normalNotification.duration = participantCustomNotification.delay;
            normalNotification.scheduleDay = participantCustomNotification.scheduleDay;
            normalNotification.type = participantCustomNotification.scheduleType;
            normalNotification.notificationUUID = participantCustomNotification.id;
            // A localized message replaces the server text only once the language is confirmed and
            // a key exists. The server text is the Sydalio fallback.
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                if (participantCustomNotification.notificationMlKey != null) {
                    normalNotification.message = Sydalio.getString(participantCustomNotification.notificationMlKey, participantCustomNotification.message);
                }
            }
            normalNotificationList.add(normalNotification);
        }
        insertNotifications(normalNotificationList);
    }

    public void insertNotifications(List<NormalNotification> normalNotificationList) {
        AppLogger.debugFormat(LogTags.TAG, "Normal Notifications are generated and saving to DB size : %s ", normalNotificationList.size());
        normalNotificationHelper.insert(normalNotificationList);
    }

    private void setAlarm(Context context, PendingIntent alertPendingIntent, Date fireTime) {
        // Past fire times are skipped silently. AlarmManager.RTC does not wake the device, and set
        // is inexact on newer platforms, which is why the log says "on or near".
        if (fireTime.before(new Date())) {
            return;
        }
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Objects.requireNonNull(alarmManager)
                    .set(AlarmManager.RTC, fireTime.getTime(), alertPendingIntent);
            DateFormat format = FormatHelper.getFormat(DateFormat.LONG, DateFormat.LONG);
            AppLogger.infoFormat(LogTags.TAG, "NormalNotification - Alarm  Created. Executing on or near %s ", format.format(fireTime));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request code is the row id, and PendingIntent matching ignores extras, so the same id
     * gives an intent that matches for cancel.
     */
    private PendingIntent buildPendingIntent(int notificationId) {
        Intent notificationIntent = new Intent(context, NormalNotificationReceiver.class);
        notificationIntent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntentFlags.INSTANCE.getPendingIntentFlags());
    }

    public void cancelAlarm(int id) {
        // An id of -1 means no alarm, so the method returns without touching the alarm service.
        if (id == -1) {
            return;
        }
        PendingIntent pendingIntent = buildPendingIntent(id);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Objects.requireNonNull(alarmManager).cancel(pendingIntent);
    }


    /**
     * Cancels the alarms of rows from getScheduledNotifications but leaves the rows and their
     * isScheduled flags in the database.
     */
    public void cancelAllAlarms() {
        DisposableHolder.addDisposable(normalNotificationHelper.getScheduledNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe(this::cancelAlarms, NormalNotificationManager::onCancelError
                ));
    }
}
