/*
 * Loads and submits a cancellation for one rental id and exposes the result as a single ViewState
 * that Compose can observe. Every change goes through setUiState, which replaces the whole state
 * with a copy of the current one, so fields not named in a copy keep their values. On construction
 * the state is either restored from the SavedStateHandle bundle or, when no bundle exists, fetched
 * with getCancellation. postCancellation blocks forward navigation while it runs; the UI turns it
 * back on through setIsAllowedToNavigateForward and clears errors through setPostError.
 */
package com.syvafen.android.domain.rental.cancellation

import android.os.Bundle
import android.os.Parcelable

import androidx.compose.runtime.mutableStateOf
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syvafen.android.data.model.rental.cancellation.CancellationForm
import com.syvafen.android.data.model.rental.cancellation.CancellationRequest
import com.syvafen.android.data.model.rental.cancellation.GetCancellationResponse
import com.syvafen.android.data.model.rental.cancellation.PostCancellationResponse
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.presentation.rental.cancellation.CancellationStep
import com.syvafen.android.presentation.rental.cancellation.getCancellationStepByRoute
import com.raltatia.timber.Timber

import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

import retrofit2.HttpException

class CancellationActivityViewModel(
  savedStateHandle: SavedStateHandle,
  private val rentalRepository: RentalRepository,
  private val rentalId: Long
) : ViewModel() {

  /**
   * Private mutable holder for the UI state, read through [uiState].
   *
   * Note: [uiState] is saved through [SavedStateHandle], and is therefore [Parcelable].
   */
  private val uiStateHolder = mutableStateOf(ViewState())

  /**
   * The accessor for the UI state.
   */
  val uiState: ViewState
    get() = uiStateHolder.value

  init {
    // The provider runs each time state is saved, so the bundle holds the uiState current at that
    // moment, not the one from construction.
    savedStateHandle.setSavedStateProvider(SAVED_STATE_HANDLE_KEY) {
      bundleOf(SAVED_STATE_HANDLE_UI_STATE_KEY to uiState)
    }
    // Only the fetched value, its error and the current step are restored; loading flags, the post
    // result and the navigation flag fall back to ViewState defaults. A bundle without the ui
    // state key makes requireNotNull throw.
    savedStateHandle.get<Bundle>(SAVED_STATE_HANDLE_KEY)
      ?.let {
        requireNotNull(it.getParcelable<ViewState>(SAVED_STATE_HANDLE_UI_STATE_KEY)).run {
          setUiState(
            uiState.copy(
              getValue = getValue,
              getError = getError,
              currentCancellationStep = currentCancellationStep
            )
          )
        }
      } ?: run {
      getCancellation()
    }
  }

  /**
   * On success the body, which may be null, is stored and getError is cleared; a non-2xx response
   * is wrapped in HttpException, and a thrown exception is stored as it is. In every branch
   * isLoadingGet ends false.
   */
  fun getCancellation() {
    viewModelScope.launch {
      try {
        setUiState(uiState.copy(isLoadingGet = true))
        val response = rentalRepository.getCancellation(rentalId)
        setUiState(
          if (response.isSuccessful) {
            uiState.copy(
              isLoadingGet = false,
              getValue = response.body(),
              getError = null
            )
          } else {
            uiState.copy(
              isLoadingGet = false,
              getValue = null,
              getError = HttpException(response)
            )
          }
        )
      } catch (t: Throwable) {
        setUiState(
          uiState.copy(
            isLoadingGet = false,
            getValue = null,
            getError = t
          )
        )
      }
    }
  }

  fun postCancellation(
    cancelReasonText: String,
    flagReasonText: String?,
    cancelReason: String?
  ) {

    viewModelScope.launch {
      try {
        // Forward navigation is switched off before the request, and nothing in this method
        // switches it back on.
        setUiState(
          uiState.copy(
            isLoadingPost = true,
            isAllowedToNavigateForward = false
          )
        )
        val response = rentalRepository.postCancellation(
          rentalId,
          CancellationRequest(CancellationForm(cancelReasonText, flagReasonText, cancelReason))
        )
        setUiState(
          if (response.isSuccessful) {
            uiState.copy(
              isLoadingPost = false,
              postValue = response.body(),
              postError = null
            )
          } else {
            uiState.copy(
              isLoadingPost = false,
              postValue = null,
              postError = HttpException(response)
            )
          }
        )
      } catch (t: Throwable) {
        // Only thrown exceptions are logged; HTTP error responses are stored without logging.
        Timber.e(t)
        setUiState(
          uiState.copy(
            isLoadingPost = false,
            postValue = null,
            postError = t
          )
        )
      }
    }
  }

  /**
   * Setter for holding the state.
   */
  private fun setUiState(newState: ViewState) {
    // Assigning the Compose state makes any composable that reads uiState recompose.
    uiStateHolder.value = newState
  }

  /**
   * Setter to update the ability to navigate forward to next screen.
   */
  fun setIsAllowedToNavigateForward(isAllowedToNavigateForward: Boolean) {
    setUiState(uiState.copy(isAllowedToNavigateForward = isAllowedToNavigateForward))
  }

  /**
   * Setter to manually update the current flow step.
   */
  fun setCurrentCancellationStep(currentCancellationStep: CancellationStep) {
    setUiState(uiState.copy(currentCancellationStep = currentCancellationStep))
  }

  /**
   * Passing null clears a post error without changing the other fields.
   */
  fun setPostError(err: Throwable?) {
    setUiState(uiState.copy(postError = err))
  }

  /**
   * The defaults are the state before any request: nothing loaded, no errors, and the step for the
   * cancellation_options route.
   */
  @Parcelize
  data class ViewState(
    val isLoadingGet: Boolean = false,
    val getValue: GetCancellationResponse? = null,
    val getError: Throwable? = null,
    val isLoadingPost: Boolean = false,
    val postValue: PostCancellationResponse? = null,
    val postError: Throwable? = null,
    val currentCancellationStep: CancellationStep = getCancellationStepByRoute("cancellation_options"),
    val isAllowedToNavigateForward: Boolean = false
  ) : Parcelable

  companion object {
    const val SAVED_STATE_HANDLE_KEY =
      "CancellationActivityViewModel.SAVED_STATE_HANDLE"
    const val SAVED_STATE_HANDLE_UI_STATE_KEY =
      "CancellationActivityViewModel.SAVED_STATE_HANDLE.UI_STATE"
  }
}
