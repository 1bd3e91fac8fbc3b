/*
 * Posts a site team visit reminder when the receiver fires. The broadcast carries a notification
 * id, and the stored record for that id is loaded through an Rx Single. The reminder is skipped if
 * the record is disabled, if the participant has withdrawn from the study, or if reminders are
 * turned off. Otherwise showNotification builds the alert with two intents: tapping it opens
 * SplashActivity, and dismissing it broadcasts a removal action. On Android O and later it also
 * creates the channel first, then posts the alert under an integer id taken from the string id's
 * hashCode.
 */
package com.thread.TURBO.receiver

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import applogger.AppLogger
import applogger.LogTags
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.ParticipantStatus
import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification
import com.thread.TURBO.notification.NotificationChannelFactory
import com.thread.TURBO.notification.PendingIntentFlags
import com.thread.TURBO.ui.SplashActivity
import com.thread.TURBO.utils.SingleUtils
import app.study3.DisposableHolder
import app.session.PrefKeys
import app.session.PreferenceCache
import app.session.ResourceUtils

class SiteVisitNotificationReceiver : BroadcastReceiver(){
    private fun getContentIntent(context: Context, notificationId: Int): PendingIntent {
        val intent = Intent(context, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationId)
        // The request code comes from the current time truncated to Int. Each tap intent therefore
        // gets its own PendingIntent instead of matching an earlier one, because extras alone do
        // not make PendingIntents distinct.
        return PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), intent, PendingIntentFlags.pendingIntentFlags)
    }

    private fun getDeleteIntent(context: Context, notificationId: Int): PendingIntent {
        val intent = Intent("com.thread.notification.SITE_VISIT_ALERT_REMOVE")
        intent.putExtra("AlertReceiver.KEY_NOTIFICATION_ID", notificationId)
        // Here the request code is the notification id, so posting the same id again matches the
        // existing delete PendingIntent instead of creating a new one.
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntentFlags.pendingIntentFlags)
    }
    private fun showNotification(context: Context, notificationId: Int, notification: SiteTeamVisitNotification) {

        // create the pending intent for launching the activity

        val contentIntent = getContentIntent(context, notificationId)

        val deleteIntent = getDeleteIntent(context, notificationId)
        // The same "Site Visit" string is passed to NotificationChannelFactory.createChannel
        // below, and on O and later the alert is posted to that channel.
        val builtNotification = NotificationCompat.Builder(context, "Site Visit")
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setTicker(ResourceUtils.getFormattedString(R.string.task_reminder))
                .setAutoCancel(true)
                .setCategory("Site Visit")
                .setPriority(1)
                .setContentTitle(ResourceUtils.getFormattedString(R.string.task_reminder))
                .setContentText(notification.message)
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(notification.message))
                .build()

        val notificationVersion = Build.VERSION.SDK_INT
        // Applies only below API 24, whose default notification layouts contain a separate right
        // icon view.
        if (notificationVersion < Build.VERSION_CODES.N) {
            // Hide the right icon of the default layout on older platforms
            val rightIconId = context.resources.getIdentifier("right_icon", "id", "android")
            // getIdentifier returns 0 when the platform has no such view, so the visibility change
            // is skipped then.
            if (rightIconId != 0)
                builtNotification.contentView?.setViewVisibility(rightIconId, View.GONE)
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Calling createNotificationChannel on every post is
        // permitted, since an existing channel with the same id is kept rather than recreated.
        if (notificationVersion >= Build.VERSION_CODES.O) {
            // Create the notification channel.
            val channel = NotificationChannelFactory.createChannel("Site Visit", "Site Visit Channel")
            manager.createNotificationChannel(channel)
        }
        manager.notify(notificationId, builtNotification)
    }
    override fun onReceive(context: Context, intent: Intent) {
        // The lookup key is read as a String extra and is null when the extra is absent. The
        // content intent stores an Int under the same key name.
        val notificationId: String? = intent.getStringExtra("AlertReceiver.KEY_NOTIFICATION_ID")
        MainApp.appComponents.getSiteTeamVisitNotificationHelper(context).get(notificationId)
                .compose(SingleUtils.applyDefault())
        .subscribe({  notification ->
            val disabled = notification?.isDisabled
            // A record marked disabled ends processing here, so nothing is posted.
            if (disabled!!) {
                return@subscribe
            }
            val status = MainApp.appComponents.resourceManager.participantStatus
            AppLogger.debugFormat(LogTags.SITE_VISIT, "Participant Status : %s ", status)
            // The status is compared case-insensitively with the WITHDRAWSTUDY enum name; a null
            // status passes on and the reminder is still shown.
            if (status != null && status.equals(ParticipantStatus.WITHDRAWSTUDY.name, ignoreCase = true)) {
                return@subscribe
            }
            AppLogger.infoFormat(LogTags.SITE_VISIT, "Site Notification ID : %s , Notification Message : %s ",notification.nId, notification.message)
            // Reminders count as enabled when the preference has never been set.
            val enabled = PreferenceCache.getOrDefault(PrefKeys.remindersEnabled,true) as Boolean
            if (enabled) {
                // The posting id is the String's hashCode, with 0 when it is null. For example,
                // "1" becomes 49, so a later post for the same string replaces the earlier alert.
                showNotification(context, notificationId?.hashCode() ?:0,notification)
            }
        }, {throwable: Throwable ->
            AppLogger.errorFormat(LogTags.NOTIFICATION_ERROR, "Site Notification Exception : %s ",throwable.message)
        }
        )
                .let {
                    // The subscription goes into DisposableHolder, because onReceive returns
                    // before the Single completes.
                    DisposableHolder.addDisposable(
                            it
                    )
                }

    }
}
