/*
 * Holds the feedback text as Compose state and keeps it across process death through
 * SavedStateHandle. A saved-state provider writes the current ViewState into a bundle when state
 * is saved, and init reads that bundle back, if present, to replace the default empty state.
 */
package com.syvafen.android.presentation.survey.owner.composable.feedback

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.raltatia.timber.Timber

import kotlinx.parcelize.Parcelize

class OwnerSurveyFeedbackViewModel(
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    var uiState by mutableStateOf(ViewState())
        private set

    companion object {
        const val KEY_STATE_HANDLE_KEY = "OwnerSurveyFeedbackViewModel.STATE_HANDLE_KEY"
        const val KEY_UI_STATE = "OwnerSurveyFeedbackViewModel.UI_STATE"
    }

    init {
        // The lambda reads uiState at save time, so the latest text is stored rather than the
        // value at construction.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(
                KEY_UI_STATE to uiState
            )
        }
        savedStateHandle.get<Bundle>(KEY_STATE_HANDLE_KEY)?.let {
            val state = try {
                // The typed getParcelable is used on API 33 and up; if it throws, the catch falls
                // back to the deprecated untyped call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelable(KEY_UI_STATE, ViewState::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    it.getParcelable(KEY_UI_STATE) as? ViewState
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                it.getParcelable(KEY_UI_STATE) as? ViewState
            }
            // Assumes the bundle holds a ViewState under KEY_UI_STATE; a missing one throws here.
            uiState = state!!
        }
    }

    fun setFeedbackText(feedbackText: String) {
        uiState = uiState.copy(feedbackText = feedbackText)
    }

    @Parcelize
    data class ViewState(
        val feedbackText: String = "",
    ) : Parcelable
}
