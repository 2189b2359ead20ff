package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.ui.text.style.TextDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * The extension picker's date and time columns: the days and times the rental can move to, the
 * time kept when the day changes, and what is shown unavailable.
 */
class ExtensionDateTimePickerStateTest {

    private fun at(day: Int, hour: Int, minute: Int = 0) =
        OffsetDateTime.of(2026, 6, day, hour, minute, 0, 0, ZoneOffset.ofHours(2))

    // 10 June 08:00-18:00, 11 June 08:00-12:00, every 2 hours
    private val dates = (8..18 step 2).map { at(10, it) } + (8..12 step 2).map { at(11, it) }

    private fun state(value: OffsetDateTime, unavailable: List<OffsetDateTime> = emptyList()) =
        ExtensionDateTimePickerState(dates, unavailable, LocalDate::toString, { it.toLocalTime().toString() }, value)

    @Test(expected = IllegalArgumentException::class)
    fun aValueOutsideTheDaysIsRefused() {
        state(at(12, 10))
    }

    @Test
    fun startsOnTheValueAndKeepsItsTimeOfDayWhenTheDayChanges() {
        val state = state(at(10, 9))
        assertEquals(0, state.datePickerState.selectedIndex)
        // 09:00 is between two steps: the next step is shown
        assertEquals(1, state.timePickerState.value.selectedIndex)

        state.selectTime(5)
        assertEquals(at(10, 18), state.selectedDateTime)

        // the next day ends at 12:00: its last time is the nearest to 18:00
        state.selectDateTime(1)
        assertEquals(listOf("08:00", "10:00", "12:00"), state.timePickerState.value.items.map { it.title })
        assertEquals(at(11, 12), state.selectedDateTime)
        assertEquals(2, state.timePickerState.value.selectedIndex)

        state.selectTime(0)
        state.selectDateTime(0)
        assertEquals(at(10, 8), state.selectedDateTime)
    }

    @Test
    fun aDayIsStruckThroughOnlyWhenAllItsTimesAreUnavailable() {
        val unavailable = (8..12 step 2).map { at(11, it) } + at(10, 14)
        val state = state(at(10, 8), unavailable)

        assertEquals(listOf(null, TextDecoration.LineThrough), state.datePickerState.items.map { it.textDecoration })
        val times = state.timePickerState.value.items
        assertEquals(TextDecoration.LineThrough, times[3].textDecoration)
        assertNull(times[2].textDecoration)
    }
}
