/*
 * Keeps one Compose state object for a single repository fetch and replaces it whole at each step:
 * loading, then the value or the error.
 */
package com.syvafen.android.domain.car.seasontiers

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvafen.android.data.model.car.seasontiers.SeasonTiersRecommendations
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.utils.execute

/**
 * The owner's season tiers recommendations, loaded when the screen opens and again on retry.
 */
class SeasonTiersActivityViewModel(
    private val repository: OwnerCarsRepository
) : ViewModel() {

    /**
     * Each update builds a fresh ViewState from its defaults, so a new state drops the fields of
     * the previous one.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val value: SeasonTiersRecommendations? = null,
        val error: Throwable? = null
    )

    var uiState by mutableStateOf(ViewState())
        private set

    /**
     * The first fetch starts as the model is built, so the screen does not need to call it.
     */
    init {
        loadSeasonTiersRecommendations()
    }

    /**
     * A retry first replaces any shown error with the loading state, then fetches again.
     */
    fun loadSeasonTiersRecommendations() {
        viewModelScope.execute(
            doAsync = {
                uiState = ViewState(isLoading = true)
                repository.getSeasonTiersRecommendations()
            },
            onSuccess = { uiState = ViewState(value = it) },
            onError = { uiState = ViewState(error = it) }
        )
    }
}
