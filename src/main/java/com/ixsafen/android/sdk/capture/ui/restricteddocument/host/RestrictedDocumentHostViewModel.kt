/*
 * Drives the restricted-document selection flow by keeping a selection state in a BehaviorSubject
 * that starts at NoCountrySelected and moving between the document and country selection screens.
 * loadScreens must be called first. It navigates to the document screen once per saved state, then
 * loads supported countries in the background and may suggest a country from the current country
 * code. User actions and retries then push new states, which reach observers through state.
 * onCleared disposes all pending subscriptions.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.document.DocumentPages
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers.ScreenTracker
import com.ixsafen.android.sdk.capture.internal.navigation.Navigator
import com.ixsafen.android.sdk.capture.internal.navigation.navigator.NavigationManagerHolder
import com.ixsafen.android.sdk.capture.internal.performance.domain.PerformanceAnalyticsScreen
import com.ixsafen.android.sdk.capture.internal.performance.trackers.ScreenLoadTracker
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.GetCurrentCountryCodeUseCase
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocumentsRepository
import com.ixsafen.android.sdk.capture.internal.util.logging.Timber
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState.CountrySelected
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState.DocumentSelected
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState.LoadingDocumentsFailed
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState.NoCountrySelected
import com.ixsafen.android.sdk.capture.utils.CountryCode

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject

class RestrictedDocumentHostViewModel @AssistedInject constructor(
    val navigator: Navigator,
    val navigationManagerHolder: NavigationManagerHolder,
    private val currentCountryCodeUseCase: GetCurrentCountryCodeUseCase,
    private val supportedDocumentsRepository: SupportedDocumentsRepository,
    private val screenTracker: ScreenTracker,
    private val screenLoadTracker: ScreenLoadTracker,
    @Assisted private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): RestrictedDocumentHostViewModel
    }

    private val disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Holds the last country the user picked. It wins over a suggested country and is restored
     * when a failed load later succeeds.
     */
    private var defaultCountry: CountryCode? = null

    private val stateBehaviourSubject = BehaviorSubject.createDefault<RestrictedDocumentSelectionState>(
        NoCountrySelected
    )
    /**
     * hide keeps callers from casting back to the subject, and distinctUntilChanged drops a state
     * that equals the previous one.
     */
    internal val state: Observable<RestrictedDocumentSelectionState> = stateBehaviourSubject
            .hide()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())

    fun loadScreens() {
        // Navigate to the first screen only once; the saved flag prevents navigating again after a restore
        if (savedStateHandle.contains(KEY_NAVIGATOR_INITIALIZED).not()) {
            navigator.navigateTo(DocumentSelectionScreen)
            savedStateHandle[KEY_NAVIGATOR_INITIALIZED] = true
        }
        // Runs on every call, even when the navigation step is skipped after a restore.
        cacheAllDocuments(true)
    }

    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }

    private fun cacheAllDocuments(loadSuggested: Boolean) {
        // The returned list is not kept. A successful call only clears a failure state and
        // triggers the suggestion. The callable runs on the io scheduler.
        disposable.add(Maybe.fromCallable(supportedDocumentsRepository::findAllSupportedCountries)
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Recovery happens only after a failure. The state falls back to the user's
                // country if there is one, otherwise to NoCountrySelected.
                if (stateBehaviourSubject.value is LoadingDocumentsFailed) {
                    stateBehaviourSubject.onNext(defaultCountry?.let { CountrySelected(it) } ?: NoCountrySelected)
                }
                // This is added to the same composite, so onCleared also cancels it.
                if (loadSuggested) disposable.add(loadSuggestedCountry())
            }, {
                Timber.e(it, "Failed to findAllSupportedCountries")
                // retryFetchingDocuments can later recover from this failure state.
                stateBehaviourSubject.onNext(LoadingDocumentsFailed)
            }))
    }

    fun onCountrySelected(selectedCountryCode: CountryCode) {
        defaultCountry = selectedCountryCode
        stateBehaviourSubject.onNext(CountrySelected(selectedCountryCode))
    }

    private fun loadSuggestedCountry(): Disposable {
        // The suggestion is applied only while the state is still NoCountrySelected, so it never
        // replaces a user choice, a document choice or a failure. Errors are only logged.
        return getSuggestedCountry()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ suggestedCountry ->
                if (stateBehaviourSubject.value is NoCountrySelected) {
                    stateBehaviourSubject.onNext(CountrySelected(suggestedCountry))
                }
            }, {
                Timber.e(it, "Failed to getSuggestedCountry")
            })
    }

    private fun getSuggestedCountry(): Maybe<CountryCode> {
        // A blank code completes the Maybe empty, so no suggestion is made.
        return currentCountryCodeUseCase.build().filter { it.isNotBlank() }
            .flatMap { countryCode ->
                val supportedCountry = supportedDocumentsRepository.findAllSupportedCountries()
                    .find { it.name.equals(countryCode, ignoreCase = true) }
                // defaultCountry takes precedence. For example, if the current code is "de", it
                // matches a country whose name is "DE" ignoring case, but if the user already
                // chose another country, that country is emitted instead. If there is no user
                // choice and no match, the result is empty.
                defaultCountry?.let {
                    Maybe.just(it)
                } ?: supportedCountry?.let {
                    Maybe.just(it)
                } ?: Maybe.empty()
            }
    }

    /**
     * The result key lets the picker's answer come back to onCountrySelectionScreenResult.
     */
    fun onCountrySelectionClicked() =
        navigator.navigateTo(CountrySelectionScreen(KEY_COUNTRY_PICKER_RESULT))

    /**
     * This returns to the document selection screen first and then records the chosen country as
     * the new state.
     */
    fun onCountrySelectionScreenResult(selectedCountryCode: CountryCode) =
        navigator.backTo(DocumentSelectionScreen)
            .also {
                onCountrySelected(selectedCountryCode)
            }

    /**
     * Callers can turn off the suggestion, for example when a country is already known.
     */
    fun retryFetchingDocuments(loadSuggested: Boolean) {
        screenTracker.trackDocumentListFetchRetried()
        cacheAllDocuments(loadSuggested)
    }

    fun onDocumentSelected(documentType: DocumentType, variant: String?, pages: DocumentPages?) {
        val previousState = stateBehaviourSubject.value
        // A document is accepted only while a country is selected. For example, a second pick made
        // while the state is already DocumentSelected is ignored.
        if (previousState is CountrySelected) {
            stateBehaviourSubject.onNext(
                DocumentSelected(
                    countryCode = previousState.countryCode,
                    documentType = documentType,
                    variant = variant,
                    pages = pages,
                )
            )
        }
    }

    /**
     * Records the screen view and the navigation completion for DOCUMENT_TYPE_SELECTION each time
     * this is called.
     */
    fun onStart() {
        screenTracker.trackDocumentTypeSelection()
        screenLoadTracker.trackNavigationCompleted(PerformanceAnalyticsScreen.DOCUMENT_TYPE_SELECTION)
    }

    companion object {
        /**
         * Public so the country picker can deliver its result under the same key.
         */
        const val KEY_COUNTRY_PICKER_RESULT = "rds_country_picker_result_key"
        private const val KEY_NAVIGATOR_INITIALIZED = "rds_key_navigator_initialized"
    }
}
