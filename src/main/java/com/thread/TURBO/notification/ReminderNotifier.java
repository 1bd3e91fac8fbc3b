/*
 * Schedules call-reminder alarms for telehealth appointments. scheduleAllAppointmentAlerts loads
 * every appointment, then for each one loads its reminder rows by taskInstanceUUID, then the task
 * schedule by visitId, and finally runs scheduleUpcomingNotifications. updateAppointmentAlerts
 * does the same for one appointment and a given taskId through scheduleNotifications. Each
 * reminder's time is the appointment start plus or minus its eventTime minutes: the row gets a
 * matching ISO duration, is saved, and an alarm is set. cancelAlertsByAppointmentId finds the
 * appointment, cancels each reminder's alarm and clears its stored duration. Every step is a
 * chained asynchronous subscription kept in DisposableHolder.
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
import com.thread.TURBO.data.db.TelehealthAppointmentHelper;
import com.thread.TURBO.data.db.entity.TaskNotification;
import com.thread.TURBO.data.db.entity.TelehealthAppointment;
import com.thread.TURBO.receiver.TaskNotificationReceiver;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.SingleUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.study3.DisposableHolder;

import org.talberia.backbone.utils.FormatHelper;

public class ReminderNotifier {

    //Handles the notification of call reminders

    private Context context;
    /**
     * The store that reminder rows are read from and saved to.
     */
    private TaskNotificationHelper taskNotificationHelper;
    /**
     * The source of the appointments that scheduleAllAppointmentAlerts loads.
     */
    private TelehealthAppointmentHelper telehealthAppointmentHelper;

    public ReminderNotifier(Context context) {
        this.context = context;
        taskNotificationHelper = MainApp.appComponents.getTaskNotificationHelper(context);
        telehealthAppointmentHelper = MainApp.appComponents.getTelehealthAppointmentHelper(context);
    }

    /**
     * Unlike scheduleUpcomingNotifications, this does not check the appointment status, a past
     * start time or a null schedule; schedule must be non-null because schedule.taskId is read. A
     * reminder time already in the past still reaches setAlarm, and AlarmManager delivers alarms
     * set in the past right away.
     */
    private void scheduleNotifications(List<TaskNotification> notifications, TelehealthAppointment appointment, TaskSchedule schedule) {
        AtomicInteger counter = new AtomicInteger();
        for (TaskNotification notification : notifications) {
            //Override with Sydalio translations when translation is enabled
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                if (notification.callReminderNotificationKey != null)
                    notification.message = Sydalio.getString(notification.callReminderNotificationKey, notification.message);
            }
            // Rows are changed only when the appointment's visitId equals the schedule's taskId;
            // otherwise they are left untouched.
            if (appointment.visitId.equals(schedule.taskId)) {
                long TimeDifference = appointment.startTime - (Calendar.getInstance().getTimeInMillis());
                long diffDays = TimeUnit.DAYS.convert(TimeDifference, TimeUnit.MILLISECONDS);
                Calendar calendar = Calendar.getInstance();
                // "ontime" and "after" both add eventTime and "before" subtracts it; any other
                // value leaves the calendar at now. eventType must be non-null. For example, a
                // 10:00 start with "15 minutes" and "before" gives 09:45.
                if (notification.eventType.equals("ontime")) {
                    calendar.setTime(new Date(appointment.startTime + parseMinutesToMillis(notification.eventTime)));
                } else if (notification.eventType.equals("after")) {
                    calendar.setTime(new Date(appointment.startTime + parseMinutesToMillis(notification.eventTime)));
                } else if (notification.eventType.equals("before")) {
                    calendar.setTime(new Date(appointment.startTime - parseMinutesToMillis(notification.eventTime)));
                }
                diffDays = calendarDaysFromToday(calendar);
                // Zero or a negative count leaves out the D part, so a reminder on an earlier day
                // also yields a period that lands on today's date.
                String days = diffDays > 0 ? diffDays + "D" : "";
                // This mixes the number of calendar days until the reminder's day with the reminder's
                // local hour and minute. For example, 2 days ahead with a reminder at 09:05 gives
                // "P2DT9H5M". AlertNotifier.computeNotificationTime adds that to the start of the
                // current day, which gives 09:05 two days later.
                String duration = "P" + days + "T" + calendar.get(Calendar.HOUR_OF_DAY) + "H" + calendar.get(Calendar.MINUTE) + "M";
                System.out.println("Days: " + TimeUnit.DAYS.convert(TimeDifference, TimeUnit.MILLISECONDS));

                // The row is saved with isScheduled false and the new duration before the alarm is
                // set. That duration is what AlertNotifier.computeNotificationTime reads if this
                // row later goes through AlertNotifier.createAlert.
                notification.isScheduled = false;
                notification.duration = duration;
                taskNotificationHelper.update(notification);
                // Repeats the calendar arithmetic as epoch milliseconds. An unmatched eventType
                // leaves 0, the epoch, which is a past time.
                long startTime = 0;
                if (notification.eventType.equals("ontime")) {
                    startTime = appointment.startTime + parseMinutesToMillis(notification.eventTime);
                } else if (notification.eventType.equals("after")) {
                    startTime = appointment.startTime + parseMinutesToMillis(notification.eventTime);
                } else if (notification.eventType.equals("before")) {
                    startTime = appointment.startTime - parseMinutesToMillis(notification.eventTime);
                }
                setNotificationAlarm(notification, startTime);
            }
            counter.getAndIncrement();
        }
    }

    //Clears the last set duration
    private void clearDuration(TaskNotification notification) {
        // A null duration makes AlertNotifier.createAlert skip this row.
        notification.duration = null;
        taskNotificationHelper.update(notification);
    }

    /**
     * Takes the text before the first space and reads it as minutes; for example, "15 minutes"
     * gives 15 * 60000 = 900000. A string with no space throws StringIndexOutOfBoundsException, a
     * non-numeric prefix throws NumberFormatException, and null throws NullPointerException.
     */
    private long parseMinutesToMillis(String minutes) {
        String time = minutes.substring(0, minutes.indexOf(' '));
        return Long.parseLong(time) * 1000 * 60;
    }

    //Number of calendar days from the start of today to the start of the target's day
    private long calendarDaysFromToday(Calendar target) {
        Calendar today = Calendar.getInstance();
        // Works on a clone so the caller's calendar keeps its hour and minute for the duration
        // string.
        Calendar day = (Calendar) target.clone();
        for (Calendar c : new Calendar[]{today, day}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes; for example, two
        // days that span a spring-forward change are 47 hours apart, 47/24 ≈ 1.96, which rounds to
        // 2.
        return Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    //Sets an alarm for the pending intent and date passed
    private void setAlarm(PendingIntent alarmIntent, Date notificationTime) {
        DateFormat df;
        // Unlike AlertNotifier.scheduleAlarm, there is no past-time check here.
        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device. Any failure here is only
            // printed, so the caller still goes on as if the alarm exists.
            Objects.requireNonNull(alarmMgr).set(AlarmManager.RTC_WAKEUP, notificationTime.getTime(), alarmIntent);
            df = FormatHelper.getFormat(DateFormat.LONG, DateFormat.LONG);
            AppLogger.infoFormat(LogTags.NOTIFICATION, "CallNotification - Alarm  Created. Executing on or near %s ", df.format(notificationTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Creates a pending intent with the notificationUUID being the requestCode
    private PendingIntent createPendingIntent(int notificationUUID) {
        // Built the same way as AlertNotifier's, so an alarm set here can be cancelled or replaced
        // from either class. A later set with the same id replaces the earlier alarm.
        Intent intent = new Intent(context, TaskNotificationReceiver.class);
        intent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationUUID);
        PendingIntentFlags pendingIntentFlags = PendingIntentFlags.INSTANCE;

        return PendingIntent.getBroadcast(
                context,
                notificationUUID,
                intent,
                pendingIntentFlags.getPendingIntentFlags());
    }

    private io.reactivex.Single<List<TelehealthAppointment>> loadAllAppointments() {
        return telehealthAppointmentHelper.loadAll();
    }

    /**
     * A null list is ignored. For each row, the alarm is cancelled first and then the duration is
     * cleared and saved.
     */
    private void cancelNotifications(List<TaskNotification> notifications) throws Exception {
        if (notifications != null) {
            for (TaskNotification notification : notifications) {
                cancelAlert(notification.id);
                clearDuration(notification);
            }
        }
    }

    private static void logCancelError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.NOTIFICATION, "CallNotification Exception %s ", throwable.getMessage());
    }

    private static void logCallError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.NOTIFICATION, "CallNotification Exception %s ", throwable.getMessage());
    }

    /**
     * The raw list is cast element by element to TelehealthAppointment. Each appointment starts
     * its own subscription, and these finish independently, in no fixed order.
     */
    private void processAppointments(AtomicInteger counter, List appointments) throws Exception {
        for (Iterator<TelehealthAppointment> iterator = appointments.iterator(); iterator.hasNext(); ) {
            TelehealthAppointment appointment = iterator.next();
            DisposableHolder.addDisposable(taskNotificationHelper.getTelehealthScheduledEventTwoNotification(appointment.taskInstanceUUID)
                    .compose(SingleUtils.applyDefault())
                    .subscribe(
                            notifications -> fetchScheduleForAppointment(appointment, counter, notifications),
                            throwable -> logCallError(throwable)
                    ));
        }
    }

    private static void logNotificationError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.NOTIFICATION, "CallNotification Exception %s ", throwable.getMessage());
    }

    /**
     * Skips every row when the status is exactly "Missed" or no schedule was found; status must be
     * non-null. The shared counter goes up for each row that passes that check, whether or not an
     * alarm is set.
     */
    private void scheduleUpcomingNotifications(List<TaskNotification> taskNotifications, TelehealthAppointment telehealthAppointment, AtomicInteger counter, TaskSchedule schedule) throws Exception {
        for (TaskNotification notification : taskNotifications) {
            if (!telehealthAppointment.status.equals("Missed") && schedule != null) {
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    if (notification.callReminderNotificationKey != null) {
                        notification.message = Sydalio.getString(notification.callReminderNotificationKey, notification.message);
                    }
                }
                if (telehealthAppointment.visitId.equals(schedule.taskId)) {
                    // Only the appointment start is tested against now. A "before" reminder can
                    // still land in the past, for example 30 minutes before a start that is 10
                    // minutes away, and it is still set.
                    if (telehealthAppointment.startTime > Calendar.getInstance().getTimeInMillis()) {
                        long TimeDifference = (telehealthAppointment.startTime) - (Calendar.getInstance().getTimeInMillis());
                        long diffDays = TimeUnit.DAYS.convert(TimeDifference, TimeUnit.MILLISECONDS);
                        Calendar calendar = Calendar.getInstance();
                        if (notification.eventType.equals("ontime")) {
                            calendar.setTime(new Date(telehealthAppointment.startTime + parseMinutesToMillis(notification.eventTime)));
                        } else if (notification.eventType.equals("after")) {
                            calendar.setTime(new Date(telehealthAppointment.startTime + parseMinutesToMillis(notification.eventTime)));
                        } else if (notification.eventType.equals("before")) {
                            calendar.setTime(new Date(telehealthAppointment.startTime - parseMinutesToMillis(notification.eventTime)));
                        }
                        diffDays = calendarDaysFromToday(calendar);
                        String days = diffDays > 0 ? diffDays + "D" : "";
                        String duration = "P" + days + "T" + calendar.get(Calendar.HOUR_OF_DAY) + "H" + calendar.get(Calendar.MINUTE) + "M";
                        System.out.println("Days: " + TimeUnit.DAYS.convert(TimeDifference, TimeUnit.MILLISECONDS));
                        notification.isScheduled = false;
                        notification.duration = duration;
                        taskNotificationHelper.update(notification);

                        long startTime = 0;
                        if (notification.eventType.equals("ontime")) {
                            startTime = telehealthAppointment.startTime + parseMinutesToMillis(notification.eventTime);
                        } else if (notification.eventType.equals("after")) {
                            startTime = telehealthAppointment.startTime + parseMinutesToMillis(notification.eventTime);
                        } else if (notification.eventType.equals("before")) {
                            startTime = telehealthAppointment.startTime - parseMinutesToMillis(notification.eventTime);
                        }
                        setNotificationAlarm(notification, startTime);
                    }
                }
                counter.getAndIncrement();
            }
        }
    }

    /**
     * Looks up the schedule by the appointment's visitId, so the visitId check below always
     * compares against that same id. Lookup errors are only printed.
     */
    private void fetchScheduleForAppointment(TelehealthAppointment appointment, AtomicInteger counter, List notifications) throws Exception {
        DisposableHolder.addDisposable(
                MainApp.appComponents.getTaskScheduleHelper(context).getTaskScheduleByTaskId(appointment.visitId)
                        .compose(SingleUtils.applyDefault())
                        .subscribe(
                                schedule -> scheduleUpcomingNotifications(notifications, appointment, counter, schedule),
                                Throwable::printStackTrace));
    }

    /**
     * Loads the appointment's reminder rows by taskInstanceUUID, then the schedule for the given
     * taskId. scheduleNotifications acts only if that schedule's taskId equals the appointment's
     * visitId.
     */
    public void updateAppointmentAlerts(TelehealthAppointment telehealthAppointment, String taskId) {
        DisposableHolder.addDisposable(taskNotificationHelper.getTelehealthScheduledEventTwoNotification(telehealthAppointment.taskInstanceUUID)
                .compose(SingleUtils.applyDefault())
                .subscribe(
                        notifications -> scheduleForTask(taskId, telehealthAppointment, notifications),
                        throwable -> logNotificationError(throwable)
                ));
    }

    private void scheduleForTask(String taskId, TelehealthAppointment telehealthAppointment, List notifications) throws Exception {
        DisposableHolder.addDisposable(
                MainApp.appComponents.getTaskScheduleHelper(context).getTaskScheduleByTaskId(taskId)
                        .compose(SingleUtils.applyDefault()).subscribe(
                        schedule -> scheduleIfAvailable(notifications, telehealthAppointment, schedule),
                        Throwable::printStackTrace));
    }

    /**
     * A null list is skipped, and the schedule is passed on as received.
     */
    private void scheduleIfAvailable(List notifications, TelehealthAppointment telehealthAppointment, TaskSchedule schedule) throws Exception {
        if (notifications != null)
            scheduleNotifications(notifications, telehealthAppointment, schedule);
    }

    public void scheduleAllAppointmentAlerts() {
        // A single counter is shared by the callbacks of all appointments, which is why it is
        // atomic.
        AtomicInteger counter = new AtomicInteger();
        DisposableHolder.addDisposable(loadAllAppointments()
                .compose(SingleUtils.applyDefault())
                .subscribe(
                        appointments -> processAppointments(counter, appointments),
                        Throwable::printStackTrace
                ));
    }

    /**
     * -1 is skipped, as in AlertNotifier.cancelAlert.
     */
    public void cancelAlert(int notificationUUID) {
        if (notificationUUID == -1)
            return;
        PendingIntent pendingIntent = createPendingIntent(notificationUUID);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Objects.requireNonNull(alarmManager).cancel(pendingIntent);
    }

    /**
     * A null appointment does nothing.
     */
    private void cancelAppointmentAlerts(TelehealthAppointment appointment) throws Exception {
        if (appointment != null) {
            DisposableHolder.addDisposable(taskNotificationHelper.getTelehealthScheduledEventTwoNotification(appointment.taskInstanceUUID)
                    .compose(SingleUtils.applyDefault())
                    .subscribe(
                            notifications -> cancelNotifications(notifications),
                            throwable -> logCancelError(throwable)
                    ));
        }
    }

    /**
     * The appointment is looked up first, and its taskInstanceUUID then selects the reminder rows
     * to cancel.
     */
    public void cancelAlertsByAppointmentId(String appointmentId) {
        DisposableHolder.addDisposable(
                MainApp.appComponents.getTelehealthAppointmentHelper(context).findByAppointmentId(appointmentId)
                        .compose(SingleUtils.applyDefault())
                        .subscribe(
                                appointment -> cancelAppointmentAlerts(appointment),
                                Throwable::printStackTrace
                        )
        );
    }

    /**
     * A null notification is skipped. notificationTime is in epoch milliseconds, and the row id
     * becomes the request code.
     */
    public void setNotificationAlarm(TaskNotification notification, long notificationTime) {
        if (notification == null)
            return;
        PendingIntent pendingIntent = createPendingIntent(notification.id);
        setAlarm(pendingIntent, new Date(notificationTime));
    }
}
