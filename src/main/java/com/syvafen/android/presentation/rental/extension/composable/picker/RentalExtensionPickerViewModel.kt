/*
 * Drives a date-range picker for extending a rental, from loading the current extension to
 * requesting a price preview for the chosen dates. Data comes in through `load` (or through
 * restoring saved state) and goes through `onNewRentalExtension`, which builds the selectable date
 * lists, and then `applyRules`, which sets validation and the footer. Two copies are kept:
 * `originalRentalExtension` stays as loaded and is the reference for "modified" and duration
 * checks, while `rentalExtension` holds the user's edits. Start and end changes, confirm, tab
 * switches and rule checks all need both fields set, so they must only run after a successful load
 * or restore. Changing the start marks the maximum end date as stale, and it is fetched again when
 * the end tab is opened.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.mutableStateOf
import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.model.rental.extension.RentalExtension
import com.syvafen.android.data.model.rental.extension.RentalExtensionPreview
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.domain.rental.extension.RentalExtensionAvailabilityException
import com.syvafen.android.domain.rental.extension.RentalExtensionDatesFactory
import com.syvafen.android.domain.rental.extension.RentalExtensionDurationException
import com.syvafen.android.domain.rental.extension.RentalExtensionPeriodException
import com.raltatia.timber.Timber
import java.time.Duration
import java.time.OffsetDateTime
import java.util.TimeZone
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * `rentalId` is passed to every repository call. `savedStateHandle` is used only during
 * construction, to register the save provider and read back a previous bundle.
 */
