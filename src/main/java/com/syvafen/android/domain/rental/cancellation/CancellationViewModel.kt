/*
 * Holds the screen state for cancelling one rental: it loads the rental's cancellation data,
 * submits a cancellation form and exposes the results as a single Compose-observed ViewState. The
 * rental id is read from the SavedStateHandle at construction, and both requests use it. The init
 * block registers a provider that saves the current state, then either restores the earlier fetch
 * result or starts a new fetch. getCancellation and postCancellation both run through execute on
 * viewModelScope, and every change replaces uiState with a copy. The two setters let the UI change
 * the navigation flag and the post error.
 */
package com.syvafen.android.domain.rental.cancellation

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
import com.syvafen.android.data.model.rental.cancellation.CancellationForm
import com.syvafen.android.data.model.rental.cancellation.CancellationRequest
import com.syvafen.android.data.model.rental.cancellation.GetCancellationResponse
import com.syvafen.android.data.model.rental.cancellation.PostCancellationResponse
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber
import kotlinx.parcelize.Parcelize

class CancellationViewModel(
    savedStateHandle: SavedStateHandle,
    private val rentalRepository: RentalRepository
) : ViewModel() {

    companion object {
        const val KEY_UI_STATE = "CancellationViewModel.UI_STATE"
        const val KEY_RENTAL_ID = "CancellationViewModel.RENTAL_ID"
        const val KEY_STATE_HANDLE_KEY = "CancellationViewModel.STATE_HANDLE_KEY"
    }

    /**
     * The id must be in the saved state, or the !! throws at construction; reading it as Number
     * and converting lets an Int or a Long argument work.
     */
    var rentalId: Long = savedStateHandle.get<Number>(KEY_RENTAL_ID)!!.toLong()

    var uiState by mutableStateOf(ViewState())
        private set

    init {
        // The lambda reads uiState when the state is saved, not when it is registered, so it saves
        // the latest state.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(KEY_UI_STATE to uiState)
        }

        // Restore only the fetched cancellation data; otherwise fetch it again.
        val bundle = savedStateHandle.get<Bundle>(KEY_STATE_HANDLE_KEY)
        if (bundle != null) {
            // requireNotNull throws IllegalArgumentException when the saved bundle has no
            // ViewState under KEY_UI_STATE, so init fails instead of fetching again.
            val setState = requireNotNull(
                try {
                    // Android 13 and later use the typed getParcelable; older versions use the
                    // untyped call with a safe cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getParcelable(KEY_UI_STATE, ViewState::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        bundle.getParcelable<Parcelable>(KEY_UI_STATE) as? ViewState
                    }
                } catch (e: Throwable) {
                    // If the typed call throws, the error is logged and the untyped call is tried
                    // as a fallback.
                    Timber.e(e, "Error while trying to use new getParcelable method")
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(KEY_UI_STATE) as? ViewState
                }
            )
            // Only the get result carries over; the loading flags, the post result and
            // isAllowedToNavigateForward go back to their defaults, so a restored screen does not
            // navigate forward again.
            uiState = ViewState(
                getValue = setState.getValue,
                getError = setState.getError
            )
        } else {
            getCancellation()
        }
    }

    /**
     * Parcelable so that the saved-state provider can put the whole state into a Bundle.
     */
    @Parcelize
    data class ViewState(
        val isLoadingGet: Boolean = false,
        val getValue: GetCancellationResponse? = null,
        val getError: Throwable? = null,
        val isLoadingPost: Boolean = false,
        val postValue: PostCancellationResponse? = null,
        val postError: Throwable? = null,
        val isAllowedToNavigateForward: Boolean = false
    ) : Parcelable

    /**
     * On success the body is stored and getError is cleared, and on failure getValue is cleared,
     * so at most one of getValue and getError is set.
     */
    fun getCancellation() {
        execute(
            viewModelScope,
            {
                uiState = uiState.copy(isLoadingGet = true)
                rentalRepository.getCancellation(rentalId)
            },
            { getResponse ->
                uiState = uiState.copy(
                    isLoadingGet = false,
                    getValue = getResponse.body(),
                    getError = null
                )
            },
            { error ->
                uiState = uiState.copy(
                    isLoadingGet = false,
                    getValue = null,
                    getError = error
                )
            }
        )
    }

    fun postCancellation(
        cancelReasonText: String,
        flagReasonText: String?,
        cancelReason: String?
    ) {
        execute(
            viewModelScope,
            {
                // Clears any earlier permission to navigate while the new post is in flight.
                uiState = uiState.copy(
                    isLoadingPost = true,
                    isAllowedToNavigateForward = false
                )
                // Only cancelReasonText is required; the flag text and the reason code may be
                // null.
                val cancellationRequest = CancellationRequest(
                    CancellationForm(
                        cancelReasonText = cancelReasonText,
                        flagReasonText = flagReasonText,
                        cancelReason = cancelReason
                    )
                )
                rentalRepository.postCancellation(rentalId, cancellationRequest)
            },
            { postResponse ->
                uiState = uiState.copy(
                    isLoadingPost = false,
                    postValue = postResponse.body(),
                    postError = null
                )
            },
            { error ->
                uiState = uiState.copy(
                    isLoadingPost = false,
                    postValue = null,
                    postError = error
                )
            }
        )
    }

    /**
     * Changes only the navigation flag and keeps every other field.
     */
    fun setIsAllowedToNavigateForward(isAllowed: Boolean) {
        uiState = uiState.copy(isAllowedToNavigateForward = isAllowed)
    }

    /**
     * Passing null clears the shown post error and leaves postValue as it is.
     */
    fun setPostError(error: Throwable?) {
        uiState = uiState.copy(postError = error)
    }
}
