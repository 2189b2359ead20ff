package com.syvafen.android.presentation.rental.extension.composable.picker

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import backend.AppEndpointSetting
import backend.BackendServer
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.domain.rental.extension.RentalExtensionDurationException
import com.syvafen.android.domain.rental.extension.RentalExtensionPeriodException
import com.syvafen.android.manager.SessionManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The extension's rules, through the picker's view model and the backend stand-in: the driver of an ongoing
 * rental (1001: a car of 39 a day) moves its end; an end before the start or a period over the
 * maximum duration is refused with the picker's error, a later end within the limits is confirmed
 * to a priced preview.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RentalExtensionPickerRulesTest {

    private lateinit var server: BackendServer
    private lateinit var viewModel: RentalExtensionPickerViewModel

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        server = BackendServer().also { it.start() }
        AppEndpointSetting.pointAppAt(app, server)
        EndpointManager.initEndpoint(app)
        SessionManager.getInstance().init(app)
        // The log-in is asynchronous: its success sets the flag that waitUntil polls, and an error
        // fails the set-up at once.
        var loggedIn = false
        SessionManager.getInstance().logIn(app, "lucas@example.test", "driver-password")
            .subscribe({ loggedIn = true }, { throw AssertionError(it) })
        waitUntil { loggedIn }
        viewModel = RentalExtensionPickerViewModel(SavedStateHandle(), RentalRepository(app), 1001L)
        // The start and end dates the tests read come from this finished load.
        waitUntil { !viewModel.uiState.isLoading }
        assertNull(viewModel.uiState.error)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun anEndBeforeTheStartOrBeyondTheMaximumDurationIsRefused() {
        val start = viewModel.uiState.startDate
        assertFalse("nothing changed yet", viewModel.uiState.footerButtonState.isEnabled)

        // An end one hour before the start is a period error, and the footer button stays off.
        viewModel.onEndChange(start.minusHours(1))
        assertTrue(viewModel.uiState.validationError is RentalExtensionPeriodException)
        assertFalse(viewModel.uiState.footerButtonState.isEnabled)

        // Thirty-one days after the start is over the 30-day limit that the error carries.
        viewModel.onEndChange(start.plusDays(31))
        assertEquals(30, (viewModel.uiState.validationError as RentalExtensionDurationException).maxDurationInDays)
        assertFalse(viewModel.uiState.footerButtonState.isEnabled)
    }

    @Test
    fun aLaterEndWithinTheLimitsIsConfirmedToAPricedPreview() {
        val end = viewModel.uiState.endDate
        viewModel.onEndChange(end.plusDays(1))
        assertNull(viewModel.uiState.validationError)
        assertTrue(viewModel.uiState.footerButtonState.isEnabled)
        // The delta is the new end minus the loaded end, which here is one day.
        assertEquals(Duration.ofDays(1), viewModel.uiState.footerButtonState.deltaDuration)

        viewModel.onConfirmClick()
        waitUntil { !viewModel.uiState.isLoadingPreview }
        val event = runBlocking { viewModel.rentalExtensionPreviewFlow.first() }
        // One extra day at 39 a day gives a delta amount of 39.
        assertEquals(39f, event.rentalExtensionPreview.deltaAmount)
        assertTrue(event.rentalExtensionPreview.hasEndDateChanged)
        assertEquals(end.plusDays(1), event.endDate)
    }

    @Test
    fun aStateSavedWhileTheExtensionLoadsIsRestoredByLoadingItAgain() {
        val handle = SavedStateHandle()
        // Building the view model starts its load, and the handle's state is saved straight after,
        // before that load has finished.
        RentalExtensionPickerViewModel(handle, viewModel.rentalRepository, 1001L)
        // the process killed before the extension came back, then restored
        val saved = handle.savedStateProvider().saveState()
        // A view model rebuilt from the saved bundle must load the extension again and reach the
        // same end date.
        val restored = RentalExtensionPickerViewModel(SavedStateHandle.createHandle(saved, null), viewModel.rentalRepository, 1001L)
        waitUntil { !restored.uiState.isLoading }
        assertNull(restored.uiState.error)
        assertEquals(viewModel.uiState.endDate, restored.uiState.endDate)
    }

    /**
     * Polls for up to ten seconds, idling the main looper and sleeping 20 ms between checks; past
     * the deadline, check throws with "timed out".
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
