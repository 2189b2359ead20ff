package com.syvafen.android.presentation.rental.agreement

import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.syvafen.android.presentation.rental.agreement.common.photo.composable.PhotosReviewViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * The inspection photos review: a required photo that was not taken (no file, or an empty one)
 * is an error that blocks the step; once every photo exists the step may go on.
 */
class PhotosReviewViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun photo(name: String, bytes: Int) =
        InspectionStepConfig(folder.root.resolve(name).apply { if (bytes >= 0) writeBytes(ByteArray(bytes)) })

    @Test
    fun aMissingOrEmptyPhotoIsAnError() {
        val viewModel = PhotosReviewViewModel()

        viewModel.setStepConfigs(interiorSteps = emptyList(), exteriorSteps = listOf(photo("front.jpg", 10), photo("rear.jpg", -1)))
        assertTrue(viewModel.uiState.hasError)

        viewModel.setStepConfigs(interiorSteps = listOf(photo("seats.jpg", 0)), exteriorSteps = listOf(photo("front.jpg", 10)))
        assertTrue(viewModel.uiState.hasError)

        viewModel.setStepConfigs(interiorSteps = listOf(photo("seats.jpg", 5)), exteriorSteps = listOf(photo("front.jpg", 10)))
        assertFalse(viewModel.uiState.hasError)
    }
}
