package com.syvafen.android.domain.car.checklist

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.presentation.common.SectionListViewModel
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.SectionList

/**
 * The car's setup checklist (a server-driven section list) for the car id the screen passes under
 * "ChecklistActivity.CAR_ID".
 */
class ChecklistActivityViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val repository: OwnerCarsRepository,
) : SectionListViewModel(savedStateHandle) {

    /** [progress]: a silent reload is running, shown in the top bar. */
    data class TopBarUiState(val progress: Boolean = false)

    var topBarUiState by mutableStateOf(TopBarUiState())
        private set

    private val carId: Long
        get() = requireNotNull(savedStateHandle.get<Long>("ChecklistActivity.CAR_ID"))

    override suspend fun getSectionList(): SectionList = repository.getChecklist(carId)

    /**
     * Reloads the checklist while the current one stays on screen (no loading state): the top bar
     * shows progress meanwhile; a failure keeps the list shown.
     */
    fun loadSectionListSilently() {
        viewModelScope.execute(
            doAsync = {
                topBarUiState = TopBarUiState(progress = true)
                getSectionList()
            },
            onSuccess = { sectionList ->
                uiState = uiState.copy(sectionList = sectionList, isLoading = false, error = null)
            },
            onComplete = { topBarUiState = TopBarUiState(progress = false) }
        )
    }
}
