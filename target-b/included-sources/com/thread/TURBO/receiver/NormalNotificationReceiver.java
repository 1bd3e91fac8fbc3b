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
import com.thread.TURBO.data.db.entity.NormalNotification;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.notification.NotificationChannelFactory;
import com.thread.TURBO.utils.SingleUtils;

import app.study3.DisposableHolder;

import org.joda.time.DateTime;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;

/**
 * Posts a reminder for a stored normal notification, looked up by the alert id carried in the
 * broadcast.
 */
public class NormalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // A missing id becomes 0 and is passed to the repository lookup as is.
        final int alertId = intent.getIntExtra(AlertReceiver.KEY_NOTIFICATION_ID, 0);

        DisposableHolder.addDisposable(MainApp.appComponents
                .getNormalNotificationHelper(context)
                .get(alertId)
                .compose(SingleUtils.applyDefault())
                .subscribe(notification -> {
                            String status = MainApp.appComponents.getResourceManager().getParticipantStatus();
                            AppLogger.debugFormat(LogTags.TAG, "Participant Status : %s ", status);
                            if (notification != null) {
                                // Withdrawn participants get no reminders, matched
                                // case-insensitively against WITHDRAWSTUDY. A null status counts
                                // as not withdrawn.
                                if (status == null || !status.equalsIgnoreCase(ParticipantStatus.WITHDRAWSTUDY.name())){

                                    // The disabled-id list only applies to participants who are
                                    // active with modifications. Everyone else gets every
                                    // notification.
                                    if ((MainApp.appComponents.getResourceManager().getParticipant().isActiveWithModifications()) &&
                                            MainApp.repositoryProvider.getAccountRepo().getDisabledCustomNotificationIds().contains(notification.notificationId)) {
                                        AppLogger.infoFormat(LogTags.TAG, "Normal Notification Disabled: ID : %s , Message : %s ", notification.notificationId, notification.message);
                                    } else {
                                        AppLogger.infoFormat(LogTags.TAG, "Normal: Notification ID : %s , Notification Message : %s ", notification.notificationId, notification.message);

                                        // Reminders stay on unless REMINDERS_ENABLED has been
                                        // stored as false.
                                        Boolean remindersEnabled = PreferenceCache.getOrDefault(PrefKeys.remindersEnabled, true);

                                        if ((remindersEnabled) && (checkEndDate(context))) {
                                            PendingIntent contentIntent = AlertReceiver.getContentIntent(context, alertId);

                                            PendingIntent deleteIntent = AlertReceiver.getDeleteIntent(context,
                                                    alertId,
                                                    AlertReceiver.NORMAL_ALERT_REMOVE);

                                            // Tapping opens SplashActivity with alertId.
                                            // Dismissing sends NORMAL_ALERT_REMOVE back to
                                            // AlertReceiver.
                                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentIntent(contentIntent)
                                                    .setDeleteIntent(deleteIntent)
                                                    .setSmallIcon(R.drawable.ic_notification)
                                                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                                            R.mipmap.ic_launcher))
                                                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                                                    .setTicker(ResourceUtils.getFormattedString(R.string.reminder))
                                                    .setAutoCancel(true)
                                                    .setChannelId("Custom")
                                                    .setPriority(1)
                                                    .setContentTitle(ResourceUtils.getFormattedString(R.string.reminder))
                                                    .setContentText(notification.message)
                                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message));
                                            Notification n = builder.build();

                                            // Before API 24 the expanded layout has a right_icon
                                            // view. getIdentifier returns 0 when the platform
                                            // lacks that id, and the step is then skipped.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                // Remove right icon from Notification bar for Regular (expanded) layout
                                                Resources resources = context.getResources();
                                                int resourceId = resources.getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                                                if (resourceId != 0) {
                                                    if (n.contentView != null) {
                                                        n.contentView.setViewVisibility(resourceId, View.GONE);
                                                    }
                                                }
                                            }

                                            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                            if (nm != null) {
                                                // Channels exist only on API 26 and later. Creating
                                                // an existing channel again does not duplicate it.
                                                // The id "Custom" is the same string given to the
                                                // builder above.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    nm.createNotificationChannel(NotificationChannelFactory.createChannel("Custom",
                                                            "Custom Channel"));
                                                }
                                                // alertId doubles as the notification id, so a later
                                                // reminder with the same id replaces the one on
                                                // screen.
                                                nm.notify(alertId, n);
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        e -> {
                            // Lookup failures are only logged; no notification is shown.
                            AppLogger.errorFormat(LogTags.TAG, "Normal Notification Exception %s ", e.getMessage());
                        }));
    }

    /**
     * Returns true when there is no end date (0), or until one day after the end date. Example: an
     * end date of midnight on the 10th keeps reminders until midnight on the 11th. plusDays counts
     * calendar days, so across a DST change that day is 23 or 25 hours.
     */
    private boolean checkEndDate(Context context) {
        StudyModel studyModel = MainApp.storageComponents.getResourceProvider()
                .getAboutResource().create(context);
        return studyModel.getStudyEndDate() == 0 ||
                new DateTime(studyModel.getStudyEndDate()).plusDays(1).isAfterNow();
    }
}
