package com.syvafen.android.presentation.rental.agreement.common.photo.composable

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig

/**
 * The photos of an inspection to review (the exterior ones, and the interior ones when the step has
 * some). A photo whose file is missing or empty is an error: the step can't go on without it.
 */
class PhotosReviewViewModel : ViewModel() {

    data class PhotosReviewUiState(
        val interiorSteps: List<InspectionStepConfig> = emptyList(),
        val exteriorSteps: List<InspectionStepConfig> = emptyList(),
        val hasError: Boolean = false,
    ) {
        fun isMissing(step: InspectionStepConfig): Boolean = !step.file.exists() || step.file.length() == 0L
    }

    var uiState by mutableStateOf(PhotosReviewUiState())
        private set

    fun setStepConfigs(interiorSteps: List<InspectionStepConfig>, exteriorSteps: List<InspectionStepConfig>) {
        val state = PhotosReviewUiState(interiorSteps = interiorSteps, exteriorSteps = exteriorSteps)
        uiState = state.copy(hasError = (interiorSteps + exteriorSteps).any { state.isMissing(it) })
    }
}
