package com.thread.TURBO.utils

import androidx.room.TypeConverter
import org.joda.time.DateTime

/**
 * Room stores DateTime as epoch milliseconds; null maps to null both ways.
 */
class DateConverters {
    @TypeConverter
    fun fromTimestamp(value: Long?): DateTime? {
        return value?.let { DateTime(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: DateTime?): Long? {
        return date?.millis
    }

}
