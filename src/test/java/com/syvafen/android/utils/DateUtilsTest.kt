/*
 * Checks DateUtils' rounding to half hours, its day and month counts and its locale time
 * formatting, plus MeasurementSystem's choice by locale. Each check compares fixed dates in March
 * 2026, built as Date in the default time zone or as OffsetDateTime in UTC.
 */
package com.syvafen.android.utils

import android.app.Application
import com.syvafen.android.util.MeasurementSystem
import com.syvafen.android.utils.DateUtils.truncatedToNext30Minutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.Calendar
import java.util.Date
import java.util.Locale

// The tests run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DateUtilsTest {

    /**
     * Builds a Date on the given day of March 2026 in the default time zone, with seconds
     * defaulting to zero.
     */
    private fun date(day: Int, hour: Int, minute: Int, second: Int = 0): Date =
        Calendar.getInstance().apply {
            // clear() also zeroes the milliseconds that getInstance() took from the current time,
            // without which no built Date could equal a rounded one.
            clear()
            set(2026, Calendar.MARCH, day, hour, minute, second)
        }.time

    @Test
    fun roundingToHalfHours() {
        // 10:47:12 drops to 10:30:00, so the seconds are cut too.
        assertEquals(date(10, 10, 30), DateUtils.roundDownToHalfHour(date(10, 10, 47, 12)))
        assertEquals(date(10, 10, 0), DateUtils.roundDownToHalfHour(date(10, 10, 29)))
        // 10:47 rounds down to 10:30, then 30 minutes come off, giving 10:00.
        assertEquals(date(10, 10, 0), DateUtils.roundDownToHalfHourMinus30Minutes(date(10, 10, 47)))

        val at = { h: Int, m: Int -> OffsetDateTime.of(2026, 3, 10, h, m, 0, 0, ZoneOffset.UTC) }
        // 10:10 moves up to the next half hour, 10:30.
        assertEquals(at(10, 30), at(10, 10).truncatedToNext30Minutes())
        assertEquals(at(11, 0), at(10, 45).truncatedToNext30Minutes())
        // 23:45 moves up to 00:00 of the next day, 11 March.
        assertEquals(OffsetDateTime.of(2026, 3, 11, 0, 0, 0, 0, ZoneOffset.UTC), at(23, 45).truncatedToNext30Minutes())
    }

    @Test
    fun countingDaysAndMonths() {
        // Whole hours rounded up to days, against calendar days cut at midnight.
        assertEquals(2, DateUtils.getRoundedDaysBetween(date(10, 9, 0), date(11, 10, 0)))
        assertEquals(1, DateUtils.getRoundedDaysBetween(date(10, 9, 0), date(11, 9, 0)))
        // Only two hours apart, yet midnight is crossed once, giving 1.
        assertEquals(1, DateUtils.getDaysBetween(date(10, 23, 0), date(11, 1, 0)))
        assertEquals(0, DateUtils.getDaysBetween(date(10, 1, 0), date(10, 23, 0)))

        // Both end months are included, whatever the days within them.
        assertEquals(
            listOf(YearMonth.of(2026, 1), YearMonth.of(2026, 2), YearMonth.of(2026, 3)),
            DateUtils.getYearMonthListBetween(LocalDate.of(2026, 1, 10), LocalDate.of(2026, 3, 20))
        )
        // An end before the start yields an empty list, not a reversed one.
        assertTrue(DateUtils.getYearMonthListBetween(LocalDate.of(2026, 3, 20), LocalDate.of(2026, 1, 10)).isEmpty())
        // A start day later in its month than the end's still lists the end month.
        assertEquals(
            listOf(YearMonth.of(2026, 1), YearMonth.of(2026, 2), YearMonth.of(2026, 3)),
            DateUtils.getYearMonthListBetween(LocalDate.of(2026, 1, 31), LocalDate.of(2026, 3, 1))
        )
    }

    @Test
    fun timeFollowsTheTwelveOrTwentyFourHourSetting() {
        val time = LocalTime.of(15, 5)
        assertEquals("15:05", DateUtils.formatLocaleTime(Locale.FRANCE, time, true))
        // Some locale data puts a narrow no-break space before PM, so it is turned into a plain
        // space before comparing.
        assertEquals("3:05 PM", DateUtils.formatLocaleTime(Locale.US, time, false).replace('\u202f', ' '))
    }

    @Test
    fun onlyTheUnitedKingdomUsesMiles() {
        // Of these three locales, only the UK gets imperial units.
        assertSame(MeasurementSystem.IMPERIAL, MeasurementSystem.forLocale(Locale.UK))
        assertSame(MeasurementSystem.SI, MeasurementSystem.forLocale(Locale.US))
        assertSame(MeasurementSystem.SI, MeasurementSystem.forLocale(Locale.FRANCE))
    }
}
