/*
 * Formats a trip length for the booking button as either hours or billed days. Trips longer than 8
 * whole hours are shown as days, rounded up to a full day. Shorter trips are shown as whole hours
 * with any minutes dropped.
 */
package com.syvafen.android.presentation.search.tripduration

import android.content.Context
import com.zalnorex.voiturelib.R
import com.syvafen.android.utils.DateUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class EUTripDurationProvider(private val context: Context) : TripDurationProvider {

    companion object {}

    override fun formatTripDuration(startDate: Date, endDate: Date): String {
        val tripPeriodMillisecondsValue = DateUtils.getMillisecondsBetween(startDate, endDate)

        val tripPeriodMinutesValue = TimeUnit.MILLISECONDS.toMinutes(tripPeriodMillisecondsValue)
        // toHours truncates, so 8h59m gives 8 and still takes the hours branch.
        val tripPeriodHoursValue = TimeUnit.MILLISECONDS.toHours(tripPeriodMillisecondsValue).toInt()
        val tripPeriodDaysValue = getNumberOfDaysPaid(tripPeriodMinutesValue)

        // Trips longer than 8 hours are shown in paid days
        return if (tripPeriodHoursValue > 8)
            context.getString(R.string.search_date_picker_button_book_for, context.resources.getQuantityString(R.plurals.search_date_picker_button_period_days, tripPeriodDaysValue, tripPeriodDaysValue))
        else
            context.getString(R.string.search_date_picker_button_book_for, context.resources.getQuantityString(R.plurals.search_date_picker_button_period_hours, tripPeriodHoursValue, tripPeriodHoursValue))


    }

    /**
     * Rounds minutes up to whole days. For example, 1440 minutes gives 1 day and 1441 minutes
     * gives 2 days. A 25-hour trip is 1500 minutes, so 1500 / 1440 = 1 and the remainder of 60
     * adds one more, giving 2 days.
     */
    private fun getNumberOfDaysPaid(tripPeriodMinutesValue: Long): Int {
        var tripPeriodDays = TimeUnit.MINUTES.toDays(tripPeriodMinutesValue)
        if (tripPeriodMinutesValue % TimeUnit.DAYS.toMinutes(1) > 0)
            tripPeriodDays++
        return tripPeriodDays.toInt()
    }

}
