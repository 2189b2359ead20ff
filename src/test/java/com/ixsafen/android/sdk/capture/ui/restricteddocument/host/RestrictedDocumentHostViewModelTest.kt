/*
 * Drives RestrictedDocumentHostViewModel through country detection, document choice and a failed
 * fetch, using hand-written fakes. The fakes read this class's mutable fields, so a test changes
 * detectedCountry or supportedCountries and then builds a view model that sees the change. Every
 * navigation lands in navigated. setUp swaps the Rx schedulers for trampoline so each chain
 * finishes before the call returns, which lets the state be read right afterwards.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers.ScreenTracker
import com.ixsafen.android.sdk.capture.internal.navigation.Navigator
import com.ixsafen.android.sdk.capture.internal.navigation.Screen
import com.ixsafen.android.sdk.capture.internal.navigation.navigator.NavigationManagerHolder
import com.ixsafen.android.sdk.capture.internal.performance.domain.PerformanceAnalyticsScreen
import com.ixsafen.android.sdk.capture.internal.performance.trackers.ScreenLoadTracker
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.GetCurrentCountryCodeUseCase
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocumentsRepository
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState.CountrySelected
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState.DocumentSelected
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState.LoadingDocumentsFailed
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState.NoCountrySelected
import com.ixsafen.android.sdk.capture.utils.CountryCode
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application hosts the test.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RestrictedDocumentHostViewModelTest {

    /**
     * Screens from navigateTo and from backTo go into one list in call order, so a single list
     * checks both.
     */
    private val navigated = mutableListOf<Screen>()
    /**
     * The lowercase code the country use case emits; the first test expects "fr" to become
     * CountryCode.FR.
     */
    private var detectedCountry = "fr"
    /**
     * A lambda, so a test can make the repository throw, as the failed-load test does, or return a
     * new list.
     */
    private var supportedCountries: () -> List<CountryCode> = { listOf(CountryCode.FR, CountryCode.DE) }

    @Before
    fun setUp() {
        // trampoline runs work on the calling thread, so loadScreens has finished emitting by the
        // time the assertions run.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Resetting keeps the trampoline handlers from carrying over into other test classes.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun viewModel(savedStateHandle: SavedStateHandle = SavedStateHandle()) = RestrictedDocumentHostViewModel(
        navigator = object : Navigator {
            override fun navigateTo(screen: Screen) { navigated += screen }
            override fun backTo(screen: Screen) { navigated += screen }
        },
        navigationManagerHolder = object : NavigationManagerHolder {},
        currentCountryCodeUseCase = object : GetCurrentCountryCodeUseCase {
            override fun build() = Maybe.just(detectedCountry)
        },
        supportedDocumentsRepository = object : SupportedDocumentsRepository {
            override fun findAllSupportedCountries() = supportedCountries()
        },
        screenTracker = object : ScreenTracker {
            override fun trackDocumentTypeSelection() = Unit
            override fun trackDocumentListFetchRetried() = Unit
        },
        screenLoadTracker = object : ScreenLoadTracker {
            override fun trackNavigationCompleted(screen: PerformanceAnalyticsScreen) = Unit
        },
        savedStateHandle = savedStateHandle
    )

    /**
     * Subscribes afresh and takes the newest value the state stream gives that subscriber.
     */
    private fun RestrictedDocumentHostViewModel.currentState(): RestrictedDocumentSelectionState =
        state.test().values().last()

    @Test
    fun loadScreensNavigatesOnceAndSuggestsTheDetectedSupportedCountry() {
        val savedState = SavedStateHandle()
        val first = viewModel(savedState)
        first.loadScreens()
        assertEquals(CountrySelected(CountryCode.FR), first.currentState())

        // Restored with the same saved state: no second navigation to the document list.
        viewModel(savedState).loadScreens()
        // Two view models loaded screens, yet DocumentSelectionScreen appears once, because the
        // shared SavedStateHandle carries over what the first one did.
        assertEquals(listOf<Screen>(DocumentSelectionScreen), navigated)

        // A detected country that is not supported suggests nothing.
        detectedCountry = "us"
        // A fresh SavedStateHandle, so this view model navigates again; only its state is checked
        // here.
        val unsupported = viewModel()
        unsupported.loadScreens()
        assertEquals(NoCountrySelected, unsupported.currentState())
    }

    @Test
    fun aDocumentIsTakenOnlyOnceACountryIsSelected() {
        detectedCountry = ""
        val viewModel = viewModel()
        viewModel.loadScreens()
        // With no country selected, this choice is ignored and the state stays NoCountrySelected.
        viewModel.onDocumentSelected(DocumentType.PASSPORT, null, null)
        assertEquals(NoCountrySelected, viewModel.currentState())

        viewModel.onCountrySelectionScreenResult(CountryCode.DE)
        viewModel.onDocumentSelected(DocumentType.DRIVING_LICENCE, "paper", null)
        // The second choice does not replace the first: once the state is DocumentSelected, later
        // picks are ignored, as the DRIVING_LICENCE assertion shows.
        viewModel.onDocumentSelected(DocumentType.PASSPORT, null, null)
        assertEquals(DocumentSelected(CountryCode.DE, DocumentType.DRIVING_LICENCE, "paper", null), viewModel.currentState())
        // The country result leads back to the document list, which is the last screen recorded.
        assertEquals(DocumentSelectionScreen, navigated.last())
    }

    @Test
    fun aFailedLoadIsReportedAndARetryWithoutSuggestionKeepsNoCountry() {
        // The throw happens inside findAllSupportedCountries; the view model turns it into
        // LoadingDocumentsFailed rather than failing the call.
        supportedCountries = { throw IllegalStateException("offline") }
        val viewModel = viewModel()
        viewModel.loadScreens()
        assertEquals(LoadingDocumentsFailed, viewModel.currentState())

        supportedCountries = { listOf(CountryCode.FR) }
        // loadSuggested = false skips the detected "fr", so the state is NoCountrySelected even
        // though FR is now supported.
        viewModel.retryFetchingDocuments(loadSuggested = false)
        assertEquals(NoCountrySelected, viewModel.currentState())
    }
}
