/*
 * Builds the unavailability edit view model directly from a SavedStateHandle and a repository
 * whose requests go to a local MockWebServer. It checks the mode chosen from the day and the id,
 * the rule that keeps start and end in order, and the handling of an overlap answer. setUp must
 * run in its order: start the server, point the tunnel at its URL, then initialise the endpoint.
 * The last test instead opens the activity for a late-December day and reads the dates it shows.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.config.Env
import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.OwnerCarsRepository
import java.time.LocalDate
import java.util.TimeZone
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The unavailability form's rules: its mode from the day and the id given, start and end kept in
 * order; the overlap answer of a server (a MockWebServer here, answering in turn).
 */
@RunWith(RobolectricTestRunner::class)
class OwnerCarUnavailabilityEditViewModelTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // The server is started first because its url is read two lines later.
        server.start()
        Env.init(context)
        Env.setTunnel(server.url("/").toString())
        // The endpoint is initialised only after the tunnel points at the server's URL.
        EndpointManager.initEndpoint(context)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * The car is 102 in the Paris zone. A null unavailabilityId stands for a new period, and a
     * non-null one for an existing period.
     */
    private fun viewModel(day: LocalDate, unavailabilityId: Long? = null) = OwnerCarUnavailabilityEditViewModel(
        SavedStateHandle(
            mapOf(
                OwnerCarUnavailabilityEditViewModel.KEY_CAR_ID to 102L,
                OwnerCarUnavailabilityEditViewModel.KEY_DAY_DATE to day,
                OwnerCarUnavailabilityEditViewModel.KEY_CAR_TIMEZONE to TimeZone.getTimeZone("Europe/Paris"),
                OwnerCarUnavailabilityEditViewModel.KEY_CAR_UNAVAILABILITY_ID to unavailabilityId
            )
        ),
        OwnerCarsRepository(context)
    )

    @Test
    fun `the mode follows the day and the id, and only a past period is read-only`() {
        val nextWeek = LocalDate.now().plusDays(7)
        assertEquals(CarUnavailabilityMode.ADD, viewModel(nextWeek).uiState.carUnavailabilityMode)
        assertEquals(CarUnavailabilityMode.EDIT, viewModel(nextWeek, unavailabilityId = 1L).uiState.carUnavailabilityMode)

        // A day seven days back with an id reads as a past period, so the form is read-only and
        // its footer button is off.
        val past = viewModel(LocalDate.now().minusDays(7), unavailabilityId = 1L).uiState
        assertEquals(CarUnavailabilityMode.READ_ONLY, past.carUnavailabilityMode)
        assertFalse(past.isFooterButtonEnabled)
    }

    @Test
    fun `moving the start past the end, or the end before the start, drags the other two hours along`() {
        val model = viewModel(LocalDate.now().plusDays(7))
        val end = model.uiState.endDate

        // The start is moved one hour past the end, and the end lands two hours after the new
        // start. For example, with the end at 10:00, the start becomes 11:00 and the end 13:00.
        model.onStartChange(end.plusHours(1))
        assertEquals(end.plusHours(3), model.uiState.endDate)

        // The end is moved five hours before the start, and the start is pulled back to two hours
        // before the new end.
        model.onEndChange(model.uiState.startDate.minusHours(5))
        assertEquals(model.uiState.endDate.minusHours(2), model.uiState.startDate)
    }

    @Test
    fun `an overlap is kept as a warning, not an error, and the next save forces it`() {
        // Queued answers are served in turn: this 422 with the overlapping_events code answers the
        // first post, and the 200 answers the second.
        server.enqueue(
            MockResponse().setResponseCode(422).setHeader("Content-Type", "application/json").setBody(
                """{"errors":[{"code":"overlapping_events","localized_description":"This period overlaps another event of this car.","overlapping_events":[]}]}"""
            )
        )
        server.enqueue(MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody("{}"))
        val model = viewModel(LocalDate.now().plusDays(7))
        // A reason is set first, since saving without one is answered with an error rather than a
        // request.
        model.setReason(CarUnavailabilityReason.CHECK_UP)

        model.postUnavailability {}
        // The post runs in the background, so the test polls until the overlap shows in the UI
        // state.
        AppStart.waitFor { model.uiState.overlappingEventsException != null }
        assertNull(model.uiState.error)
        assertTrue(model.uiState.isFooterButtonEnabled)
        assertEquals("This period overlaps another event of this car.", model.uiState.overlappingEventsException?.localizedDescription)
        // takeRequest returns requests in arrival order, so this one is the first post, which did
        // not force the overlap.
        assertTrue(server.takeRequest().body.readUtf8().contains("ignore_overlaps=false"))

        var saved = false
        // With the warning still held, the next save forces the period through. The callback runs
        // only on success.
        model.postUnavailability { saved = true }
        AppStart.waitFor { saved }
        assertTrue(server.takeRequest().body.readUtf8().contains("ignore_overlaps=true"))
    }

    @Test
    fun `a day in the last days of December shows its calendar year`() {
        // 28 December 2026 is a Monday in a week that also holds 1 January 2027. A week-based year
        // counted from Sunday would therefore read 2027, while each date shown must still end with
        // 2026.
        AppStart.start(OwnerCarUnavailabilityEditActivity.create(context, 102L, LocalDate.of(2026, 12, 28), TimeZone.getTimeZone("Europe/Paris")))
        val days = Taps.texts().filter { "Dec" in it }
        assertTrue(days.toString(), days.isNotEmpty() && days.all { it.endsWith(", 2026") })
    }
}
