/*
 * Formats a trip length as days, hours and minutes joined by commas, leaving out any part that is
 * zero, and wraps the result in the booking-button string.
 */
package com.syvafen.android.presentation.search.tripduration

import android.content.Context
import com.zalnorex.voiturelib.R
import com.syvafen.android.utils.DateUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class USTripDurationProvider(private val context: Context) : TripDurationProvider {

    override fun formatTripDuration(startDate: Date, endDate: Date): String {
        val tripPeriodMillisecondsValue = DateUtils.getMillisecondsBetween(startDate, endDate)

        // Each unit is reduced modulo the next larger unit, so each part holds only its own
        // remainder. For example, 1565 minutes becomes 1 day, 2 hours and 5 minutes.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(tripPeriodMillisecondsValue).toInt() % 60
        val hours = TimeUnit.MILLISECONDS.toHours(tripPeriodMillisecondsValue).toInt() % 24
        val days = TimeUnit.MILLISECONDS.toDays(tripPeriodMillisecondsValue).toInt()

        val daysFormat = context.resources.getQuantityString(R.plurals.search_date_picker_button_period_days, days, days)
        val hoursFormat = context.resources.getQuantityString(R.plurals.search_date_picker_button_period_hours, hours, hours)
        val minuteFormat = context.resources.getString(R.string.search_date_picker_button_period_minutes, minutes)

        // takeIf returns null for a zero part, and filterNotNull drops it. So 2 days and 0 hours,
        // 0 minutes shows only the day part.
        val format = listOf(
                daysFormat.takeIf { days > 0 },
                hoursFormat.takeIf { hours > 0 },
                minuteFormat.takeIf { minutes > 0 }
        ).filterNotNull()
                .joinToString(", ")

        return context.getString(R.string.search_date_picker_button_book_for, format)
    }
}
