/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications, broadcasts and event
 * bus posts. onMessageReceived merges the notification and data payloads into a
 * RemoteNotificationModel. It sends a local "ondemand_available" broadcast for three activity
 * types. When the user is signed in, it posts the model on the default EventBus and, if the
 * notificationEnabled preference is true, calls showNotification, which picks the tap intent and
 * sound from the deeplink value. The activityType field carries the data "type" from
 * onMessageReceived into the intent extras built by showNotification, so the two must run in that
 * order.
 */
package com.thread.TURBO.notification.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.sydalio.android.Sydalio;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.RemoteNotificationModel;
import com.thread.TURBO.model.THVideoData;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.THVideoViewActivity;
import com.thread.TURBO.utils.Util;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import org.talberia.backbone.utils.TextUtils;

/**
 * {@link FirebaseMessagingService} which identifies the Firebase Cloud Messaging and show them as
 * push notifications.
 */

public class AppMessagingService extends FirebaseMessagingService {

    /**
     * Obtained in onCreate; onMessageReceived uses it to send the on-demand activity broadcast, so
     * it is only ready once the service has been created.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    /**
     * Set from the data payload "type" in onMessageReceived and read by showNotification for the
     * "new_activity_available" extra; a message with no data leaves the value from the previous
     * message in place.
     */
    private String activityType;

    /**
     * Returns the pending intent flags for the running SDK version.
     *
     * @return pending intent flags based on build versions.
     */

