package org.talberia.backbone.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtilsISO {
    val DATE_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"

    /**
     * SimpleDateFormat keeps mutable state, so this shared instance must not be used by several
     * threads at once.
     */
    val DEFAULT_FORMAT = SimpleDateFormat(DATE_FORMAT_ISO_8601, Locale.ENGLISH)

    /**
     * Replaces the last five characters of the given date string (its time zone offset)
     * with the device's current offset, written without a colon.
     */
    fun doTimeZoneConversion(dateInput: String): String {
        var date = dateInput

        // The input must end with a five-character offset such as "+0530". Fewer than five
        // characters throws.
        val dateMinusTimeZone = dateInput.substring(date.length - 5, date.length)
        // This is the device offset at the current moment, not at the given date.
        var correctTzFormat = SimpleDateFormat("ZZZZZ", Locale.getDefault()).format(System.currentTimeMillis())

        // The "ZZZZZ" format may give "-07:00"; strip the ":" so it reads "-0700"
        if (correctTzFormat.contains(":")) {
            correctTzFormat = correctTzFormat.replace(":", "").trim()
        }

        // Only the offset text is swapped and the clock digits stay as they are, e.g. "...+0000"
        // on a -0700 device becomes "...-0700".
        if (dateMinusTimeZone != correctTzFormat) {
            val dateMinusInvalidTz = date.substring(0, date.length - 5)
            date = dateMinusInvalidTz + correctTzFormat
        }

        return date
    }

    fun formatDateInISOFormat(todayDate: Date): String {
        val iso8601dateFormatter = SimpleDateFormat(DATE_FORMAT_ISO_8601, Locale.ENGLISH)

        return iso8601dateFormatter.format(todayDate)
    }

    val dateTimeISOFormat: String
        get() = DEFAULT_FORMAT.format(Date())

    fun getTimeInUTC(date: Date): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(date)
    }
}
