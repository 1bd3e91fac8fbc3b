package com.thread.TURBO.notification

import applogger.AppLogger
import applogger.LogTags
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.study3.DisposableHolder
import com.thread.TURBO.MainApp
import com.thread.TURBO.data.db.SiteTeamVisitNotificationHelper
import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification
import com.thread.TURBO.receiver.SiteVisitNotificationReceiver
import com.thread.TURBO.utils.SingleUtils
import java.text.DateFormat
import java.util.Date
import java.util.Objects
import org.talberia.backbone.utils.FormatHelper

class SiteVisitNotificationBuilder(private val context: Context) {
    private val dbHelper: SiteTeamVisitNotificationHelper =
        MainApp.appComponents.getSiteTeamVisitNotificationHelper(context)

    fun cancelScheduledCallAlert(appointmentId: String?) {
        DisposableHolder.addDisposable(dbHelper.getSiteScheduledNotificationsByAppointmentId(appointmentId)
            .compose(SingleUtils.applyDefault())
            .subscribe({ notifications ->
                notifications?.forEach { notification ->
                    cancelAlert(notification.id)
                    // The flag changes in memory only. The single update below persists the whole
                    // list.
                    notification.isDisabled = true
                }
                // A null list cancels nothing and writes nothing.
                notifications?.let { dbHelper.update(it) }
            }, { throwable ->
                AppLogger.errorFormat(
                    LogTags.NOTIFICATION,
                    "SiteVisitNotificationBuilder cancelScheduledCallAlert :  ",
                    throwable.message
                )
            })
        )
    }

    /**
     * Set a new alert using the alarm manager if the date is still in the future.
     *
     * @param intent `PendingIntent`
     * @param date  `Date`
     */

    private fun setAlarm(intent: PendingIntent, date: Date) {
        // Past or current dates set no alarm and log nothing.
        if (date.after(Date())) {
            // setExact can throw SecurityException on newer Android when exact-alarm permission is
            // not granted. That case is logged and skipped.
            try {
                val manager =
                    context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                // RTC_WAKEUP uses wall-clock time and wakes the device at that moment.
                manager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    date.time,
                    intent
                )
                val timeFormat =
                    FormatHelper.getFormat(DateFormat.LONG, DateFormat.LONG)

                AppLogger.infoFormat(
                    LogTags.SITE_SCHEDULE,
                    "SiteVisitNotificationBuilder: Alarm  Created. Executing on or near %s ",
                    timeFormat.format(date)
                )
            } catch (e: SecurityException) {
                AppLogger.errorFormat(
                    LogTags.SITE_SCHEDULE,
                    "SiteVisitNotificationBuilder: createAlert - %s",
                    e.message
                )
            }

        }
    }

    /**
     * Creates a pending intent.
     *
     * @param requestCode `String`
     * @return `PendingIntent`
     */
    private fun createPendingIntent(
        requestCode: String
    ): PendingIntent {

        // Request code is the id's hashCode, so cancelAlert rebuilding from the same id yields a
        // matching PendingIntent.
        val notificationId: Int = requestCode.hashCode()
        val intent = Intent(context, SiteVisitNotificationReceiver::class.java)
        // Extras are not part of PendingIntent matching; FLAG_UPDATE_CURRENT replaces them when
        // the same id is scheduled again.
        intent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", requestCode)
        return PendingIntent.getBroadcast(
            context, notificationId,
            intent,
            PendingIntentFlags.pendingIntentFlags
        )
    }

    /**
     * Cancel the alarm that normally goes to the alarm notification receiver.
     *
     * @param requestCode `String?`
     */
    fun cancelAlert(requestCode: String?) {
        requestCode?.let {
            // Cancel matches by component and request code, so no alarm for this id is a no-op.
            val intent = createPendingIntent(it)
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            Objects.requireNonNull(am).cancel(intent)
        }
    }

    /**
     * Cancel all the scheduled Alerts
     *
     */
    fun cancelScheduledAlerts() {
        DisposableHolder.addDisposable(loadAll().compose(SingleUtils.applyDefault()).subscribe({ siteTeamVisitNotifications ->
            siteTeamVisitNotifications.forEach {
                // Only alarms are cancelled; stored isScheduled and isDisabled flags stay as they
                // are.
                cancelAlert(it.id)
            }
        }, { throwable ->
            AppLogger.errorFormat(
                LogTags.NOTIFICATION,
                "SiteTeamVisitNotification -  cancelScheduledAlerts: ",
                throwable.message
            )
        })
        )
    }

    /**
     * check date of notification and set if needed
     *
     * @param notification SiteTeamVisitNotification
     */
    fun scheduleAlert(notification: SiteTeamVisitNotification?) {
        notification?.let {
            val intent = createPendingIntent(it.id)
            // Epoch is in seconds. Widening to Long before multiplying avoids Int overflow:
            // 1_700_000_000 s becomes 1_700_000_000_000 ms.
            val date = Date(it.epoch.toLong() * 1000)
            setAlarm(intent, date)
        }
    }

    fun loadAll(): io.reactivex.Single<List<SiteTeamVisitNotification>> {
        return dbHelper.loadAll()
    }

    fun scheduleAlerts() {
        DisposableHolder.addDisposable(loadAll().compose(SingleUtils.applyDefault())
            .subscribe({ notifications: List<SiteTeamVisitNotification> ->
                scheduleNotifications(
                    notifications

                )
            }, { throwable ->
                AppLogger.errorFormat(
                    LogTags.NOTIFICATION,
                    "SiteVisitNotificationBuilder scheduleAlerts :  ",
                    throwable.message
                )
            }))
    }

    private fun scheduleNotifications(notifications: List<SiteTeamVisitNotification>) {
        DisposableHolder.addDisposable(
            io.reactivex.Completable.fromCallable { scheduleAll(notifications, this) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { saveNotifications(this, notifications) },
                    { it.printStackTrace() }

                )
        )
    }


    private fun scheduleAll(
        notifications: List<SiteTeamVisitNotification>,
        notificationBuilder: SiteVisitNotificationBuilder
    ): Boolean {
        notifications.forEach { notification ->
            notificationBuilder.scheduleAlert(notification)
            // Marked scheduled whatever setAlarm did, including past dates and a refused alarm.
            notification.isScheduled = true
        }
        return true
    }

    private fun saveNotifications(
        builder: SiteVisitNotificationBuilder,
        notifications: List<SiteTeamVisitNotification>
    ) {
        // Runs only after scheduleAll finishes, so the isScheduled flags reach the database.
        builder.dbHelper.update(notifications)
    }

}
