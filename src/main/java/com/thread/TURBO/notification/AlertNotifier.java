/*
 * Turns server task notification records into stored TaskNotification rows and sets AlarmManager
 * alarms that fire TaskNotificationReceiver. refreshNotifications clears and regenerates the rows
 * when full data was loaded, then broadcasts an action. scheduleAllAlerts and rescheduleAlerts
 * load rows and hand them to scheduleAlerts, which creates each alarm on an io thread, flags the
 * rows and writes them back on the main thread. An alarm's time is the start of the current API
 * client day plus the ISO-8601 period in the row's duration. Cancelling rebuilds the same
 * PendingIntent from the row id, so the alarm it matches is removed.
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
import com.thread.TURBO.data.db.TaskNotificationHelper;
import com.thread.TURBO.data.db.entity.TaskNotification;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.receiver.TaskNotificationReceiver;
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
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.talberia.backbone.utils.FormatHelper;

import app.session.PreferenceCache;

public class AlertNotifier {
    /**
     * Used to reach the alarm service, send broadcasts and build PendingIntents.
     */
    private Context context;

    /**
     * The store of TaskNotification rows that every load, insert, update and clear in this class
     * goes through.
     */
    private TaskNotificationHelper taskNotificationHelper;

    public AlertNotifier(Context context) {
        this.context = context;
        this.taskNotificationHelper = MainApp.appComponents.getTaskNotificationHelper(context);
    }

    /**
     * When isFullDataLoaded is false the stored rows are left as they are, but the broadcast is
     * still sent.
     */
    public void refreshNotifications(ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> notifications, boolean isFullDataLoaded) {
        if (isFullDataLoaded)
            replaceNotifications(notifications);
        context.sendBroadcast(new Intent("com.thread.notification.TASK_ALERT_CREATE"));
    }

    private void replaceNotifications(ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> notifications) {
        // Clearing first means the generated rows replace what was stored instead of being added
        // next to it.
        taskNotificationHelper.clear();
        generateNotifications(notifications);
    }

    /**
     * Loads rows up to seven days past the current study day; for example, day 10 loads rows
     * through day 17. Errors are only logged, and the subscription is kept in DisposableHolder.
     */
    public void scheduleAllAlerts() {
        DisposableHolder.addDisposable(loadUpcomingNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe(
                        notifications -> scheduleAlerts(notifications),
                        throwable -> logScheduleError(throwable)
                ));
    }

    private static void logScheduleError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.NOTIFICATION, "Task Notifications scheduleAlerts :  ", throwable.getMessage());
    }

    public void saveNotifications(List<TaskNotification> notifications) {
        AppLogger.debugFormat(LogTags.NOTIFICATION, "Task Notifications are generated and saving to DB size : %s ", notifications.size());
        taskNotificationHelper.insert(notifications);
    }

    /**
     * A null list saves nothing at all, while an empty list still calls saveNotifications with an
     * empty list.
     */
    public void generateNotifications(ArrayList<TaskScheduleAndNotifications.ParticipantTaskNotifications> notifications) {
        List<TaskNotification> taskNotifications = new ArrayList<>();
        if (null != notifications) {
            for (TaskScheduleAndNotifications.ParticipantTaskNotifications participantTaskNotification : notifications) {
                TaskNotification notification = new TaskNotification();
                notification.taskId = participantTaskNotification.taskId;
                notification.message = participantTaskNotification.message;
                // The server delay becomes the ISO-8601 period that computeNotificationTime later
                // parses.
                notification.duration = participantTaskNotification.delay;
                notification.scheduleDay = participantTaskNotification.scheduleDay;
                notification.type = participantTaskNotification.scheduleType;
                notification.eventType = participantTaskNotification.delayType;
                notification.eventTime = participantTaskNotification.eventTime;
                notification.notificationUUID = participantTaskNotification.id;
                notification.notificationMLKey = participantTaskNotification.notificationMlKey;
                notification.callReminderNotificationKey = participantTaskNotification.callRemindersMlKey;
                notification.taskInstanceUUID = participantTaskNotification.taskInstanceId;

                // The message is replaced by the Sydalio lookup for the key, with the server
                // message passed as the second argument.
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    // When translation is on, a null taskType is not telehealth. This match is
                    // case-sensitive, while isTelehealthTask ignores case.
                    if ("telehealth".equals(participantTaskNotification.taskType) && notification.eventType != null) {
                        // For telehealth rows with an eventType, only the call-reminder key is
                        // used, even when a notification key is also present.
                        if (notification.callReminderNotificationKey != null)
                            notification.message = Sydalio.getString(participantTaskNotification.callRemindersMlKey, participantTaskNotification.message);

                    } else if (notification.notificationMLKey != null)
                        notification.message = Sydalio.getString(participantTaskNotification.notificationMlKey, participantTaskNotification.message);
                }
                // A telehealth task in any letter case is dropped when isTelehealthAllowed is
                // false; every other task is always kept.
                if (isTelehealthTask(participantTaskNotification.taskType)) {
                    if (isTelehealthAllowed())
                        taskNotifications.add(notification);
                } else
                    taskNotifications.add(notification);
            }
            saveNotifications(taskNotifications);
        }
    }

    /**
     * Adds the period to midnight of taskRunTime's day in the default zone. For example, a run
     * time of 14:30 with "PT9H30M" gives 09:30 that day, and "P1DT8H0M" gives 08:00 the next day.
     * A malformed period throws IllegalArgumentException, which createAlert catches.
     */
    private Date computeNotificationTime(long taskRunTime, String duration) {
        PeriodFormatter formatter = ISOPeriodFormat.standard();
        Period period = formatter.parsePeriod(duration);
        //combine period with task run time
        return new DateTime(taskRunTime)
                .withTimeAtStartOfDay()
                .plus(period)
                .toDate();
    }

    /**
     * -1 is skipped. AlarmManager cancels the alarm whose PendingIntent matches, so rebuilding it
     * with the same request code and receiver class is what finds the alarm that was set.
     */
    public void cancelAlert(int notificationUUID) {
        if (notificationUUID == -1)
            return;
        PendingIntent intent = createPendingIntent(notificationUUID);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Throws NullPointerException if the alarm service is unavailable.
        Objects.requireNonNull(alarmManager).cancel(intent);
    }

    /**
     * Cancels the alarm of each row that getScheduledNotifications returns. The rows themselves
     * are not updated, so their isScheduled flags stay as they were.
     */
    public void cancelAllAlerts() {
        DisposableHolder.addDisposable(taskNotificationHelper.getScheduledNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe(list -> cancelScheduledAlerts(list),
                        throwable -> logCancelError(throwable)
                ));
    }

    private static void logCancelError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.NOTIFICATION, "Task Notifications cancelScheduledAlerts :  ", throwable.getMessage());
    }

    private void cancelScheduledAlerts(List<TaskNotification> notifications) throws Exception {
        for (TaskNotification notification :
                notifications) {
            cancelAlert(notification.id);
        }
    }

    /**
     * The flag is set only in memory here; updateNotifications saves it afterwards. Every row is
     * flagged, including rows that createAlert skipped because of a null duration or a past time.
     * The return value only satisfies Callable, and the Completable discards it.
     */
    private Object markAlertsScheduled(List<TaskNotification> list) throws Exception {
        for (TaskNotification notification :
                list) {
            createAlert(notification);
            notification.isScheduled = true;
        }
        return true;
    }

    private void updateNotifications(List<TaskNotification> list) throws Exception {
        taskNotificationHelper.update(list);
    }

    /**
     * Alarms are created on an io thread, and the rows are updated on the main thread only after
     * that finishes. If the callable throws, no row is updated and the stack trace is printed.
     */
    private void scheduleAlerts(List<TaskNotification> list) {
        DisposableHolder.addDisposable(io.reactivex.Completable.fromCallable(() -> markAlertsScheduled(list))
                .subscribeOn(io.reactivex.schedulers.Schedulers
                        .io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers
                        .mainThread())
                .subscribe(() -> updateNotifications(list),
                        Throwable::printStackTrace));
    }

    /**
     * A time before now is dropped without an alarm. Only SecurityException is caught here, so
     * other failures reach the catch in createAlert.
     */
    private void scheduleAlarm(PendingIntent alarmIntent, Date notificationTime) {
        DateFormat df;
        if (notificationTime.before(new Date()))
            return;
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device. On newer Android versions set
            // may fire inexactly, which the "on or near" wording of the log reflects.
            Objects.requireNonNull(alarmManager).set(AlarmManager.RTC_WAKEUP, notificationTime.getTime(), alarmIntent);
            df = FormatHelper.getFormat(DateFormat.LONG, DateFormat.LONG);
            AppLogger.infoFormat(LogTags.NOTIFICATION, "TaskNotification - Alarm  Created. Executing on or near %s ", df.format(notificationTime));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The row id is both the request code and the extra the receiver reads. The construction
     * matches ReminderNotifier.createPendingIntent, so either class can cancel or replace an alarm
     * the other set for the same id.
     */
    private PendingIntent createPendingIntent(int notificationUUID) {
        Intent intent = new Intent(context, TaskNotificationReceiver.class);
        intent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationUUID);
        PendingIntentFlags pendingIntentFlags = PendingIntentFlags.INSTANCE;

        return PendingIntent.getBroadcast(
                context,
                notificationUUID,
                intent,
                pendingIntentFlags.getPendingIntentFlags());
    }

    /**
     * A row with a null duration gets no alarm. The base time comes from the API client's clock
     * rather than the device clock, and any exception, such as a bad period, is logged.
     */
    public void createAlert(TaskNotification notification) {
        try {
            if (notification.duration != null) {
                PendingIntent pendingIntent = createPendingIntent(notification.id);
                long mockTime = MainApp.storageComponents.getApiClient().getCurrentTimeMillis();
                Date notificationTime = computeNotificationTime(mockTime, notification.duration);
                scheduleAlarm(pendingIntent, notificationTime);
            }
        } catch (Exception e) {
            AppLogger.errorFormat(LogTags.NOTIFICATION, "NormalNotification -  createAlert: " , e);
        }
    }

    /**
     * The day limit is the current study day plus seven.
     */
    public io.reactivex.Single<List<TaskNotification>> loadUpcomingNotifications() {
        return taskNotificationHelper.loadAllTillDay(MainApp.appComponents.getResourceManager().getDaysSinceStart() + 7);
    }

    /**
     * Sends the rows that getScheduledNotifications returns down the same path as
     * scheduleAllAlerts. Setting an alarm with a matching PendingIntent replaces the earlier one,
     * so rescheduling does not create duplicate alarms.
     */
    public void rescheduleAlerts() {
        DisposableHolder.addDisposable(taskNotificationHelper.getScheduledNotifications()
                .compose(SingleUtils.applyDefault())
                .subscribe(
                        notifications -> scheduleAlerts(notifications),
                        throwable -> logRescheduleError(throwable)
                ));
    }

    private static void logRescheduleError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.NOTIFICATION, "Task Notifications rescheduleAlerts :  ", throwable.getMessage());

    }

    /**
     * Allowed unless "country" is true; in that case the result is "isTelehealthEnable", which is
     * false when missing. If "country" is false or missing, the result is always true.
     */
    private boolean isTelehealthAllowed() {
        if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
            return (PreferenceCache.getPreferences(true).getBoolean("isTelehealthEnable", false));
        }
        return true;
    }

    /**
     * Ignores case, and a null taskType gives false.
     */
    public boolean isTelehealthTask(String taskType) {
        return "telehealth".equalsIgnoreCase(taskType);
    }
}
