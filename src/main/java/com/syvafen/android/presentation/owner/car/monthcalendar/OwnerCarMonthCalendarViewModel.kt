/*
 * Holds the UI state for one car's event calendar and loads that car's events from the repository
 * for the date range kept in that state. The state lives in a Compose state holder, and a
 * saved-state provider snapshots it so it can be restored when the view model is recreated. The
 * car id must be present in the saved state under KEY_CAR_ID before construction.
 */
package com.syvafen.android.presentation.owner.car.monthcalendar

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

class OwnerCarMonthCalendarViewModel(
    private val ownerCarsRepository: OwnerCarsRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private var carId: Long

    private val uiStateHolder = mutableStateOf(ViewState())

    val uiState: ViewState
        get() = uiStateHolder.value

    init {
        // The double-bang throws at construction if the caller did not supply the car id.
        carId = savedStateHandle.get<Long>(KEY_CAR_ID)!!

        // The provider runs whenever the handle saves state, storing whatever uiState holds at
        // that moment; the block below reads that bundle back on recreation.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(
                KEY_UI_STATE to uiState
            )
        }

        // Restore the UI state saved by the provider above, if any
        savedStateHandle.get<Bundle?>(KEY_STATE_HANDLE_KEY)?.let { bundle ->
            uiStateHolder.value = (
                try {
                    // On API 33 and above the typed lookup is used; older versions read it untyped
                    // and cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getParcelable(KEY_UI_STATE, ViewState::class.java)
                    } else {
                        // A missing or mistyped entry gives null here, and the double-bang after
                        // the try then throws.
                        bundle.getParcelable<Parcelable>(KEY_UI_STATE) as? ViewState
                    }
                } catch (e: Throwable) {
                    // If the typed lookup throws, it retries with the untyped lookup and cast.
                    Timber.e(e, "Error while trying to use new getParcelable method")
                    bundle.getParcelable<Parcelable>(KEY_UI_STATE) as? ViewState
                }
            )!!
        }
    }

    fun getMonthlyCarEvents() {
        Timber.i("getMonthlyCarEvents")

        // Loading starts and the old error clears before the fetch, which uses the range in effect
        // when it runs; an error also clears any earlier events.
        viewModelScope.execute(
            doAsync = {
                uiStateHolder.value = uiState.copy(
                    error = null,
                    isLoading = true,
                )
                ownerCarsRepository.getCarEvents(
                    carId,
                    uiState.calendarStartDate,
                    uiState.calendarEndDate
                )
            },
            onSuccess = {
                uiStateHolder.value = uiState.copy(
                    error = null,
                    isLoading = false,
                    value = it
                )
            },
            onError = {
                uiStateHolder.value = uiState.copy(
                    error = it,
                    isLoading = false,
                    value = null
                )

                Timber.e(it, "Error while getMonthlyCarEvents")
            }
        )
    }

    @Parcelize
    data class ViewState(
        val calendarStartDate: LocalDate = LocalDate.now().withDayOfMonth(1),
        val calendarEndDate: LocalDate = LocalDate.now().plusMonths(6).withDayOfMonth(1).minusDays(1),
        val error: Throwable? = null,
        val isLoading: Boolean = false,
        val value: CarEvents? = null,
    ) : Parcelable

    companion object {
        /**
         * This key is public so callers can place the car id in the saved state.
         */
        const val KEY_CAR_ID = "OwnerCarMonthCalendarViewModel.CAR_ID"
        private const val KEY_UI_STATE = "OwnerCarMonthCalendarViewModel.UI_STATE"
        const val KEY_STATE_HANDLE_KEY = "OwnerCarMonthCalendarViewModel.STATE_HANDLE_KEY"
    }
}