@VisibleForTesting
class RentalExtensionPickerViewModel(
    savedStateHandle: SavedStateHandle,
    @VisibleForTesting internal val rentalRepository: RentalRepository,
    @VisibleForTesting internal val rentalId: Long,
) : ViewModel() {

    /**
     * Supplies `null` default arguments, so the only saved state available is the
     * `SavedStateHandle` the base factory restores for this owner.
     */
    class RentalExtensionViewModelFactory(
        savedStateRegistryOwner: SavedStateRegistryOwner,
        private val rentalRepository: RentalRepository,
        private val rentalId: Long,
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
        /**
         * Ignores `key` and `modelClass` and builds this ViewModel whatever class is requested,
         * passing the handle from the base factory.
         */
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            @Suppress("UNCHECKED_CAST")
            return RentalExtensionPickerViewModel(
                handle,
                rentalRepository,
                rentalId,
            ) as T
        }
    }

    companion object {
        /**
         * The whole saved state is one bundle stored under this key. The other keys name the
         * entries inside that bundle.
         */
        const val KEY_STATE_HANDLE_KEY = "RentalExtensionPickerViewModel.STATE_HANDLE_KEY"
        const val KEY_UI_STATE = "RentalExtensionPickerViewModel.UI_STATE"
        const val KEY_RENTAL_EXTENSION = "RentalExtensionPickerViewModel.RENTAL_EXTENSION"
        const val KEY_ORIGINAL_RENTAL_EXTENSION = "RentalExtensionPickerViewModel.ORIGINAL_RENTAL_EXTENSION"
        const val KEY_REQUEST_REFRESH_MAXIMUM_END_DATE = "RentalExtensionPickerViewModel.REQUEST_REFRESH_MAXIMUM_END_DATE"
    }

    /**
     * Compose snapshot state, so composables reading `uiState` recompose on each `setUiState`.
     * Async callbacks copy `uiState` as it is when they complete, so date edits made while a
     * request runs are kept.
     */
    private val uiStateHolder = mutableStateOf(RentalExtensionPickerViewState())
    val uiState: RentalExtensionPickerViewState
        get() = uiStateHolder.value

    @VisibleForTesting
    internal fun setUiState(state: RentalExtensionPickerViewState) {
        uiStateHolder.value = state
    }

    /**
     * With `replay = 1` and `DROP_OLDEST`, `tryEmit` never has to suspend and always succeeds, and
     * a collector that subscribes late still receives the latest preview event.
     */
    private val _rentalExtensionPreviewFlow = MutableSharedFlow<RentalExtensionPreviewEvent>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * `RentalExtensionPreviewEvent` does not override `equals`, so instances are compared by
     * identity and every newly emitted event passes through.
     */
    val rentalExtensionPreviewFlow: Flow<RentalExtensionPreviewEvent> = _rentalExtensionPreviewFlow.distinctUntilChanged()

    /**
     * The extension being edited. It is replaced by a `copy` on each start or end change and is
     * null until the first load or restore succeeds.
     */
    @VisibleForTesting
    private var rentalExtension: RentalExtension? = null

    /**
     * The extension as loaded, including the pinned `maximumStartDate` and `minimumEndDate`. Edits
     * never change it because they go through `copy`.
     */
    @VisibleForTesting
    private var originalRentalExtension: RentalExtension? = null

    /**
     * True when the start date changed since the maximum end date was last fetched. It is read and
     * cleared by `onSwitchToEndTab`.
     */
    private var requestRefreshMaximumEndDate: Boolean = false

    init {
        // Runs when state is saved, so the bundle holds the values current at that moment rather
        // than at construction.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(
                KEY_UI_STATE to uiState.withoutDates(),
                KEY_RENTAL_EXTENSION to rentalExtension,
                KEY_ORIGINAL_RENTAL_EXTENSION to originalRentalExtension,
                KEY_REQUEST_REFRESH_MAXIMUM_END_DATE to requestRefreshMaximumEndDate,
            )
        }

        // On restore, a state saved before the first load succeeded holds no extension, so the
        // extension is loaded again. The three date lists come back empty and are rebuilt by
        // `onNewRentalExtension` at the end of this block.
        savedStateHandle.get<Bundle>(KEY_STATE_HANDLE_KEY)?.let {
            // Restoring requires the bundle to contain the view state, since `!!` throws from the
            // constructor when it is missing or has the wrong type.
            setUiState(
                (
                    try {
                        // On API 33 and later the typed overload is tried first. Any throwable
                        // from it falls back to the untyped call with a safe cast (same pattern
                        // for the next two entries).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            it.getParcelable(KEY_UI_STATE, RentalExtensionPickerViewState::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            it.getParcelable<Parcelable>(KEY_UI_STATE) as? RentalExtensionPickerViewState
                        }
                    } catch (e: Throwable) {
                        Timber.e(e, "Error while trying to use new getParcelable method")
                        @Suppress("DEPRECATION")
                        it.getParcelable<Parcelable>(KEY_UI_STATE) as? RentalExtensionPickerViewState
                    }
                    )!!,
            )
            // If no extension was saved, the `let` returns null and `load()` runs, replacing the
            // view state that was just restored.
            this.rentalExtension = (
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getParcelable(KEY_RENTAL_EXTENSION, RentalExtension::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        it.getParcelable<Parcelable>(KEY_RENTAL_EXTENSION) as? RentalExtension
                    }
                } catch (e: Throwable) {
                    Timber.e(e, "Error while trying to use new getParcelable method")
                    @Suppress("DEPRECATION")
                    it.getParcelable<Parcelable>(KEY_RENTAL_EXTENSION) as? RentalExtension
                }
                ) ?: return@let null
            // Once an extension is present, the original must be present too; `applyRules` later
            // relies on it.
            this.originalRentalExtension = (
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getParcelable(KEY_ORIGINAL_RENTAL_EXTENSION, RentalExtension::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        it.getParcelable<Parcelable>(KEY_ORIGINAL_RENTAL_EXTENSION) as? RentalExtension
                    }
                } catch (e: Throwable) {
                    Timber.e(e, "Error while trying to use new getParcelable method")
                    @Suppress("DEPRECATION")
                    it.getParcelable<Parcelable>(KEY_ORIGINAL_RENTAL_EXTENSION) as? RentalExtension
                }
                )!!
            // Restoring the flag means a start change made before the process was recreated still
            // triggers a refetch on the next switch to the end tab.
            this.requestRefreshMaximumEndDate = it.getBoolean(KEY_REQUEST_REFRESH_MAXIMUM_END_DATE)

            // `onNewRentalExtension` returns `Unit`, so the `let` result is non-null here and
            // `load()` is skipped.
            onNewRentalExtension(rentalExtension!!)
        } ?: load()
    }

    /**
     * Replaces the whole view state, dropping any error, preview state and date lists, and hides
     * the footer until the extension arrives.
     */
    fun load() {
        setUiState(
            RentalExtensionPickerViewState(
                isLoading = true,
                footerButtonState = PickerViewFooterButtonState(
                    isVisible = false,
                ),
            ),
        )
        viewModelScope.launch {
            runCatching {
                rentalRepository.getExtension(rentalId)
            }.onSuccess { rentalExtension ->
                // a start that can't be postponed and an end that can't be advanced
                // are pinned to their current dates
                rentalExtension.maximumStartDate = rentalExtension.startDate.takeUnless { rentalExtension.canPostponeStartsAt }
                // Example: with `canAdvanceEndsAt` false and an end of 18:00, `minimumEndDate`
                // becomes 18:00. When it is true the value is null, and `buildEndDates` falls back
                // to `minimumStartDate`.
                rentalExtension.minimumEndDate = rentalExtension.endDate.takeIf { !rentalExtension.canAdvanceEndsAt }
                // Both fields first point to the same instance. This stays safe because later
                // edits replace `rentalExtension` with copies instead of mutating it.
                originalRentalExtension = rentalExtension
                onNewRentalExtension(rentalExtension)
            }.onFailure { failure ->
                Timber.e(failure, "Can't load Rental Extension")
                // A full replacement rather than a `copy`, so no earlier dates or lists survive a
                // failed load.
                setUiState(
                    RentalExtensionPickerViewState(
                        isLoading = false,
                        error = failure,
                        footerButtonState = PickerViewFooterButtonState(
                            isVisible = false,
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Reads `rentalExtension!!`, so it must only be called once an extension is loaded.
     */
    fun onConfirmClick() {
        Timber.d("onConfirmClick")
        // While the preview request runs, `isResetActionVisible` is forced to false and confirm is disabled.
        // Both outcomes set them back to true.
        setUiState(
            uiState.copy(
                isLoadingPreview = true,
                isResetActionVisible = false,
                validationError = null,
                footerButtonState = uiState.footerButtonState.copy(
                    isEnabled = false,
                ),
            ),
        )
        viewModelScope.launch {
            runCatching {
                rentalRepository.getExtensionPreview(
                    rentalId,
                    rentalExtension!!.startDate,
                    rentalExtension!!.endDate,
                )
            }.onSuccess { rentalExtensionPreview ->
                Timber.i("Rental Extension Preview loaded")
                // The event's dates are read from `rentalExtension` when the response arrives, not
                // when the request was sent.
                _rentalExtensionPreviewFlow.tryEmit(
                    RentalExtensionPreviewEvent(
                        rentalExtensionPreview = rentalExtensionPreview,
                        startDate = rentalExtension!!.startDate,
                        endDate = rentalExtension!!.endDate,
                    ),
                )

                // Clears only `error`; `validationError` was already cleared when the request
                // started.
                setUiState(
                    uiState.copy(
                        isLoadingPreview = false,
                        error = null,
                        isResetActionVisible = true,
                        footerButtonState = uiState.footerButtonState.copy(
                            isEnabled = true,
                        ),
                    ),
                )
            }.onFailure { failure ->
                Timber.e(failure, "Can't load Rental Extension Preview")
                // The failure goes into `validationError`, the same field `applyRules` fills, so
                // the picker and its dates stay in place and `error` is left unchanged.
                setUiState(
                    uiState.copy(
                        isLoadingPreview = false,
                        isResetActionVisible = true,
                        validationError = failure,
                        footerButtonState = uiState.footerButtonState.copy(
                            isEnabled = true,
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Fetches the extension again, discarding all edits, and resets `originalRentalExtension` to
     * the fresh result.
     */
    fun onResetClick() {
        Timber.d("onResetClick")
        load()
    }

    fun onStartChange(date: OffsetDateTime) {
        Timber.d("onStartChange $date")
        // Compares with the current start, not the loaded one. A repeated call with the same date
        // therefore sets the flag back to false.
        requestRefreshMaximumEndDate = date != rentalExtension!!.startDate
        this.rentalExtension = rentalExtension!!.copy(
            startDate = date,
        )
        // Only the selected start changes here; the start, end and unavailable date lists stay as
        // they are until the next `onNewRentalExtension`.
        setUiState(applyRules(uiState.copy(startDate = date)))
    }

    fun onSwitchToEndTab() {
        Timber.d("onSwitchToEndTab")
        // The flag is cleared as soon as the request starts, so a failed refresh is not retried by
        // switching tabs again.
        if (requestRefreshMaximumEndDate) {
            refreshMaximumEndDate(rentalExtension!!)
            requestRefreshMaximumEndDate = false
        }
    }

    /**
     * Unlike a start change, this never triggers a refetch, because the end does not affect the
     * maximum end date.
     */
    fun onEndChange(date: OffsetDateTime) {
        Timber.d("onEndChange $date")
        this.rentalExtension = rentalExtension!!.copy(
            endDate = date,
        )
        setUiState(applyRules(uiState.copy(endDate = date)))
    }

    @MainThread
    fun onErrorActionClick() {
        Timber.d("onErrorActionClick")
        load()
    }

    /**
     * Works on the extension passed in, captured at call time. The result then goes through
     * `onNewRentalExtension`, which rebuilds every date list.
     */
    private fun refreshMaximumEndDate(rentalExtension: RentalExtension) {
        Timber.d("refreshMaximumEndDate startDate=${rentalExtension.startDate}")
        setUiState(uiState.copy(isMaximumEndDateLoading = true))
        viewModelScope.launch {
            runCatching {
                val maximumEndDate = rentalRepository.getExtensionMaximumEndsAt(
                    rentalId,
                    rentalExtension.startDate,
                ).maximumEndDate
                // Clamps the end to the new maximum. Example: an end of 18:00 with a new maximum
                // of 16:00 becomes 16:00, while an end of 14:00 is kept.
                rentalExtension.copy(
                    maximumEndDate = maximumEndDate,
                    endDate = minOf(rentalExtension.endDate, maximumEndDate),
                )
            }.onSuccess(::onNewRentalExtension)
                .onFailure { failure ->
                    Timber.e(failure, "Can't load new max end date")
                    // Replaces the whole state and hides the footer. The error action then calls
                    // `load()`, which also drops the user's edits.
                    setUiState(
                        RentalExtensionPickerViewState(
                            isLoading = false,
                            error = failure,
                            footerButtonState = PickerViewFooterButtonState(
                                isVisible = false,
                            ),
                        ),
                    )
                }
        }
    }

    /**
     * Single point where a new or refreshed extension reaches the UI. Every list is rebuilt from
     * it and the rules are applied to the result.
     */
    @VisibleForTesting
    internal fun onNewRentalExtension(rentalExtension: RentalExtension) {
        Timber.i("onNewRentalExtension $rentalExtension")
        this.rentalExtension = rentalExtension
        // Spans from the earliest start to the latest end, so the unavailable list covers every
        // date either picker can show.
        val allDates = buildAllDates(rentalExtension)
        val unavailableDates = buildUnavailableDates(rentalExtension, allDates)

        setUiState(
            applyRules(
                uiState.copy(
                    isLoading = false,
                    isMaximumEndDateLoading = false,
                    startDate = rentalExtension.startDate,
                    endDate = rentalExtension.endDate,
                    isStartDateEditable = isStartDateEditable(rentalExtension),
                    isEndDateEditable = isEndDateEditable(rentalExtension),
                    canChangeBothStartDateEndDate = rentalExtension.canChangeBothStartDateEndDate,
                    startDates = buildStartDates(rentalExtension),
                    endDates = buildEndDates(rentalExtension),
                    unavailableDates = unavailableDates,
                    footerButtonState = uiState.footerButtonState.copy(
                        isVisible = true,
                    ),
                ),
            ),
        )
    }

    private fun buildAllDates(
        rentalExtension: RentalExtension,
    ) = buildDatesOf(
        rentalExtension = rentalExtension,
        startDate = rentalExtension.minimumStartDate,
        endDate = rentalExtension.maximumEndDate,
        timeZone = rentalExtension.timeZone,
    )

    /**
     * The factory derives the unavailable entries from the candidate dates and the extension's
     * `dailySchedule`.
     */
    private fun buildUnavailableDates(rentalExtension: RentalExtension, allDates: List<OffsetDateTime>) = RentalExtensionDatesFactory.unavailableDates(allDates, rentalExtension.dailySchedule)

    /**
     * With no `maximumStartDate` (the start can be postponed), start choices run up to
     * `maximumEndDate`.
     */
    private fun buildStartDates(rentalExtension: RentalExtension) = buildDatesOf(
        rentalExtension = rentalExtension,
        startDate = rentalExtension.minimumStartDate,
        endDate = rentalExtension.maximumStartDate ?: rentalExtension.maximumEndDate,
        timeZone = rentalExtension.timeZone,
    )

    /**
     * With no `minimumEndDate` (the end can be advanced), end choices begin at `minimumStartDate`.
     */
    private fun buildEndDates(rentalExtension: RentalExtension) = buildDatesOf(
        rentalExtension = rentalExtension,
        startDate = rentalExtension.minimumEndDate ?: rentalExtension.minimumStartDate,
        endDate = rentalExtension.maximumEndDate,
        timeZone = rentalExtension.timeZone,
    )

    /**
     * Editable if the start can move in either direction. For example, a null `maximumStartDate`
     * always makes it editable.
     */
    private fun isStartDateEditable(rentalExtension: RentalExtension) = canMoveStartDateBackward(rentalExtension) || canMoveStartDateForward(rentalExtension)

    private fun isEndDateEditable(rentalExtension: RentalExtension) = canMoveEndDateBackward(rentalExtension) || canMoveEndDateForward(rentalExtension)

    /**
     * True whenever the start is at or after the minimum, including when it equals it.
     */
    private fun canMoveStartDateBackward(rentalExtension: RentalExtension) = rentalExtension.startDate >= rentalExtension.minimumStartDate

    /**
     * A null maximum means no upper bound, so this returns true.
     */
    private fun canMoveStartDateForward(rentalExtension: RentalExtension) = rentalExtension.maximumStartDate?.let { rentalExtension.startDate < it } ?: true

    /**
     * A null minimum returns true. When the end is pinned, `minimumEndDate` equals `endDate` and
     * this is false.
     */
    private fun canMoveEndDateBackward(rentalExtension: RentalExtension) = rentalExtension.minimumEndDate?.let { rentalExtension.endDate < it } ?: true

    /**
     * True whenever the end is at or before the maximum, including when it equals it.
     */
    private fun canMoveEndDateForward(rentalExtension: RentalExtension) = rentalExtension.endDate <= rentalExtension.maximumEndDate

    /**
     * `rentalExtension` is used only for `timePickerIntervalMinutes`, the step between generated
     * dates. The bounds and zone come from the other arguments.
     */
    private fun buildDatesOf(
        rentalExtension: RentalExtension,
        startDate: OffsetDateTime,
        endDate: OffsetDateTime,
        timeZone: TimeZone,
    ) = RentalExtensionDatesFactory.buildDates(
        startDate = startDate,
        endDate = endDate,
        timeZone = timeZone,
        granularityMinutes = rentalExtension.timePickerIntervalMinutes,
    )

    /**
     * `contains` uses `OffsetDateTime.equals`, which compares both the local date-time and the
     * offset, so a match needs the same offset too.
     */
    @VisibleForTesting
    internal fun areDatesAvailable(state: RentalExtensionPickerViewState) = !state.unavailableDates.contains(state.startDate) &&
        !state.unavailableDates.contains(state.endDate)

    /**
     * Strict comparison: an end equal to the start is invalid.
     */
    @VisibleForTesting
    internal fun isPeriodValid(state: RentalExtensionPickerViewState) = state.endDate > state.startDate

    /**
     * Needs `originalRentalExtension` to be set, or the `!!` below throws. The result overwrites
     * `isResetActionVisible`, `validationError` and the footer's duration and enabled state.
     */
    @VisibleForTesting
    internal fun applyRules(state: RentalExtensionPickerViewState): RentalExtensionPickerViewState {
        Timber.d(
            "invalidate " +
                "startDate=${state.startDate} ∈ [${state.startDates.firstOrNull()}, ${state.startDates.lastOrNull()}] " +
                "endDate=${state.endDate} ∈ [${state.endDates.firstOrNull()}, ${state.endDates.lastOrNull()}]",
        )
        val originalRentalExtension = originalRentalExtension!!
        val isModified = !(
            state.startDate == originalRentalExtension.startDate &&
                state.endDate == originalRentalExtension.endDate
            )
        val initialDuration = Duration.between(
            originalRentalExtension.startDate,
            originalRentalExtension.endDate,
        )
        val currentDuration = Duration.between(
            state.startDate,
            state.endDate,
        )

        // Example: an original of 10:00 to 12:00 (2 h) edited to 10:00 to 15:00 (5 h) gives a
        // delta of +3 h. Shortening the range gives a negative delta.
        val remainingDuration = currentDuration.minus(initialDuration)

        // `toDays()` truncates. With a 2-day maximum, 2 days 23 h counts as 2 and passes, while
        // exactly 3 days fails.
        val isMaximumDurationValid = currentDuration.toDays() <= originalRentalExtension.maximumDurationInDays
        // Confirm is only enabled for a changed range that passes all three checks.
        val isConfirmEnabled = isModified &&
            areDatesAvailable(state) &&
            isPeriodValid(state) &&
            isMaximumDurationValid
        // Only the first failing check is reported, in the order duration, period, availability.
        // The delta is hidden when it is zero or confirm is disabled.
        return state.copy(
            isResetActionVisible = isModified,
            validationError = when {
                !isMaximumDurationValid -> RentalExtensionDurationException(originalRentalExtension.maximumDurationInDays)
                !isPeriodValid(state) -> RentalExtensionPeriodException()
                !areDatesAvailable(state) -> RentalExtensionAvailabilityException()
                else -> null
            },
            footerButtonState = state.footerButtonState.copy(
                deltaDuration = remainingDuration.takeUnless { it.isZero || !isConfirmEnabled },
                isEnabled = isConfirmEnabled,
            ),
        )
    }

    /**
     * The three lists are rebuilt from the saved extension on restore, so they are left out of the
     * saved bundle.
     */
    private fun RentalExtensionPickerViewState.withoutDates() = copy(
        startDates = emptyList(),
        endDates = emptyList(),
        unavailableDates = emptyList(),
    )

    /**
     * Carries the dates the preview applies to alongside the repository result. It does not
     * override `equals`, so each instance is distinct.
     */
    class RentalExtensionPreviewEvent(
        val rentalExtensionPreview: RentalExtensionPreview,
        val startDate: OffsetDateTime,
        val endDate: OffsetDateTime,
    )
}
