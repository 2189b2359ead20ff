/*
 * Loads fuel details for one rental through the repository and exposes the result as one
 * Compose-observable state for the UI to read after it calls getFuelDetail. Each call runs in the
 * view model's scope and ends with isLoading cleared and either the response body or an error
 * stored.
 */
package com.syvafen.android.presentation.rental.fuel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvafen.android.data.model.rental.LiveFuelResponse
import com.syvafen.android.data.repository.LiveFuelRepository
import kotlinx.coroutines.launch
import retrofit2.HttpException

class LiveFuelViewModel(
    private val liveFuelRepository: LiveFuelRepository,
    private val rentalId: Long
) : ViewModel() {

    data class ViewState(
        val value: LiveFuelResponse? = null,
        val error: Throwable? = null,
        val isLoading: Boolean = false
    )

    /**
     * The setter is private, so only getFuelDetail changes the state. Each change replaces the
     * whole ViewState, and Compose readers recompose on that change.
     */
    var uiState by mutableStateOf(ViewState())
        private set

    fun getFuelDetail() {
        viewModelScope.launch {
            try {
                // copy keeps the previous value and error, so the UI can still show old data while
                // a reload is in progress.
                uiState = uiState.copy(isLoading = true)
                val response = liveFuelRepository.getFuelDetail(rentalId)
                if (response.isSuccessful) {
                    uiState = uiState.copy(
                        value = response.body(),
                        error = null,
                        isLoading = false
                    )
                } else {
                    // A response outside the 2xx range is wrapped in HttpException, so HTTP
                    // failures and thrown failures reach the UI through the same error field.
                    uiState = uiState.copy(
                        value = null,
                        error = HttpException(response),
                        isLoading = false
                    )
                }
            } catch (e: Throwable) {
                uiState = uiState.copy(
                    value = null,
                    error = e,
                    isLoading = false
                )
            }
        }
    }
}