    private int getPendingIntentFlags() {
        // From API 31 (Android S) a PendingIntent must state its mutability, so FLAG_MUTABLE is
        // added there; FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new
        // intent's extras.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE |
                PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Shows a notification for an incoming push message.
     */

    private void showNotification(String appointmentId, String message, String deepLink, String title,
                                  String type) {
        // Uptime milliseconds cast to int serve as a notification id that differs between most
        // calls, so ordinary notifications stack rather than replace each other.
        int id = (int) SystemClock.uptimeMillis();
        Intent intent;
        Uri alarmSound;
        // The deeplink value selects the branch; a null or unrecognised deeplink falls through to
        // the last branch, which still opens MainActivity with the activity type extra.
        if (deepLink != null && deepLink.equals("th_appointment")) {
            new THVideoData(null, null, null, appointmentId, null);
            intent = new Intent(this, MainActivity.class);
            // Only this branch uses the app's bundled raw sound; the others use the system default
            // notification sound.
            alarmSound =
                    Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification);
            // A fixed id of 0 means each new th_appointment notification replaces the previous one
            // with id 0.
            id = 0;
        } else if (deepLink != null && deepLink.equals("site_task_appointment")) {
            intent = new Intent(this, MainActivity.class);
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if (deepLink != null && deepLink.equals("Document")) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("new_activity_available", activityType);
            intent.putExtra("Document", deepLink);
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if (deepLink != null && deepLink.equals("Activities")) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("new_activity_available", activityType);
            intent.putExtra("NotificationClick", true);
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("new_activity_available", activityType);
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // If MainActivity is already in the task, the activities above it are closed and the
        // intent is delivered to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // While a call is in progress, MainActivity receives the video activity's class name in
        // telehealth_caller_activity; appComponents and its resource manager are each checked
        // because either may be null here.
        if (MainApp.appComponents != null && MainApp.appComponents.getResourceManager()
                != null && MainApp.appComponents.getResourceManager().isCallInProgress())
            intent.putExtra("telehealth_caller_activity", THVideoViewActivity.class.getName());
        // All these intents target MainActivity with request code 0, so the system treats them as
        // one PendingIntent and FLAG_UPDATE_CURRENT rewrites its extras; a notification still
        // showing opens with the extras of the latest one.
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, intent, getPendingIntentFlags());
        // Channel id "android" must match the channel created below on Android O and later; the
        // title falls back to the app name from the API client when the message has none.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "android")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title != null ? title : MainApp.storageComponents.getApiClient().getAppName())
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(contentIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O the channel, not the builder, controls sound and importance. Creating a
        // channel whose id already exists does not change its sound, so the sound given when
        // "android" was first created keeps applying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setDefaults(2);
            NotificationChannel channel = new NotificationChannel("android", "Android",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationBuilder.setDefaults(2);
            channel.setSound(alarmSound, new AudioAttributes.Builder().setContentType(AudioAttributes
                    .CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
            mNotifyMgr.createNotificationChannel(channel);
        }
        mNotifyMgr.notify(id, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notification payload values are copied first so that non-empty data values for message
        // and title can override them; for example, body "Hi" with data message "Hello" yields
        // "Hello".
        final RemoteNotificationModel remoteNotificationModel = new RemoteNotificationModel();

        if (remoteMessage.getNotification() != null) {
            remoteNotificationModel.setMessage(remoteMessage.getNotification().getBody());
            remoteNotificationModel.setTitle(remoteMessage.getNotification().getTitle());
        }
        if (remoteMessage.getData().size() > 0) {
            remoteNotificationModel.setAppointmentid(remoteMessage.getData().get("appointmentid"));
            if (!TextUtils.isEmpty(remoteMessage.getData().get("message")))
                remoteNotificationModel.setMessage(remoteMessage.getData().get("message"));

            remoteNotificationModel.setDeeplink(remoteMessage.getData().get("deeplink"));
            remoteNotificationModel.setClick_action(remoteMessage.getData().get("click_action"));
            if (!TextUtils.isEmpty(remoteMessage.getData().get("title")))
                remoteNotificationModel.setTitle(remoteMessage.getData().get("title"));
            remoteNotificationModel.setType(remoteMessage.getData().get("type"));
            // Sending the broadcast to add activity screen.
            activityType = remoteMessage.getData().get("type");
            // Only the three listed types, compared ignoring case, trigger the ondemand_available
            // broadcast, which carries the type as new_activity_available.
            if (!Util.isNullOrBlank(activityType)) {
                if (activityType.equalsIgnoreCase("onDemandActivity") || activityType.equalsIgnoreCase("preScreenedActivity") || activityType.equalsIgnoreCase("dynamicAddActivity")) {
                    Intent in = new Intent("ondemand_available");
                    in.putExtra("new_activity_available", remoteMessage.getData().get("type"));
                    localBroadcastManager.sendBroadcast(in);
                }
            }
        }
        // Nothing is shown or posted for a signed-out user; once signed in, the model is posted on
        // EventBus even when notifications are disabled, since only showNotification depends on
        // the preference.
        if (MainApp.storageComponents.getApiClient().isSignedIn(this)) {
            // The preference defaults to false, so no notification appears until it has been
            // stored as true.
            boolean isNotificationEnabled = PreferenceCache.getOrDefault(PrefKeys.notificationEnabled, false);
            if (isNotificationEnabled) {
                // Only manualStudyStartDay messages go through Sydalio, and only when Sydalio is
                // enabled.
                if (remoteNotificationModel.getType() != null && remoteNotificationModel.getType().equalsIgnoreCase("manualStudyStartDay")) {
                    //To translate the incoming push notification messages using Sydalio
                    if (MainApp.storageComponents.getApiClient().isSydalioEnable())
                        remoteNotificationModel.setMessage(Sydalio.getString("MANUAL_STUDY_START_DAY_PUSH", remoteNotificationModel.getMessage()));
                }
                showNotification(remoteNotificationModel.getAppointmentid(), remoteNotificationModel.getMessage(), remoteNotificationModel.getDeeplink(), remoteNotificationModel.getTitle(), remoteNotificationModel.getType());
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(remoteNotificationModel);
        }
    }

    /**
     * Runs before any message is delivered, which is what lets onMessageReceived use
     * localBroadcastManager.
     */
    @Override
    public void onCreate() {
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Each refreshed registration token is handed to handleNewToken.
     */
    @Override
    public void onNewToken(String s) {
        handleNewToken(s);
    }

    private void handleNewToken(String token) {
    }
}
