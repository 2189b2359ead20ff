/*
 * Holds the chosen NPS rating as Compose state, so assigning uiState recomposes any screen that
 * reads it, and keeps that rating across process death through SavedStateHandle. On creation it
 * registers a saver for the current ViewState, then restores any Bundle saved earlier.
 */
package com.syvafen.android.presentation.survey.owner.composable.nps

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

internal class OwnerSurveyNpsViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    var uiState: ViewState by mutableStateOf(ViewState())
        private set

    init {
        // This lambda runs when state is saved, not at registration, so the Bundle holds whatever
        // rating is current at that moment.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(KEY_UI_STATE to uiState)
        }

        savedStateHandle.get<Bundle>(KEY_STATE_HANDLE_KEY)?.run {
            // Falls back to the deprecated getParcelable if the typed variant fails
            val restoredState = try {
                // The class-typed overload exists from API 33 (TIRAMISU). Older versions use the
                // untyped call with a safe cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getParcelable(KEY_UI_STATE, ViewState::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    getParcelable<Parcelable>(KEY_UI_STATE) as? ViewState
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                getParcelable<Parcelable>(KEY_UI_STATE) as? ViewState
            }
            uiState = restoredState!!
        }
    }

    fun setRating(rating: Int) {
        uiState = uiState.copy(rating = rating)
    }

    @Parcelize
    data class ViewState(
        val rating: Int? = null
    ) : Parcelable

    /**
     * One key names the Bundle in SavedStateHandle, and the other names the ViewState inside it.
     */
    internal companion object {
        const val KEY_UI_STATE = "OwnerSurveyNpsViewModel.UI_STATE"
        const val KEY_STATE_HANDLE_KEY = "OwnerSurveyNpsViewModel.STATE_HANDLE_KEY"
    }
}
