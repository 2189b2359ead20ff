package com.syvafen.android.presentation.owner.car

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import backend.AppEndpointSetting
import backend.BackendServer
import com.syvafen.android.config.Env
import com.syvafen.android.data.model.owner.calendar.CarEventType
import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.owner.car.monthcalendar.OwnerCarMonthCalendarViewModel
import com.syvafen.android.presentation.owner.car.unavailabilityedit.OwnerCarUnavailabilityEditViewModel
import com.syvafen.android.util.ErrorMessageUtils
import java.time.LocalDate
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J16, the owner's calendar against the backend stand-in: the month's events load; an
 * unavailability saved without a reason shows the server's error and is not kept; with a reason it
 * is saved and the month then shows it.
 */
// DRApplication does not build yet: the plain Application hosts the view models.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OwnerCalendarJobTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = BackendServer()

    @Before
    fun setUp() {
        server.start()
        AppEndpointSetting.pointAppAt(context, server)
        EndpointManager.initEndpoint(context)
        SessionManager.getInstance().init(context)
        var signedIn = false
        SessionManager.getInstance().logIn(context, "olivier@example.test", "owner-password").subscribe({ signedIn = true }, { throw it })
        waitFor { signedIn }
    }

    @After
    fun tearDown() {
        SessionManager.getInstance().logOut(context)
        Env.setTunnel(null)
        server.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun monthUnavailabilities(): List<com.syvafen.android.data.model.owner.calendar.CarEvent> {
        val month = OwnerCarMonthCalendarViewModel(
            OwnerCarsRepository(context),
            SavedStateHandle(mapOf(OwnerCarMonthCalendarViewModel.KEY_CAR_ID to 101L))
        )
        month.getMonthlyCarEvents()
        waitFor { month.uiState.value != null || month.uiState.error != null }
        assertNull(month.uiState.error)
        return month.uiState.value!!.events.orEmpty().filter { it.eventType == CarEventType.UNAVAILABILITY }
    }

    @Test
    fun `an unavailability needs a reason, then shows in the month`() {
        val before = monthUnavailabilities()
        val editor = OwnerCarUnavailabilityEditViewModel(
            SavedStateHandle(
                mapOf(
                    OwnerCarUnavailabilityEditViewModel.KEY_CAR_ID to 101L,
                    OwnerCarUnavailabilityEditViewModel.KEY_DAY_DATE to LocalDate.now().plusDays(12),
                    OwnerCarUnavailabilityEditViewModel.KEY_CAR_TIMEZONE to TimeZone.getTimeZone("Europe/Paris"),
                )
            ),
            OwnerCarsRepository(context)
        )

        editor.postUnavailability {}
        waitFor { editor.uiState.error != null }
        assertEquals("Choose a reason.", ErrorMessageUtils.getErrorMessage(context, editor.uiState.error))
        assertEquals(before.size, monthUnavailabilities().size)

        editor.setError(null)
        editor.setReason(CarUnavailabilityReason.CHECK_UP)
        var saved = false
        editor.postUnavailability { saved = true }
        waitFor { saved }

        val after = monthUnavailabilities()
        assertEquals(before.size + 1, after.size)
        assertTrue(after.any { it.startDate.isEqual(editor.uiState.startDate) && it.reason == CarUnavailabilityReason.CHECK_UP })
    }
}
