/*
 * Date helpers for the unavailability editor: one builds a day's evenly spaced time slots in the
 * car's time zone, the other widens a range to whole days when the full-day option is on.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit

import java.time.OffsetDateTime
import java.util.TimeZone

object OwnerCarUnavailabilityDatesFactory {

    // Every time slot of the start date's day in the given time zone, one each intervalMinute minutes.
    @OptIn(ExperimentalStdlibApi::class)
    internal fun buildDates(
        startDate: OffsetDateTime,
        timeZone: TimeZone,
        intervalMinute: Int,
    ): List<OffsetDateTime> {
        // The local date and time of startDate are kept and read in the car's zone; withHour and
        // withMinute keep that date, so with intervalMinute 30 the list holds 48 slots, 00:00 to
        // 23:30. A step of zero or less throws IllegalArgumentException.
        val startZonedDateTime = startDate.atZoneSimilarLocal(timeZone.toZoneId())
        return buildList {
            (0..23).forEach { hour ->
                (0..59 step intervalMinute).forEach { minute ->
                    add(startZonedDateTime.withHour(hour).withMinute(minute))
                }
            }
        }.map { it.toOffsetDateTime() }
    }

    internal fun formatDatesIfFullDay(
        startDate: OffsetDateTime,
        endDate: OffsetDateTime,
        isFullDay: Boolean
    ): Pair<OffsetDateTime, OffsetDateTime> =
        if (isFullDay) {
            // Full day runs from midnight of the start day to midnight after the end day: 14:30 on
            // the 3rd to 16:00 on the 5th becomes 00:00 on the 3rd to 00:00 on the 6th; seconds
            // and nanoseconds are left as they are.
            startDate.withHour(0).withMinute(0) to
                    endDate.plusDays(1).withHour(0).withMinute(0)
        } else {
            startDate to endDate
        }
}
