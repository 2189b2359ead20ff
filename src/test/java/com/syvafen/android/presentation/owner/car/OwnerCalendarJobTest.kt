package com.syvafen.android.presentation.owner.car

import com.google.gson.JsonObject
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.car.CarDashboardJobTest
import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason
import com.syvafen.android.presentation.owner.car.daycalendar.OwnerCarDayCalendarActivity
import com.syvafen.android.presentation.owner.car.monthcalendar.OwnerCarMonthCalendarActivity
import com.syvafen.android.presentation.owner.car.unavailabilityedit.OwnerCarUnavailabilityEditActivity
import com.zalnorex.voiturelib.R
import java.net.URLDecoder
import java.time.LocalDate
import java.time.OffsetDateTime
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the start: the owner opens a car's calendar from its dashboard and adds an unavailability
 * today: saved without a reason it shows the server's error; with one it is posted, and today's
 * page of the calendar then shows it; opened from there, its reason is changed (replaced), then it is
 * deleted.
 */
@RunWith(RobolectricTestRunner::class)
class OwnerCalendarJobTest {

    @Test
    fun anUnavailabilityAddedTodayShowsInTheCalendarIsChangedAndDeleted() {
        CarDashboardJobTest.clioDashboard()

        Taps.tap("Calendar")
        val month = AppStart.follow()
        assertTrue(month is OwnerCarMonthCalendarActivity)
        Taps.tapUnlabelled(month.window.decorView)
        val editor = AppStart.follow()
        assertTrue(editor is OwnerCarUnavailabilityEditActivity)
        val save = AppStart.app.getString(R.string.owner_calendar_unavailability_editor_action_button_title)
        Taps.tap(save)
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Choose a reason."))
        Taps.tap(AppStart.app.getString(R.string.shared_ok))
        val checkUp = AppStart.app.getString(CarUnavailabilityReason.CHECK_UP.labelResId)
        Taps.tap("")
        Taps.tap(checkUp)
        Taps.tap(save)
        val posted = AppStart.backend.received().single { it.method == "POST" && it.path.endsWith("dashboard/cars/101/unavailabilities") && it.body.contains("check_up", ignoreCase = true) }
        assertTrue(posted.body, posted.body.contains("ignore_overlaps=false"))

        // The month opens today, which now shows the unavailability; opened, it is deleted. The
        // editor starts it at the next half hour in the car's zone: late in the day that is already
        // tomorrow there, so the page tapped is the day of its posted start (on a month's last day
        // that is the next month's 1st, which the month list shows after this month's: opened as
        // its tap does).
        val startsAt = URLDecoder.decode(posted.body.substringAfter("starts_at=").substringBefore("&"), "UTF-8")
        val startsOn = OffsetDateTime.parse(startsAt).toLocalDate()
        if (startsOn.month == LocalDate.now().month) Taps.tap(startsOn.dayOfMonth.toString()) else (month as OwnerCarMonthCalendarActivity).openDayCalendar(startsOn)
        val dayAgain = AppStart.follow()
        assertTrue(dayAgain is OwnerCarDayCalendarActivity)
        assertTrue(AppStart.texts(dayAgain).toString(), AppStart.texts(dayAgain).contains(checkUp))
        Taps.tap(checkUp)
        assertTrue(AppStart.follow() is OwnerCarUnavailabilityEditActivity)
        val repairs = AppStart.app.getString(CarUnavailabilityReason.REPAIRS.labelResId)
        Taps.tap(checkUp)
        Taps.tap(repairs)
        Taps.tap(AppStart.app.getString(R.string.owner_calendar_unavailability_editor_action_button_title_alt))
        val replaced = AppStart.backend.received().single { it.method == "POST" && it.path.contains("dashboard/cars/101/unavailabilities/") && it.path.endsWith("/replace") }
        assertTrue(replaced.body, replaced.body.contains("reason=repairs", ignoreCase = true))

        Taps.tap(checkUp)
        assertTrue(AppStart.follow() is OwnerCarUnavailabilityEditActivity)
        Taps.tap(AppStart.app.getString(R.string.owner_calendar_unavailability_editor_delete_button_title))
        assertTrue(AppStart.backend.received().any { it.method == "DELETE" && it.path.contains("dashboard/cars/101/unavailabilities/remove") })
    }

    /**
     * A new unavailability over a rental of the car (and over an unavailability, which is no reason to
     * warn): the warning names the rental's driver, and saving anyway sends ignore_overlaps.
     */
    @Test
    fun anUnavailabilityOverARentalWarnsThenSavesAnyway() {
        val state = AppStart.backend.state()
        val now = OffsetDateTime.now(state.zone())
        fun period() = JsonObject().apply {
            addProperty("car_id", 101)
            addProperty("starts_at", now.minusHours(1).toString())
            addProperty("ends_at", now.plusDays(1).toString())
        }
        state.insert("rentals", period().apply { addProperty("driver_id", 12) })
        state.insert("unavailabilities", period())
        CarDashboardJobTest.clioDashboard()
        Taps.tap("Calendar")
        Taps.tapUnlabelled(AppStart.follow().window.decorView)
        assertTrue(AppStart.follow() is OwnerCarUnavailabilityEditActivity)
        Taps.tap("")
        Taps.tap(AppStart.app.getString(CarUnavailabilityReason.CHECK_UP.labelResId))
        val save = AppStart.app.getString(R.string.owner_calendar_unavailability_editor_action_button_title)
        Taps.tap(save)
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Noa L."))

        Taps.tap(save)
        assertTrue(AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("dashboard/cars/101/unavailabilities") && it.body.contains("ignore_overlaps=true") })
    }
}
