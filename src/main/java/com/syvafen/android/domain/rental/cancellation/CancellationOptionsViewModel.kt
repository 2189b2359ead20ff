/*
 * Loads the cancellation options from the rental repository and tracks which option the user has
 * selected. Both values sit in one ViewState held in Compose mutable state. A saved-state provider
 * stores that state in a Bundle. On creation, init restores the saved list and selection if a
 * Bundle exists, and otherwise asks the repository for the options.
 */
package com.syvafen.android.domain.rental.cancellation

import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.mutableStateOf
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.presentation.rental.cancellation.composable.CancellationOptionsRadioGroupValue
import kotlinx.parcelize.Parcelize

class CancellationOptionsViewModel(
    savedStateHandle: SavedStateHandle,
    private val rentalRepository: RentalRepository,
) : ViewModel() {

    companion object {
        const val SAVED_STATE_HANDLE_KEY = "CancellationOptionsViewModel.SAVED_STATE_HANDLE"
        const val SAVED_STATE_HANDLE_UI_STATE_KEY = "$SAVED_STATE_HANDLE_KEY.UI_STATE"
    }

    private var uiStateHolder = mutableStateOf(ViewState())

    val uiState: ViewState
        get() = uiStateHolder.value

    init {
        savedStateHandle.setSavedStateProvider(SAVED_STATE_HANDLE_KEY) {
            bundleOf(SAVED_STATE_HANDLE_UI_STATE_KEY to uiState)
        }

        // setUiState returns Unit, which is non-null, so the elvis branch runs only when no saved
        // Bundle exists and never after a restore.
        savedStateHandle.get<Bundle>(SAVED_STATE_HANDLE_KEY)?.run {
            setUiState(requireNotNull(getParcelable<ViewState>(SAVED_STATE_HANDLE_UI_STATE_KEY)))
        } ?: run {
            getCancellationOptions()
        }
    }

    @Parcelize
    data class ViewState(
        val value: List<CancellationOptionsRadioGroupValue>? = null,
        val cancelOption: CancellationOptionsRadioGroupValue? = null,
    ) : Parcelable

    fun setCancelOption(value: CancellationOptionsRadioGroupValue?) {
        setUiState(uiState.copy(cancelOption = value))
    }

    private fun getCancellationOptions() {
        // Runs from init, so the repository is queried while the view model is being constructed.
        val values = rentalRepository.getCancellationOptions()

        setUiState(uiState.copy(value = values))
    }

    private fun setUiState(uiState: ViewState) {
        uiStateHolder.value = uiState
    }
}
