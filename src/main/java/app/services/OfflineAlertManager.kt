package app.services

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import applogger.AppLogger
import applogger.LogTags
import app.session.PrefKeys
import app.session.PreferenceCache
import app.session.ResourceUtils
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.notification.NotificationChannelFactory
import com.thread.TURBO.notification.PendingIntentFlags
import com.thread.TURBO.receiver.AlertReceiver
import com.thread.TURBO.receiver.TaskNotificationReceiver
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects
import org.talberia.backbone.utils.FormatHelper

class OfflineAlertManager {
    private val context: Context

    private val timeFormatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")

    init {
        // The context must already be stored under PrefKeys.appContext before this class is
        // constructed.
        context = PreferenceCache.get(PrefKeys.appContext)
    }

    /**
     * Cancel a particular alert
     *
     * @param id alert id.
     */
    private fun cancelAlert(id: Int) {
        // An id of -1 means no alert, so nothing is cancelled.
        if (id == -1) return

        AppLogger.infoFormat(LogTags.OFFLINE_ALERT, "Alert cancel called." )
        // Cancel any existing alarms.
        val pendingIntent = createAlertIntent(id)
        val alarmService = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancel only matches an alarm whose PendingIntent used the same receiver and request
        // code, so the id must equal the one used when scheduling.
        Objects.requireNonNull(alarmService).cancel(pendingIntent)
    }

    /**
     * Sets the alarm for the given pending intent.
     *
     * @param pendingIntent pending intent.
     * @param date date for the alert.
     */
    private fun scheduleAlarm(pendingIntent: PendingIntent, date: Date) {
        try {
            // Schedule task alarm to be executed on or near the task date/time
            val alarmService = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC uses wall-clock time and does not wake the device; set() may deliver later than
            // the requested time.
            Objects.requireNonNull(alarmService).set(AlarmManager.RTC, date.getTime(), pendingIntent)

            // Create human-readable date/time format for logging for debugging
            val scheduledDateDisplay =
                FormatHelper.getFormat(DateFormat.LONG, DateFormat.LONG)
                    .format(date)
            AppLogger.infoFormat(LogTags.OFFLINE_ALERT, "CallNotification - Alarm  Created. Executing on or near %s ",
                scheduledDateDisplay)
        } catch (e: Exception) {
            // Failures are only printed, so the caller cannot tell whether the alarm was
            // scheduled.
            e.printStackTrace()
        }
    }

    /**
     * Create an pending alert intent.
     *
     * @param id alert id.
     * @return Pending Alert intent.
     */
    private fun createAlertIntent(id: Int): PendingIntent {
        val intent = Intent(context, TaskNotificationReceiver::class.java)
        // The receiver must read this exact literal key to get the id.
        intent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", id)

        // A pending intent will be used to launch task alert notifications and the pending intent needs
        // a unique request code. In this case we will use the alarm id as the request code.
        return PendingIntent.getBroadcast(
            context, id, intent,
            PendingIntentFlags.pendingIntentFlags
        )
    }

    /**
     * Cancels the offline alert.
     */
    fun cancelOfflineAlert() {
        // The offline alert always uses id 0, the same request code scheduleOfflineAlert uses.
        cancelAlert(0)
    }

    /**
     * Reads the stored offline alert time.
     *
     * @return the time the device went offline (0 once online again), null when none is stored.
     */
    fun getScheduledTime(): Date? {
        val scheduledDate: Long? = PreferenceCache.get(PrefKeys.offlineDateTime)
        return scheduledDate?.let { Date(it) }
    }

    /**
     * Return the flag to enable or disable the offline push notification or alarm; always enabled.
     */
    fun isOfflineAlertEnabled(
    ): Boolean {
        return true
    }

    /**
     * Schedules the offline alert two minutes from now for a signed-in participant.
     */
    fun scheduleOfflineAlert() {

        // When signed out nothing is scheduled, and any existing alert is left in place.
        if (MainApp.storageComponents.getApiClient().isSignedIn(context)) {
            if(isOfflineAlertEnabled()){
                AppLogger.infoFormat(LogTags.OFFLINE_ALERT, "cancel old Offline Alert before adding new." )
                // Request code 0 is reused below, so at most one offline alert is pending at a
                // time.
                cancelOfflineAlert()
            }

            AppLogger.infoFormat(LogTags.OFFLINE_ALERT, "Device is in offline mode so created alert." )
            val now = Date()
            val pendingIntent = createAlertIntent(0)
            // 2 * 60 * 1_000 = 120000 ms, so the alarm targets two minutes after now.
            val targetTime = now.time + 2 * 60 * 1_000
            scheduleAlarm(
                pendingIntent,
                Date(targetTime)
            )
        }
    }

    /**
     * Show notification on offline for two days
     *
     */
    fun showOfflineNotification(
    ) {
        // Both intents use request code 0, so they replace earlier intents of the same kind.
        val contentIntent = AlertReceiver.getOfflineContentIntent(context, 0)
        val buttonIntent = AlertReceiver.getOfflineDeleteIntent(
            context, 0, "com.thread.notification.NORMAL_ALERT_REMOVE"
        )
        val messageBody = Sydalio.getString(context, R.string.msg_offline_for_two_days)
        val notification = NotificationCompat.Builder(context)
            .setContentIntent(contentIntent)
            .setDeleteIntent(buttonIntent)
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimary
                )
            ) // small icon background
            .setTicker(ResourceUtils.getFormattedString(R.string.task_reminder))
            .setAutoCancel(true)
            .setChannelId("Task")
            .setPriority(1)
            .setContentTitle(ResourceUtils.getFormattedString(R.string.task_reminder))
            .setContentText(ResourceUtils.getFormattedString(R.string.msg_offline_for_two_days))
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .build()

        val sdkVersion = Build.VERSION.SDK_INT
        // Below API 24, the right_icon view is hidden when that id resolves; getIdentifier returns
        // 0 when it does not.
        if (sdkVersion < Build.VERSION_CODES.N) {
            val rightIconId =
                context.resources.getIdentifier(
                    "right_icon",
                    "id", R::class.java.`package`.getName()
                )
            if (rightIconId != 0) {
                if (notification.contentView != null)
                    notification.contentView.setViewVisibility(rightIconId, View.GONE)
            }
        }

        // Use a consistent ID for the task reminder notifications so any
        // extant notifications will be replaced.
        val notificationId = 0
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android SDK 26 and up, it is necessary to create notification channels.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // runs on every call.
            manager.createNotificationChannel(
                NotificationChannelFactory
                    .createChannel(
                        "Task",
                        "Task Channel"
                    )
            )
        }
        manager.notify(notificationId, notification)
    }
}
