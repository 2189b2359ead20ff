/*
 * Formats java.util.Date and java.time values in the device's locale and computes calendar
 * arithmetic on them. Formatting takes the first locale from the resources configuration and turns
 * a skeleton such as "dd/MM/yyyy" into that locale's field order with getBestDateTimePattern.
 * Differences and day checks convert each Date to a ZonedDateTime in the system default zone.
 * Half-hour rounding works through Calendar. The object holds no state, and each call builds its
 * own formatter.
 */
package com.syvafen.android.utils

import android.content.Context
import android.text.format.DateFormat
import androidx.core.os.ConfigurationCompat
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.Temporal
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

object DateUtils {

    fun formatTime(context: Context, date: Date): String {
        return DateFormat.getTimeFormat(context).format(date)
    }

    @JvmStatic
    fun formatLocaleDateTime(context: Context, date: Date): String {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
        val dateFormat =
            SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "dd/MM/yyyy"), locale)
        val timeFormat =
            SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "HH:mm"), locale)
        // Date and time are formatted separately and joined with one space, so the time part
        // always follows the date part.
        return dateFormat.format(date) + " " + timeFormat.format(date)
    }

    fun formatLocaleDate(context: Context, date: Date, bestPattern: String = "dd/MM/yyyy"): String {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
        val format =
            SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, bestPattern), locale)
        return format.format(date)
    }

    fun formatLocaleDate(context: Context, temporal: Temporal, bestPattern: String): String {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
        val bestDateTimePattern = DateFormat.getBestDateTimePattern(locale, bestPattern)
        return DateTimeFormatter.ofPattern(bestDateTimePattern, locale).format(temporal)
    }

    fun formatLocaleTime(context: Context, temporal: Temporal): String {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: Locale.getDefault()
        // The user's 24-hour system setting picks the time skeleton, and the locale falls back to
        // the JVM default when the configuration has none.
        return formatLocaleTime(locale, temporal, DateFormat.is24HourFormat(context))
    }

    fun formatLocaleTime(locale: Locale, temporal: Temporal, is24HourFormat: Boolean): String {
        // The best pattern may reorder fields, for example placing the am/pm marker before the
        // hour in some locales.
        val bestDateTimePattern = DateFormat.getBestDateTimePattern(locale, if (is24HourFormat) "HH:mm" else "h:mm a")
        return DateTimeFormatter.ofPattern(bestDateTimePattern, locale).format(temporal)
    }

    @JvmStatic
    fun formatLocaleDateLong(context: Context, date: Date): String {
        return formatLocaleDate(context, date, "EEE d MMM yyyy")
    }

    @JvmStatic
    fun formatLocaleTime(context: Context, date: Date): String {
        // This Date overload passes the fixed "HH:mm" skeleton through formatLocaleDate, so it
        // does not consult the 24-hour setting the Temporal overload uses.
        return formatLocaleDate(context, date, "HH:mm")
    }

    fun isSameDay(date1: Date, date2: Date): Boolean {
        // Both values are cut to local midnight in the system zone, so equality means the same
        // local calendar day.
        val dateTime1 = toZonedDateTime(date1).truncatedTo(ChronoUnit.DAYS)
        val dateTime2 = toZonedDateTime(date2).truncatedTo(ChronoUnit.DAYS)
        return dateTime1 == dateTime2
    }

    private fun getMonthsBetween(temporal1: Temporal?, temporal2: Temporal?): Int {
        return ChronoUnit.MONTHS.between(temporal1, temporal2).toInt()
    }

    fun getRoundedDaysBetween(startDate: Date, endDate: Date): Int {
        val hours = ChronoUnit.HOURS.between(toZonedDateTime(startDate), toZonedDateTime(endDate))
        // HOURS.between counts whole hours. For example, 24h59m gives 24 hours and rounds up to 1
        // day, 25 hours gives ceil(1.04) = 2, and -23 hours gives 0.
        return ceil(hours / 24.0).toInt()
    }

    fun getDaysBetween(startDate: Date, endDate: Date): Int {
        // Midnight truncation counts calendar-day boundaries, so 23:00 to 01:00 the next day gives
        // 1.
        return ChronoUnit.DAYS.between(toZonedDateTime(startDate).truncatedTo(ChronoUnit.DAYS), toZonedDateTime(endDate).truncatedTo(ChronoUnit.DAYS)).toInt()
    }

    fun getMinutesBetween(date1: Date, date2: Date): Int {
        // Partial minutes are dropped, and the result is negative when date1 is later.
        return ChronoUnit.MINUTES.between(toZonedDateTime(date1), toZonedDateTime(date2)).toInt()
    }

    fun getMillisecondsBetween(startDate: Date, endDate: Date): Long {
        // The result is negative when endDate is before startDate.
        return endDate.time - startDate.time
    }

    fun getYearMonthListBetween(startDate: LocalDate, endDate: LocalDate): List<YearMonth> {
        // The range includes both ends, so mid-January to early March gives 2 months and yields
        // January, February and March. An end before the start gives an empty list.
        return (0..getMonthsBetween(YearMonth.from(startDate), YearMonth.from(endDate)))
            .map { startDate.plus(it.toLong(), ChronoUnit.MONTHS) }
            .map { YearMonth.of(it.year, it.month) }
            .distinct()
    }

    fun roundDownToHalfHourMinus30Minutes(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = roundDownToHalfHour(date)
        calendar.add(Calendar.MINUTE, -30)
        return calendar.time
    }

    fun roundDownToHalfHour(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date

        val minutes = calendar[Calendar.MINUTE]
        // For example, 14:47 has 17 minutes subtracted to give 14:30, and 14:12 becomes 14:00.
        val modified = if(minutes >= 30) minutes - 30 else minutes
        calendar.add(Calendar.MINUTE, -modified)
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    fun OffsetDateTime.truncatedToNext30Minutes(): OffsetDateTime =
        if (minute >= 30) plusHours(1).withMinute(0) else withMinute(30)

    /**
     * Every conversion here uses the device's current zone, so results can change when that zone
     * changes.
     */
    private fun toZonedDateTime(date: Date): ZonedDateTime = date.toInstant().atZone(ZoneId.systemDefault())

    //region JAVA 8 API
    fun Date.toLocalDate(): LocalDate = toZonedDateTime(this).toLocalDate()
    fun Date.toLocalTime(): LocalTime = toZonedDateTime(this).toLocalTime()
    fun LocalDate.isToday() = this == LocalDate.now()
    fun LocalDate.isInPast() = this.isBefore(LocalDate.now())
    /**
     * This compares the value's own local date, without conversion to the system zone, against
     * today in the system zone.
     */
    fun OffsetDateTime.isToday() = this.toLocalDate() == LocalDate.now()
    fun OffsetDateTime.toSecondOfDay() = this.toLocalTime().toSecondOfDay()
    //endregion
}
