/*
 * Holds the cancellation reason text, whether a flag reason is being reported, and the flag reason
 * text, and decides whether the explanation is complete enough. Each setter replaces the whole
 * ViewState by copy inside a Compose mutable state, so anything reading uiState sees the new
 * value. The state is written into a Bundle through a saved-state provider, and init restores it
 * from that Bundle when one exists.
 */
package com.syvafen.android.domain.rental.cancellation

import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.mutableStateOf
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.parcelize.Parcelize

class CancellationExplanationViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        const val MINIMUM_EXPLANATION_LENGTH = 10
        const val SAVED_STATE_HANDLE_KEY = "CancellationExplanationViewModel.SAVED_STATE_HANDLE"
        const val SAVED_STATE_HANDLE_UI_STATE_KEY = "$SAVED_STATE_HANDLE_KEY.UI_STATE"
    }

    private var uiStateHolder = mutableStateOf(ViewState())

    val uiState: ViewState
        get() = uiStateHolder.value

    init {
        // The lambda reads uiState only when state is saved, so it stores the latest values rather
        // than those present at construction.
        savedStateHandle.setSavedStateProvider(SAVED_STATE_HANDLE_KEY) {
            bundleOf(SAVED_STATE_HANDLE_UI_STATE_KEY to uiState)
        }

        savedStateHandle.get<Bundle>(SAVED_STATE_HANDLE_KEY)?.run {
            // If a Bundle exists under the key but lacks the ViewState entry, requireNotNull
            // throws instead of falling back to defaults.
            setUiState(requireNotNull(getParcelable<ViewState>(SAVED_STATE_HANDLE_UI_STATE_KEY)))
        }
    }

    @Parcelize
    data class ViewState(
        val cancelReasonText: String = "",
        val isReportingFlagReason: Boolean = false,
        val flagReasonText: String = ""
    ) : Parcelable

    fun setCancelReasonText(cancelReasonText: String) {
        setUiState(uiState.copy(cancelReasonText = cancelReasonText))
    }

    fun setIsReportingFlagReason(isReportingFlagReason: Boolean) {
        setUiState(uiState.copy(isReportingFlagReason = isReportingFlagReason))
    }

    fun setFlagReasonText(flagReasonText: String) {
        setUiState(uiState.copy(flagReasonText = flagReasonText))
    }

    /**
     * Valid cancel text is always required; flag text counts only while reporting, e.g. valid
     * cancel text, reporting true and flag text "" gives false.
     */
    fun isExplanationProvided() =
        (isInputValid(uiState.cancelReasonText) && !uiState.isReportingFlagReason) ||
            (isInputValid(uiState.cancelReasonText) && uiState.isReportingFlagReason && isInputValid(uiState.flagReasonText))

    /** Return true if the user's input is non-empty but less than [MINIMUM_EXPLANATION_LENGTH] characters */
    fun isInputTooShort(input: String) =
        input.isNotEmpty() && input.length < MINIMUM_EXPLANATION_LENGTH

    /**
     * Blank input fails, and non-blank input under 10 characters fails as too short, so "abc" is
     * invalid and a 10-character reason passes.
     */
    private fun isInputValid(input: String) =
        input.isNotBlank() && !isInputTooShort(input)

    private fun setUiState(uiState: ViewState) {
        uiStateHolder.value = uiState
    }
}
