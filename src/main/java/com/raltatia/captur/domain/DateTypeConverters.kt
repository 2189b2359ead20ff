/*
 * Room converters that keep dates as UTC text to whole seconds; for example, epoch 0 becomes
 * "1970-01-01T00:00:00Z" and milliseconds are lost. Both methods lock the shared formatter because
 * SimpleDateFormat is not thread-safe.
 */
package com.raltatia.captur.domain

import androidx.room.TypeConverter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateTypeConverters {
    companion object

    private val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @TypeConverter
    fun toDate(value: String): Date {
        return synchronized(formatter) { formatter.parse(value)!! }
    }

    @TypeConverter
    fun fromDate(date: Date): String {
        return synchronized(formatter) { formatter.format(date) }
    }
}
