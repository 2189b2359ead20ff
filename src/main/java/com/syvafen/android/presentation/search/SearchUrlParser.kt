package com.syvafen.android.presentation.search

import android.net.Uri
import android.os.Bundle
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Turns a search link (/search?address=...&start_date=...) into the launch extras SearchFragment
 * reads (SearchFragment.setAddress, setStartDate, ...). The query names are those of the picks
 * request: address, latitude, longitude, start_date/start_time, end_date/end_time, plus
 * car_types[] and pickup_method. A parameter missing or unreadable is left out of the extras.
 */
object SearchUrlParser {

    private const val DATE_PATTERN = "yyyy-MM-dd"
    private const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm"

    @JvmStatic
    fun parse(uri: Uri): Bundle = Bundle().apply {
        // Opaque URIs (mailto:, ...) have no query to read.
        if (!uri.isHierarchical) return@apply

        uri.getQueryParameter("address")?.takeIf { it.isNotBlank() }?.let { SearchFragment.setAddress(this, it) }
        uri.getQueryParameter("latitude")?.toDoubleOrNull()?.let { SearchFragment.setLatitude(this, it) }
        uri.getQueryParameter("longitude")?.toDoubleOrNull()?.let { SearchFragment.setLongitude(this, it) }
        parseDateTimeOrNull(uri.getQueryParameter("start_date"), uri.getQueryParameter("start_time"))
            ?.let { SearchFragment.setStartDate(this, it) }
        parseDateTimeOrNull(uri.getQueryParameter("end_date"), uri.getQueryParameter("end_time"))
            ?.let { SearchFragment.setEndDate(this, it) }
        uri.getQueryParameters("car_types[]").filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }
            ?.let { SearchFragment.setCarTypes(this, it) }
        uri.getQueryParameter("pickup_method")?.takeIf { it.isNotBlank() }?.let { SearchFragment.setPickupMethod(this, it) }
    }

    /**
     * A date (yyyy-MM-dd) and an optional time (HH:mm) in the device's time zone; without a time
     * the date's midnight. Throws IllegalArgumentException when the date can't be read.
     */
    @JvmStatic
    fun parseDateTime(date: String?, time: String?): Date =
        parseDateTimeOrNull(date, time) ?: throw IllegalArgumentException("Unreadable date $date $time")

    private fun parseDateTimeOrNull(date: String?, time: String?): Date? {
        if (date.isNullOrBlank()) return null
        return try {
            if (time.isNullOrBlank()) {
                strict(DATE_PATTERN).parse(date)
            } else {
                strict(DATE_TIME_PATTERN).parse("$date $time")
            }
        } catch (e: ParseException) {
            null
        }
    }

    private fun strict(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
}
