@file:JvmName("CarEventKt")

package com.syvafen.android.data.model.owner.calendar

import java.time.LocalDate
import java.time.OffsetDateTime

/**
 * returns true if the [CarEvent] occurs at the given [date]
 */
fun CarEvent.isInDayRange(date: LocalDate): Boolean {
    // Both the start day and end day count as inside, each compared in its own offset.
    return startDate.toLocalDate() == date ||
            endDate.toLocalDate() == date ||
            (date.isAfter(startDate.toLocalDate()) && date.isBefore(endDate.toLocalDate()))
}

/**
 * returns the start date of the [CarEvent] at the given [day].
 * If the start date occurs a day before this day (multi-day-event), it returns the date at start of day.
 */
fun CarEvent.startDateOfDay(day: LocalDate): OffsetDateTime {
    return if (startDate.toLocalDate() == day) {
        startDate
    } else {
        // A multi-day event from Mon 10:00 to Wed 15:00 gives 00:00 for Tue and Wed, using the
        // start's offset.
        day.atStartOfDay().atOffset(startDate.offset)
    }
}

/**
 * returns the end date of the [CarEvent] at the given [day].
 * If the end date occurs a day after this day (multi-day-Event), it returns the date at end of day.
 */
fun CarEvent.endDateOfDay(day: LocalDate): OffsetDateTime {
    return if (endDate.toLocalDate() == day) {
        endDate
    } else {
        // Uses the start's offset, not the end's, and gives 23:59 with zero seconds.
        day.atStartOfDay()
            .atOffset(startDate.offset)
            .withHour(23)
            .withMinute(59)
    }
}

/**
 * returns which [CarEvent.CornerConfiguration.Horizontal] to apply on the given [dayDate]
 */
fun CarEvent.getHorizontalCornerConfiguration(dayDate: LocalDate): CarEvent.CornerConfiguration.Horizontal {
    val isStartDay = startDate.toLocalDate() == dayDate
    val isEndDay = endDate.toLocalDate() == dayDate
    // An event ending exactly at the midnight after dayDate is treated as ending on dayDate.
    val isAtEndOfDay = endDate.toLocalDateTime() == dayDate.plusDays(1).atStartOfDay()

    return when {
        (isStartDay && isEndDay) || (isStartDay && isAtEndOfDay) -> CarEvent.CornerConfiguration.Horizontal.StartEnd
        isStartDay -> CarEvent.CornerConfiguration.Horizontal.Start
        isEndDay || isAtEndOfDay -> CarEvent.CornerConfiguration.Horizontal.End
        else -> CarEvent.CornerConfiguration.Horizontal.None
    }
}

/**
 * returns which [CarEvent.CornerConfiguration.Vertical] to apply on the given [dayDate]
 */
fun CarEvent.getVerticalCornerConfiguration(dayDate: LocalDate): CarEvent.CornerConfiguration.Vertical {
    val isStartDay = startDate.toLocalDate() == dayDate
    val isEndDay = endDate.toLocalDate() == dayDate
    val isAtEndOfDay = endDate.toLocalDateTime() == dayDate.plusDays(1).atStartOfDay()

    return when {
        // Unlike the horizontal case, an event that starts on dayDate and ends at the following
        // midnight gets Top, since isStartDay is checked first.
        isStartDay && isEndDay -> CarEvent.CornerConfiguration.Vertical.TopBottom
        isStartDay -> CarEvent.CornerConfiguration.Vertical.Top
        isEndDay || isAtEndOfDay -> CarEvent.CornerConfiguration.Vertical.Bottom
        else -> CarEvent.CornerConfiguration.Vertical.None
    }
}
