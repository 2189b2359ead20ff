/*
 * Checks the owner calendar's event helpers and its Compose month view under Robolectric. The
 * first test walks one three-day unavailability through isInDayRange, the per-day start and end
 * dates and the corner configurations. The other two render December 2026 through showDecember and
 * compare the left edges of day labels, read by left, to see which weekday sits in the first
 * column. Tests that change the default locale count on restoreLocale running after each of them.
 */
package com.syvafen.android.presentation.calendar

import android.app.Application
import androidx.compose.material.Text
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.data.model.owner.calendar.CarEventType
import com.syvafen.android.data.model.owner.calendar.CarEvents
import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason
import com.syvafen.android.data.model.owner.calendar.endDateOfDay
import com.syvafen.android.data.model.owner.calendar.getHorizontalCornerConfiguration
import com.syvafen.android.data.model.owner.calendar.getVerticalCornerConfiguration
import com.syvafen.android.data.model.owner.calendar.isInDayRange
import com.syvafen.android.data.model.owner.calendar.startDateOfDay
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The owner calendar's day/month mapping: which days an event covers and how its bar is cut per
 * day, and where the month view puts each day for the locale's first day of the week.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarMappingTest {

    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Read when the test instance is built, before any test body calls Locale.setDefault, so it
     * holds the locale to put back.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    // Thursday 24 December 10:00 to Saturday 26 December 15:00.
    private val event = CarEvent(
        id = 1,
        eventType = CarEventType.UNAVAILABILITY,
        startDate = OffsetDateTime.parse("2026-12-24T10:00+01:00"),
        endDate = OffsetDateTime.parse("2026-12-26T15:00+01:00"),
        reason = CarUnavailabilityReason.REPAIRS
    )

    @Test
    fun `a multi-day event covers each of its days, cut at midnight, rounded at its ends`() {
        val thursday = LocalDate.of(2026, 12, 24)
        val friday = thursday.plusDays(1)
        val saturday = thursday.plusDays(2)

        // The event runs from the 24th to the 26th, so the 23rd and the 27th fall outside it.
        assertFalse(event.isInDayRange(thursday.minusDays(1)))
        assertTrue(event.isInDayRange(thursday) && event.isInDayRange(friday) && event.isInDayRange(saturday))
        assertFalse(event.isInDayRange(saturday.plusDays(1)))

        assertEquals(event.startDate, event.startDateOfDay(thursday))
        // Friday is a middle day, so its slice runs from 00:00 to 23:59 in the event's +01:00
        // offset rather than to the event's own start or end.
        assertEquals(OffsetDateTime.parse("2026-12-25T00:00+01:00"), event.startDateOfDay(friday))
        assertEquals(OffsetDateTime.parse("2026-12-25T23:59+01:00"), event.endDateOfDay(friday))
        assertEquals(event.endDate, event.endDateOfDay(saturday))

        // Rounded ends: Start on the first day, None on the middle day and End on the last day;
        // the vertical checks expect Top on the first day and Bottom on the last.
        assertEquals(CarEvent.CornerConfiguration.Horizontal.Start, event.getHorizontalCornerConfiguration(thursday))
        assertEquals(CarEvent.CornerConfiguration.Horizontal.None, event.getHorizontalCornerConfiguration(friday))
        assertEquals(CarEvent.CornerConfiguration.Horizontal.End, event.getHorizontalCornerConfiguration(saturday))
        assertEquals(CarEvent.CornerConfiguration.Vertical.Top, event.getVerticalCornerConfiguration(thursday))
        assertEquals(CarEvent.CornerConfiguration.Vertical.Bottom, event.getVerticalCornerConfiguration(saturday))

        // An event ending at the next midnight ends on its own day.
        val evening = event.copy(endDate = OffsetDateTime.parse("2026-12-25T00:00+01:00"))
        // With the end moved to 00:00 on the 25th, Thursday is both the first and the last day, so
        // its bar is rounded on both sides.
        assertEquals(CarEvent.CornerConfiguration.Horizontal.StartEnd, evening.getHorizontalCornerConfiguration(thursday))
    }

    @Test
    fun `the month view puts each day under its weekday for the locale and reports the tapped day`() {
        // 1 December 2026 is a Tuesday, 6 December a Sunday, 7 December a Monday.
        Locale.setDefault(Locale.FRANCE)
        // Set by onDayClick, so the test can read which date a tap reported.
        var tapped: LocalDate? = null
        showDecember { tapped = it }

        // Labels are "d" plus the day of the month, so "d31" must exist and "d32" must not: the
        // view stops at endDate.
        composeRule.onNodeWithText("d31").assertExists()
        composeRule.onNodeWithText("d32").assertDoesNotExist()
        // Monday first: Monday 7 starts the second row in the first column, left of Tuesday 1.
        assertTrue(left("d7") < left("d1"))
        // Sunday 6 closes the first row, so it sits right of Tuesday 1.
        assertTrue(left("d6") > left("d1"))

        // Tapping the "d24" label must report 24 December 2026.
        composeRule.onNodeWithText("d24").performClick()
        assertEquals(LocalDate.of(2026, 12, 24), tapped)
    }

    @Test
    fun `a Sunday-first locale puts Sunday in the first column`() {
        Locale.setDefault(Locale.US)
        showDecember { }

        // With Sunday first, Sunday 6 opens the second row left of Tuesday 1, and Monday 7 follows
        // to its right.
        assertTrue(left("d6") < left("d1"))
        assertTrue(left("d7") > left("d6"))
    }

    private fun showDecember(onDayClick: (LocalDate) -> Unit) {
        composeRule.setContent {
            CobaltTheme(isInDarkTheme = false) {
                // The events use the Paris zone, which is +01:00 in December and matches the
                // event's offset; dayView gives each day a "d<n>" text node that the tests look
                // up.
                Calendar(
                    startDate = LocalDate.of(2026, 12, 1),
                    endDate = LocalDate.of(2026, 12, 31),
                    events = CarEvents(TimeZone.getTimeZone("Europe/Paris"), listOf(event)),
                    onDayClick = onDayClick,
                    dayView = { day -> Text("d${day.dayOfMonth}") }
                )
            }
        }
    }

    /**
     * The label's left edge in root coordinates; a smaller value means a column further left,
     * whatever row the label is in.
     */
    private fun left(text: String) = composeRule.onNodeWithText(text).getUnclippedBoundsInRoot().left
}
