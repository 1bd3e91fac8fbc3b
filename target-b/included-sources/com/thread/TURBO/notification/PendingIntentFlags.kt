package com.thread.TURBO.notification

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {

    val pendingIntentFlags: Int
        get() = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and later require an explicit mutability flag on PendingIntent.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
}
