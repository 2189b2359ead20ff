/*
 * Holds the UI state for one car's single-day event calendar in a Compose state, so the screen
 * recomposes whenever the state changes. The constructor reads the car id and day from
 * SavedStateHandle, puts the day into the state, and registers a provider that bundles the state,
 * id and day when saved state is written. If a bundle already sits under that key, its ViewState
 * replaces the fresh one. getDailyCarEvents then loads the day's events through the repository,
 * moving the state from loading to either a value or an error.
 */
package com.syvafen.android.presentation.owner.car.daycalendar

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.mutableStateOf
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvafen.android.data.model.owner.calendar.CarEvents
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber
import java.time.LocalDate
import kotlinx.parcelize.Parcelize

class OwnerCarDayCalendarViewModel(
    savedStateHandle: SavedStateHandle,
    private val ownerCarsRepository: OwnerCarsRepository,
) : ViewModel() {

    private val uiStateHolder = mutableStateOf(ViewState())
    var uiState: ViewState
        get() = uiStateHolder.value
        private set(value) {
            uiStateHolder.value = value
        }

    private val carId: Long
    private lateinit var dayDate: LocalDate

    init {
        // checkNotNull throws IllegalStateException when either argument is absent, so the screen
        // must be opened with both keys.
        carId = checkNotNull(savedStateHandle[KEY_CAR_ID])
        dayDate = checkNotNull(savedStateHandle[KEY_DAY_DATE])

        // This runs before the restore step below, so a restored state overwrites it, including
        // its dayDate.
        uiState = uiState.copy(dayDate = dayDate)

        // The provider runs only at save time, so it bundles the latest uiState rather than the
        // state built here.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(
                KEY_UI_STATE to uiState,
                KEY_CAR_ID to carId,
                KEY_DAY_DATE to dayDate,
            )
        }

        // Restore the previously saved view state, if any
        (savedStateHandle.get<Bundle>(KEY_STATE_HANDLE_KEY))
            ?.let {
                // A bundle that exists but holds no ViewState under KEY_UI_STATE makes
                // checkNotNull throw.
                uiState = checkNotNull(
                    try {
                        // The typed getParcelable exists from API 33 on. Older versions use the
                        // deprecated call with a safe cast, which yields null on a wrong type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            it.getParcelable(KEY_UI_STATE, ViewState::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            it.getParcelable<Parcelable>(KEY_UI_STATE) as? ViewState
                        }
                    } catch (e: Throwable) {
                        // If the typed call throws, the untyped call below is tried instead.
                        Timber.e(e, "Error while trying to use new getParcelable method")
                        @Suppress("DEPRECATION")
                        it.getParcelable<Parcelable>(KEY_UI_STATE) as? ViewState
                    }
                )
            }
    }

    fun getDailyCarEvents() {
        Timber.i("getDailyCarEvents - CarId: $carId")
        // The old value and error are cleared before the call. dayDate is passed twice, as both
        // ends of the range.
        viewModelScope.execute(
            doAsync = {
                uiState = uiState.copy(isLoading = true, error = null, value = null)
                ownerCarsRepository.getCarEvents(carId, uiState.dayDate, uiState.dayDate, true)
            },
            onSuccess = {
                uiState = uiState.copy(isLoading = false, error = null, value = it)
            },
            onError = {
                uiState = uiState.copy(isLoading = false, error = it, value = null)
                Timber.e(it, "Error while getDailyCarEvents")
            }
        )
    }

    /**
     * The state is Parcelable so it fits in the saved bundle. Its dayDate defaults to today only
     * until init sets it.
     */
    @Parcelize
    data class ViewState(
        val error: Throwable? = null,
        val isLoading: Boolean = false,
        val value: CarEvents? = null,
        val dayDate: LocalDate = LocalDate.now(),
    ) : Parcelable

    companion object {
        const val KEY_STATE_HANDLE_KEY = "OwnerCarDayCalendarViewModel.STATE_HANDLE_KEY"
        const val KEY_CAR_ID = "OwnerCarDayCalendarViewModel.CAR_ID"
        const val KEY_DAY_DATE = "OwnerCarDayCalendarViewModel.DAY_DATE"
        private const val KEY_UI_STATE = "OwnerCarDayCalendarViewModel.UI_STATE"
    }
}
