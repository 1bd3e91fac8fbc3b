package com.thread.TURBO.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * Helper function to create alerts from other sources
 */
@SuppressLint("UnspecifiedRegisterReceiverFlag")
fun Context.registerNotificationAlertReceiver(broadcastReceiver: BroadcastReceiver){
    // Actions the receiver handles; an action not added here never reaches it.
    var intentFilter = IntentFilter()
    intentFilter.addAction("com.thread.notification.TASK_ALERT_CREATE")
    intentFilter.addAction("com.thread.notification.TASK_ALERT_REMOVE")
    intentFilter.addAction("com.thread.notification.NORMAL_ALERT_CREATE")
    intentFilter.addAction("com.thread.notification.NORMAL_ALERT_REMOVE")
    intentFilter.addAction("com.thread.notification.SITE_VISIT_ALERT_CREATE")
    intentFilter.addAction("com.thread.notification.SITE_VISIT_ALERT_REMOVE")
    intentFilter.addAction("com.thread.notification.RESCHEDULE_TASK_ALERT")
    intentFilter.addAction("com.thread.notification.RESCHEDULE_NORMAL_ALERT")
    intentFilter.addAction("com.thread.notification.ALERT_CANCEL_ALL")
    // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The caller must later release it
    // with unregisterBroadcastReceiver.
    ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

}

/**
 * Helper function to unregister the given broadcast receiver
 */
fun Context.unregisterBroadcastReceiver(broadcastReceiver: BroadcastReceiver){
    // unregisterReceiver throws IllegalArgumentException if this receiver is not currently
    // registered.
    unregisterReceiver(broadcastReceiver)
}
