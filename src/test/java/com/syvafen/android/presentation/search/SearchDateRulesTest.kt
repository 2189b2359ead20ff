/*
 * Checks the search's date rules under a US English locale: the wording of the EU and US
 * trip-duration labels, and the end date the date picker adapter defaults to. Each case starts
 * from a date two days ahead at 10:00 and builds its end dates by adding minutes to it.
 */
package com.syvafen.android.presentation.search

import android.app.Application
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.presentation.search.date.DatePicker
import com.syvafen.android.presentation.search.date.DatePickerAdapter
import com.syvafen.android.presentation.search.tripduration.EUTripDurationProvider
import com.syvafen.android.presentation.search.tripduration.USTripDurationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Date

// A plain Application hosts these views.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "en-rUS")
class SearchDateRulesTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Seconds and milliseconds are zeroed so that dates compare exactly equal to the adapter's.
     */
    private val start: Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, 2)
        set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /**
     * The Long literal 60_000L keeps minutes times milliseconds from overflowing Int.
     */
    private fun plusMinutes(date: Date, minutes: Int) = Date(date.time + minutes * 60_000L)

    @Test
    fun euLabelCountsHoursUpToEightThenWholePaidDays() {
        val eu = EUTripDurationProvider(context)
        // 8 h 59 min still reads as 8 hours, 9 h reads as 1 day, and 25 h (1,500 min) reads as 2
        // days.
        assertEquals("Book for 8 hours", eu.formatTripDuration(start, plusMinutes(start, 8 * 60 + 59)))
        assertEquals("Book for 1 day", eu.formatTripDuration(start, plusMinutes(start, 9 * 60)))
        assertEquals("Book for 2 days", eu.formatTripDuration(start, plusMinutes(start, 25 * 60)))
    }

    @Test
    fun usLabelListsEachNonZeroUnit() {
        val us = USTripDurationProvider(context)
        // 1,501 minutes is 1 day (1,440 min), 1 hour (60 min) and 1 minute; 120 minutes shows the
        // hours alone.
        assertEquals("Book for 1 day, 1 hour, 1 min", us.formatTripDuration(start, plusMinutes(start, 24 * 60 + 61)))
        assertEquals("Book for 2 hours", us.formatTripDuration(start, plusMinutes(start, 120)))
    }

    @Test
    fun endDefaultsToAnHourAfterTheStartAndCannotGoBeforeIt() {
        val callback = object : DatePicker.OnWrongDateCallback {
            override fun onEndDateBeforeStartDate() {}
            override fun onPastDate(minDate: Date) {}
        }
        val adapter = DatePickerAdapter(context, start, null, 90, callback, object : DatePicker.OnDateChangedListener {
            override fun onDateChanged() {}
        })
        // Instantiating both positions puts each page's picker in the frame; the end picker is its
        // second child, which the last step reaches.
        val pager = FrameLayout(context)
        adapter.instantiateItem(pager, 0)
        adapter.instantiateItem(pager, 1)

        assertEquals(start, adapter.setStartDate())
        // With no end given, the end is one hour after the start.
        assertEquals(plusMinutes(start, 60), adapter.getEndDate())

        // An end before the start is ignored by the end picker: it keeps the last valid end.
        (pager.getChildAt(1) as DatePicker).date = plusMinutes(start, -60)
        assertEquals(plusMinutes(start, 60), adapter.getEndDate())
    }
}
