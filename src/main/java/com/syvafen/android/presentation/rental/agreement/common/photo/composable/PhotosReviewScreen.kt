/*
 * Draws the inspection photos as scrolling two-column grids, fed by PhotosReviewUiState. The
 * exterior grid always shows with its title, and the interior one shows only when it has steps.
 * Each tile asks the state's isMissing: a missing or empty file gives an error-coloured tile with
 * no image, otherwise the file is loaded and cropped. A tap reports the step and its index within
 * its own list.
 */
package com.syvafen.android.presentation.rental.agreement.common.photo.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import coil.compose.rememberAsyncImagePainter
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.raltatia.cobalt.presentation.composable.SectionTitle
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The inspection photos, two per row: the exterior ones, then the interior ones. A missing photo
 * shows as an error tile. Tapping a photo gives its step and its index in its list.
 */
@Composable
fun PhotosReviewScreen(
    uiState: PhotosReviewViewModel.PhotosReviewUiState,
    onPhotoClick: (InspectionStepConfig, Int) -> Unit,
) {
    CobaltTheme {
        // One scroll for both sections, so a long exterior grid pushes the interior one down.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            SectionTitle(title = stringResource(R.string.agreement_photos_review_exterior_title))
            // Indices start again at 0 for each of the two lists.
            PhotoGrid(uiState, uiState.exteriorSteps, onPhotoClick)
            // With no interior steps, neither the interior title nor its grid is drawn.
            if (uiState.interiorSteps.isNotEmpty()) {
                SectionTitle(title = stringResource(R.string.agreement_photos_review_interior_title))
                PhotoGrid(uiState, uiState.interiorSteps, onPhotoClick)
            }
        }
    }
}

/**
 * Lays out the given steps in rows of two equal 4:3 tiles.
 */
@Composable
private fun PhotoGrid(
    uiState: PhotosReviewViewModel.PhotosReviewUiState,
    steps: List<InspectionStepConfig>,
    onPhotoClick: (InspectionStepConfig, Int) -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = Dimens.Spacing.SIZE_200),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
    ) {
        // withIndex runs before chunked, so each tile keeps its position in the whole list.
        // Example: five steps give rows (0,1), (2,3) and (4).
        steps.withIndex().chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100)) {
                row.forEach { (index, step) ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(4f / 3f)
                            .background(
                                if (uiState.isMissing(step)) CobaltTheme.colors.textError else CobaltTheme.colors.backgroundNeutral
                            )
                            .clickable { onPhotoClick(step, index) },
                    ) {
                        // Missing tiles stay clickable; only the image is left out, so the error
                        // colour shows through.
                        if (!uiState.isMissing(step)) {
                            Image(
                                modifier = Modifier.fillMaxSize(),
                                painter = rememberAsyncImagePainter(step.file),
                                contentScale = ContentScale.Crop,
                                contentDescription = null,
                            )
                        }
                    }
                }
                // A spacer of the same weight keeps a lone last tile at half width instead of
                // stretching it across the row.
                if (row.size == 1) {
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
