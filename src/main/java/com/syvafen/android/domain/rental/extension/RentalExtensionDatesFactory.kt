/*
 * Produces candidate times for a rental extension and filters times against a weekly availability
 * schedule; the object holds no state. `buildDates` moves both bounds into the given zone and
 * walks each calendar day between them. It passes each day to `buildTimesOfDay`, which expands it
 * hour by hour through `buildMinutesOfHour` into fixed minute steps. It then trims the result to
 * the requested bounds. `unavailableDates` works on its own: it keeps only the given times that
 * the schedule for their weekday rules out.
 */
package com.syvafen.android.domain.rental.extension

import com.syvafen.android.data.model.rental.extension.AvailabilityType
import com.syvafen.android.data.model.rental.extension.DailySchedule

import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

import java.util.TimeZone

object RentalExtensionDatesFactory {

  /**
   * Inverted logic : the [AvailabilityType.Always] state produces not available dates (empty)
   */
  fun unavailableDates(
    dates: List<OffsetDateTime>,
    dailySchedule: List<DailySchedule>
  ): List<OffsetDateTime> {
    // Only the first entry per weekday is consulted later, so duplicate entries for one weekday
    // are ignored.
    val scheduleByWeekDay =
      dailySchedule.groupBy { it.weekday }

    return dates.filter {
      // A weekday with no schedule entry counts as Always, so its times are never returned as
      // unavailable.
      when (scheduleByWeekDay[it.dayOfWeek]?.firstOrNull()?.type
        ?: AvailabilityType.Always) {
        AvailabilityType.Always -> false
        AvailabilityType.Never -> true
        AvailabilityType.Custom -> {
          val slots =
            scheduleByWeekDay[it.dayOfWeek]?.firstOrNull()?.slots!!

          // A Custom day with no slots is wholly unavailable.
          if (slots.isEmpty()) {
            true
          } else {
            // Uses the local time in the value's own offset, unconverted; both slot bounds are
            // inclusive, so with slot 09:00–12:00, 12:00 is available and 12:01 is not.
            val time = it.toLocalTime()
            !slots.any { slot ->
              time.isAfterOrEquals(slot.startsAt)
                  && time.isBeforeOrEquals(slot.endsAt)
            }
          }
        }
      }
    }
  }

  /**
   * Builds every selectable time between [startDate] and [endDate], in the given time zone,
   * every [granularityMinutes] minutes.
   */
  fun buildDates(
    startDate: OffsetDateTime,
    endDate: OffsetDateTime,
    timeZone: TimeZone,
    granularityMinutes: Int,
    withEnd: Boolean = true
  ): List<OffsetDateTime> {
    val zoneId = timeZone.toZoneId()
    // atZoneSimilarLocal keeps the local date and time and swaps the offset for the zone's, so the
    // instant can shift.
    val initialPreviousPeriodEndAtWithoutBuffer =
      startDate.atZoneSimilarLocal(zoneId)
    val initialNextPeriodEndAtWithoutBuffer =
      endDate.atZoneSimilarLocal(zoneId)

    // Start 22nd 18:00 and end 24th 10:00 give 2, so three days (offsets 0, 1, 2) are expanded.
    val daysToAdd = ChronoUnit.DAYS.between(
      initialPreviousPeriodEndAtWithoutBuffer.truncatedTo(ChronoUnit.DAYS),
      initialNextPeriodEndAtWithoutBuffer.truncatedTo(ChronoUnit.DAYS)
    )

    // Widens the inclusive end to the first step at or after it: with 15-minute steps, end 10:05
    // gives cutoff 10:19, so 10:15 is kept; end 10:00 gives 10:14, so 10:00 is the last.
    val existingTimeAtLastDay = initialNextPeriodEndAtWithoutBuffer
      .plusMinutes((granularityMinutes - 1).toLong())

    return (0..daysToAdd)
      .map {
        initialPreviousPeriodEndAtWithoutBuffer.plusDays(it)
      }
      .flatMap {
        buildTimesOfDay(it, granularityMinutes)
      }
      .filter {
        // withEnd keeps the start inclusive and the end rounded up; otherwise both bounds are
        // strictly excluded.
        if (withEnd) {
          it >= initialPreviousPeriodEndAtWithoutBuffer && it <= existingTimeAtLastDay
        } else {
          it > initialPreviousPeriodEndAtWithoutBuffer && it < initialNextPeriodEndAtWithoutBuffer
        }
      }
      .map {
        it.toOffsetDateTime()
      }
  }

  private fun buildTimesOfDay(day: ZonedDateTime, granularityMinutes: Int): List<ZonedDateTime> {
    return (0..23)
      .map {
        day.withHour(it)
      }
      .flatMap {
        buildMinutesOfHour(it, granularityMinutes)
      }
  }

  private fun buildMinutesOfHour(
    day: ZonedDateTime,
    granularityMinutes: Int
  ): List<ZonedDateTime> {
    // With step 15 this yields minutes 0, 15, 30, 45, or 15, 30, 45 for hour 0. Each hour restarts
    // at 0, and a non-positive step makes `step` throw IllegalArgumentException.
    return (day.getStartOffset(granularityMinutes) until 60 step granularityMinutes)
      .map {
        // Truncation drops the seconds and nanoseconds carried over from the start date.
        day.withMinute(it).truncatedTo(ChronoUnit.MINUTES)
      }
  }

  // Midnight itself is skipped: the first slot of the day starts one step later
  private fun ZonedDateTime.getStartOffset(granularityMinutes: Int): Int {
    return if (hour == 0) granularityMinutes else 0
  }

  private fun LocalTime.isAfterOrEquals(time: LocalTime): Boolean {
    return !isBefore(time)
  }

  private fun LocalTime.isBeforeOrEquals(time: LocalTime): Boolean {
    return !isAfter(time)
  }
}
