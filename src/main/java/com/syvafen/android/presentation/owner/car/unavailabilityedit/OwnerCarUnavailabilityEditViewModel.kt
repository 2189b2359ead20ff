/*
 * View model for adding, editing or viewing one unavailability of a car. Init reads the car id,
 * day, car time zone and optional unavailability id from the SavedStateHandle, derives the first
 * start and end dates and the mode, then lets a bundle saved by an earlier instance replace that
 * state. Edits copy uiState, and post, put and delete switch to loading, call the repository in
 * viewModelScope and end in the success path or in handleFailure. An overlap error is kept in
 * uiState, so the next post or put sends ignoreOverlaps as true.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason
import com.syvafen.android.data.network.exception.OverlappingEventsException
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.utils.DateUtils
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlinx.coroutines.launch

class OwnerCarUnavailabilityEditViewModel(
    savedStateHandle: SavedStateHandle,
    private val ownerCarsRepository: OwnerCarsRepository
) : ViewModel() {

    companion object {
        /**
         * Key of the saved-state provider registered in init; the same key is read back there to
         * restore uiState.
         */
        const val KEY_STATE_HANDLE_KEY = "OwnerCarUnavailabilityEditViewModel.STATE_HANDLE_KEY"
        const val KEY_CAR_ID = "OwnerCarUnavailabilityEditViewModel.CAR_ID"
        const val KEY_CAR_UNAVAILABILITY_ID = "OwnerCarUnavailabilityEditViewModel.CAR_UNAVAILABILITY_ID"
        const val KEY_DAY_DATE = "OwnerCarUnavailabilityEditViewModel.DAY_DATE"
        const val KEY_CAR_TIMEZONE = "OwnerCarUnavailabilityEditViewModel.CAR_TIMEZONE"

        private const val KEY_UI_STATE = "OwnerCarUnavailabilityEditViewModel.UI_STATE"
    }

    /**
     * Compose state; each change replaces it with a copy, so readers of uiState see every update.
     */
    var uiState by mutableStateOf(OwnerCarUnavailabilityEditViewState())
        private set
    /**
     * Reading a Number and calling toLong accepts any numeric type stored under the key; a missing
     * value makes !! throw while the view model is built.
     */
    private var carId = savedStateHandle.get<Number>(KEY_CAR_ID)!!.toLong()
    private var dayDate = savedStateHandle.get<LocalDate>(KEY_DAY_DATE)!!
    private var carTimeZone = savedStateHandle.get<TimeZone>(KEY_CAR_TIMEZONE)!!
    /**
     * Null unless an existing unavailability is opened; mode then depends on it, and put needs it.
     */
    private var carUnavailabilityId: Long? = savedStateHandle.get<Long>(KEY_CAR_UNAVAILABILITY_ID)

    init {
        // For today the default uiState dates are moved to the same instant in the car's zone. For
        // another day the current wall-clock hour and minute (system zone) are set on that day in
        // the car's zone and passed through truncatedToNext30Minutes, and the end is that start
        // plus two hours.
        val startAndEndDates = if (DateUtils.run { dayDate.isToday() }) {
            Pair(uiState.startDate.atZoneSameInstant(carTimeZone.toZoneId()).toOffsetDateTime(), uiState.endDate.atZoneSameInstant(carTimeZone.toZoneId()).toOffsetDateTime())
        } else {
            val now = ZonedDateTime.now()
            Pair(
                DateUtils.run {
                    dayDate.atStartOfDay().withHour(now.hour).withMinute(now.minute).atZone(carTimeZone.toZoneId()).toOffsetDateTime()
                        .truncatedToNext30Minutes()
                },
                DateUtils.run {
                    dayDate.atStartOfDay().withHour(now.hour).withMinute(now.minute).atZone(carTimeZone.toZoneId()).toOffsetDateTime()
                        .truncatedToNext30Minutes()
                }
                    .plusHours(2)
            )
        }
        val startDate = startAndEndDates.first
        val endDate = startAndEndDates.second
        // Order matters: an end date in the past makes the screen read-only even when an
        // unavailability id is present.
        val mode = when {
            endDate.isBefore(OffsetDateTime.now()) -> CarUnavailabilityMode.READ_ONLY
            carUnavailabilityId != null -> CarUnavailabilityMode.EDIT
            else -> CarUnavailabilityMode.ADD
        }
        val isEditable = mode != CarUnavailabilityMode.READ_ONLY

        uiState = uiState.copy(
            carUnavailabilityMode = mode,
            carTimeZone = carTimeZone,
            startDate = startDate,
            endDate = endDate,
            isFooterButtonEnabled = isEditable
        )

        // The provider stores the current uiState whenever state is saved, so later edits survive
        // process death.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(
                KEY_UI_STATE to uiState
            )
        }
        // On recreation the saved bundle replaces the whole state built above; the !! throws if
        // the bundle holds no OwnerCarUnavailabilityEditViewState.
        savedStateHandle.get<Bundle>(KEY_STATE_HANDLE_KEY)?.let {
            uiState = try {
                // From API 33 the typed getParcelable is used; if it throws, the catch logs and
                // falls back to the deprecated untyped call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelable(KEY_UI_STATE, OwnerCarUnavailabilityEditViewState::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    it.getParcelable<Parcelable>(KEY_UI_STATE) as? OwnerCarUnavailabilityEditViewState
                }
            } catch (throwable: Throwable) {
                Timber.e(throwable, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(KEY_UI_STATE) as? OwnerCarUnavailabilityEditViewState
            }!!
        }
    }

    /**
     * Form reset and loading happen before the coroutine starts; onSuccess runs only when the
     * request returns, and any exception goes to handleFailure.
     */
    fun postUnavailability(
        onSuccess: () -> Unit
    ): Unit {
        Timber.i("postUnavailability")
        resetFormState()
        updateUiStateForLoading()

        viewModelScope.launch {
            runCatching { postUnavailability() }
                .apply {
                    if (isSuccess) {
                        updateUiStateForSuccess()
                        onSuccess.invoke()
                    }
                }
                .onFailure(::handleFailure)
        }
    }

    /**
     * Unlike post, reset and loading run inside the coroutine. With no unavailability id, the !!
     * in the private overload throws inside runCatching, and handleFailure shows it as an error.
     */
    fun putUnavailability(
        onSuccess: () -> Unit
    ): Unit {
        Timber.i("putUnavailability - carId: $carId")
        viewModelScope.launch {
            runCatching {
                resetFormState()
                updateUiStateForLoading()
                putUnavailability()
            }.apply {
                if (isSuccess) {
                    updateUiStateForSuccess()
                    onSuccess.invoke()
                }
            }.onFailure(::handleFailure)
        }
    }

    /**
     * The given dates are sent as they are, with no full-day widening and no reading of uiState
     * dates.
     */
    fun deleteUnavailability(
        startDate: OffsetDateTime,
        endDate: OffsetDateTime,
        onSuccess: () -> Unit
    ): Unit {
        viewModelScope.execute(
        {
            resetFormState()
            updateUiStateForLoading()
            ownerCarsRepository.deleteUnavailability(carId, startDate, endDate)
        },
        {
            updateUiStateForSuccess()
            onSuccess.invoke()
        },
        ::handleFailure
    )
    }

    /**
     * Start 13:00 with end 12:00 moves the end to 15:00; the range stays positive.
     */
    fun onStartChange(date: OffsetDateTime) {
        if (date.isAfter(uiState.endDate) || date.isEqual(uiState.endDate)) {
            // Move the end date along when the new start date is not before it.
            uiState = uiState.copy(
                startDate = date,
                endDate = date.plusHours(2),
                formState = uiState.formState.copy(
                    hasChanges = true
                )
            )
        } else {
            uiState = uiState.copy(
                startDate = date,
                formState = uiState.formState.copy(
                    hasChanges = true
                )
            )
        }
    }

    /**
     * End 09:00 with start 10:00 moves the start to 07:00, two hours before the new end.
     */
    fun onEndChange(date: OffsetDateTime) {
        if (date.isBefore(uiState.startDate) || date.isEqual(uiState.startDate)) {
            uiState = uiState.copy(
                startDate = date.minusHours(2),
                endDate = date,
                formState = uiState.formState.copy(
                    hasChanges = true
                )
            )
        } else {
            uiState = uiState.copy(
                endDate = date,
                formState = uiState.formState.copy(
                    hasChanges = true
                )
            )
        }
    }

    /**
     * Unlike the date changes, this and setReason leave hasChanges untouched.
     */
    fun setIsFullDayUnavailability(isFullDayUnavailability: Boolean) {
        uiState = uiState.copy(isFullDayUnavailability = isFullDayUnavailability)
    }

    fun setReason(reason: CarUnavailabilityReason) {
        uiState = uiState.copy(reason = reason)
    }

    fun setError(error: Throwable?) {
        uiState = uiState.copy(error = error)
    }

    /**
     * Copies the event's dates and reason only; mode and hasChanges keep their values.
     */
    fun setCarUnavailabilityToEdit(carUnavailability: CarEvent) {
        uiState = uiState.copy(
            startDate = carUnavailability.startDate,
            endDate = carUnavailability.endDate,
            reason = carUnavailability.reason
        )
    }

    /**
     * Each checked setter builds a fresh form state, so only the named flag can be true and
     * hasChanges and areDatesConflicting go back to false.
     */
    fun setIsStartDateChecked(isChecked: Boolean) {
        uiState = uiState.copy(
            formState = OwnerCarUnavailabilityEditFormState(isStartDateChecked = isChecked)
        )
    }

    fun setIsEndDateChecked(isChecked: Boolean) {
        uiState = uiState.copy(
            formState = OwnerCarUnavailabilityEditFormState(isEndDateChecked = isChecked)
        )
    }

    fun setIsStartHourChecked(isChecked: Boolean) {
        uiState = uiState.copy(
            formState = OwnerCarUnavailabilityEditFormState(isStartHourChecked = isChecked)
        )
    }

    fun setIsEndHourChecked(isChecked: Boolean) {
        uiState = uiState.copy(
            formState = OwnerCarUnavailabilityEditFormState(isEndHourChecked = isChecked)
        )
    }

    /**
     * Called before every request, so hasChanges is false again once a save starts.
     */
    private fun resetFormState() {
        uiState = uiState.copy(formState = OwnerCarUnavailabilityEditFormState())
    }

    /**
     * Full-day widening is applied first. ignoreOverlaps turns true once an overlap error is
     * stored, and nothing here clears it, so a retry overrides overlaps.
     */
    private suspend fun putUnavailability() {
        val (startDate, endDate) = OwnerCarUnavailabilityDatesFactory.formatDatesIfFullDay(
            startDate = uiState.startDate,
            endDate = uiState.endDate,
            isFullDay = uiState.isFullDayUnavailability
        )

        ownerCarsRepository.putUnavailability(
            carId = carId,
            unavailabilityId = carUnavailabilityId!!,
            startsAt = startDate,
            endsAt = endDate,
            reason = uiState.reason,
            ignoreOverlaps = uiState.overlappingEventsException != null
        )
    }

    /**
     * The footer stays disabled until handleFailure enables it again; success does not enable it.
     */
    private fun updateUiStateForLoading() {
        uiState = uiState.copy(
            isLoading = true,
            isFooterButtonEnabled = false
        )
    }

    /**
     * Same date widening and overlap flag as put, with no unavailability id.
     */
    private suspend fun postUnavailability() {
        val (startDate, endDate) = OwnerCarUnavailabilityDatesFactory.formatDatesIfFullDay(
            startDate = uiState.startDate,
            endDate = uiState.endDate,
            isFullDay = uiState.isFullDayUnavailability
        )

        ownerCarsRepository.postUnavailability(
            carId = carId,
            startsAt = startDate,
            endsAt = endDate,
            reason = uiState.reason,
            ignoreOverlaps = uiState.overlappingEventsException != null
        )
    }

    /**
     * Only error and loading are cleared; the footer button stays disabled after success.
     */
    private fun updateUiStateForSuccess() {
        uiState = uiState.copy(
            error = null,
            isLoading = false
        )
    }

    /**
     * An overlap failure is stored apart from error, which is cleared, so a retry sends
     * ignoreOverlaps; any other throwable becomes error. Both paths end loading and enable the
     * footer.
     */
    private fun handleFailure(error: Throwable) {
        Timber.e(error, "Error posting unavailability")
        uiState = if (error is OverlappingEventsException) {
            uiState.copy(
                error = null,
                isLoading = false,
                overlappingEventsException = error,
                isFooterButtonEnabled = true
            )
        } else {
            uiState.copy(
                error = error,
                isLoading = false,
                isFooterButtonEnabled = true
            )
        }
    }
}

/**
 * True only for READ_ONLY; ADD and EDIT are editable.
 */
fun CarUnavailabilityMode.isReadOnly(): Boolean = this == CarUnavailabilityMode.READ_ONLY
