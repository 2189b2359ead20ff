/*
 * Renders the damage-reporting controls of a rental agreement: a wrapping grid of extra photos
 * with an add tile, and a row of toggleable damage tag pills. ExtraPhotos drops zero-length files
 * from the UI state, then shows either a single add action or the private AddPhotoCarousel. Every
 * tap is only passed up through callbacks and nothing here holds state, so the screen changes only
 * after the caller updates DamagesUiState. DamageTags reports the tapped tag as a copy with its
 * checked flag flipped.
 */
package com.syvafen.android.presentation.rental.agreement.common.damages

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import coil.compose.rememberAsyncImagePainter
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Action
import com.raltatia.cobalt.presentation.composable.CheckablePill
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.dashedBorder
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import java.io.File

/**
 * Draws one thumbnail per file in order, then the dashed add tile as the last cell, so four photos
 * give five cells and five photos give five thumbnails with no add tile.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalFoundationApi::class)
@Composable
private fun AddPhotoCarousel(
    modifier: Modifier = Modifier,
    extraPhotos: List<File>,
    onExtraPhotoClick: (File) -> Unit,
    onAddPhotoClick: () -> Unit,
    onDeletePhotoClick: (File) -> Unit,
) {
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)
    // Thumbnails and the add tile share this fixed square size, set with requiredSize so the
    // parent's constraints cannot resize it, which keeps every cell of the grid the same size.
    val photoModifier = Modifier
        .requiredSize(Dimens.Grid.SIZE_400, Dimens.Grid.SIZE_400)
        .background(CobaltTheme.colors.backgroundAccentAlt, shape = shape)

    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
    ) {
        extraPhotos.forEach { file ->
            Box(modifier = photoModifier, contentAlignment = Alignment.Center) {
                // The clip comes before combinedClickable, so the press indication stays inside
                // the rounded corners; Crop fills the tile without letterboxing.
                Image(
                    painter = rememberAsyncImagePainter(model = file),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(shape)
                        // Long press deletes the photo, a tap opens it
                        .combinedClickable(
                            onClickLabel = null,
                            onLongClick = { onDeletePhotoClick(file) },
                            onClick = { onExtraPhotoClick(file) },
                        ),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // The add button is only offered while fewer than five photos are shown
        if (extraPhotos.size < 5) {
            // The clip is applied after the dashed border and before clickable, so the ripple is
            // bounded by the same rounded shape as the border.
            Box(
                modifier = photoModifier
                    .dashedBorder(Dimens.STROKE_100, CobaltTheme.colors.strokeAccent, Dimens.CORNER_RADIUS_100)
                    .clip(shape = shape)
                    .clickable(onClick = onAddPhotoClick),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_cobalt_camera_add),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(CobaltTheme.colors.iconAccent),
                )
            }
        }
    }
}

@Composable
fun ExtraPhotos(
    horizontalPadding: PaddingValues,
    uiState: DamagesUiState,
    onExtraPhotoClick: (File) -> Unit,
    onAddPhotoClick: () -> Unit,
    onRemovePhotoClick: (File) -> Unit,
) {
    // File.length() returns 0 for a missing or empty file, so such entries are hidden and the
    // carousel's limit counts only the files kept here; for example, three entries with one empty
    // give two thumbnails plus the add tile.
    val photos = uiState.extraPhotos.filter { it.length() > 0 }
    if (photos.isEmpty()) {
        // With no usable photo, a single action row replaces the grid, and tapping it opens the
        // same add flow as the carousel tile.
        Action(
            paddingValues = horizontalPadding,
            text = stringResource(R.string.agreement_open_checkout_damages_photos_add),
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_camera_add),
            onClick = ActionType.ClickableAction.Override { onAddPhotoClick() },
        )
    } else {
        AddPhotoCarousel(
            modifier = Modifier.padding(horizontalPadding),
            extraPhotos = photos,
            onExtraPhotoClick = onExtraPhotoClick,
            onAddPhotoClick = onAddPhotoClick,
            onDeletePhotoClick = onRemovePhotoClick,
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DamageTags(
    horizontalPadding: PaddingValues,
    uiState: DamagesUiState,
    onTagClick: (SelectableDamageTag) -> Unit,
) {
    FlowRow(
        modifier = Modifier.padding(horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_150),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_150),
    ) {
        // Each tag keeps the order of uiState.tags, and a null label shows as an empty title.
        uiState.tags.forEach { damageTag ->
            val tag = damageTag.tag
            val isChecked = damageTag.isChecked
            // isChecked is read when the pill is composed, so repeated taps before the caller
            // stores the new state send the same flipped value.
            CheckablePill(
                title = tag.tagLabel.orEmpty(),
                isChecked = isChecked,
                onClickListener = {
                    onTagClick(damageTag.copy(isChecked = !isChecked))
                },
            )
        }
    }
}
