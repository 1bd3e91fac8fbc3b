package com.thread.TURBO.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import applogger.AppLogger
import applogger.LogTags

class PhoneUtils {

    companion object {
        @JvmStatic
        fun openDialer(context: Context, phoneNumber:String) {
            val intent = Intent(Intent.ACTION_DIAL).apply {
                // ACTION_DIAL only fills in the number; the user still places the call.
                data = Uri.parse("tel:$phoneNumber")
            }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                AppLogger.errorFormat(LogTags.phone,"Launch Dialer: %s", e.localizedMessage)
            }
        }
    }
}
