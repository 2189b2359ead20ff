/*
 * Shows a 0 to 10 rating picker as two wrapping rows, 0–4 above 5–10, and highlights the chosen
 * number. NpsRatingScale keeps the selection in local state, seeded once from rating, and passes
 * it down to every item. A tap sends the number to the caller first and then updates that local
 * state, which recomposes both rows. An item counts as selected only when its number equals the
 * shared selection, so a null selection leaves every item plain.
 */
package com.syvafen.android.presentation.survey.owner.composable.nps

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

@Composable
fun NpsRatingScale(
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    rating: Int?,
    onRatingChange: (Int) -> Unit
) {
    // remember has no key, so the first rating seeds this state; a different rating passed in on a
    // later recomposition does not replace it.
    var selectedRating by remember { mutableStateOf(rating) }

    Column(
        modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize()
            .selectableGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The five items 0–4 share one line with maxItemsInEachRow 5; this row uses wider side
        // padding than the six-item row below.
        NpsRatingScaleRow(
            Modifier.padding(horizontal = Dimens.Spacing.SIZE_200),
            ratingRange = (0..4),
            maxItemsInEachRow = 5,
            selectedRating = selectedRating,
            onRatingChange = {
                onRatingChange(it)
                selectedRating = it
            }
        )
        NpsRatingScaleRow(
            Modifier.padding(horizontal = Dimens.Spacing.SIZE_100),
            ratingRange = (5..10),
            maxItemsInEachRow = 6,
            selectedRating = selectedRating,
            onRatingChange = {
                onRatingChange(it)
                selectedRating = it
            }
        )
    }
}

@Composable
private fun NpsRatingScaleItem(
    modifier: Modifier = Modifier,
    rating: Int,
    selectedRating: Int?,
    onRatingChange: (Int) -> Unit
) {
    // Same border width whether selected or not; only the color changes
    val borderWidth = Dimens.STROKE_100

    // A null selection never matches, so nothing is selected at first; selectedRating 7 and rating
    // 7 give true.
    val selected = selectedRating != null && selectedRating == rating
    // If selectedRating is null then initial state, show non-selected
    val borderColor =
        if (null == selectedRating || selectedRating != rating) {
            CobaltTheme.colors.strokeBase
        } else {
            CobaltTheme.colors.strokeAccent
        }
    val border = BorderStroke(borderWidth, borderColor)
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150)

    // Padding comes first, so the bottom gap lies outside the border; clip follows border, so the
    // press feedback and background stay inside the rounded shape.
    Box(
        modifier = modifier
            .padding(bottom = Dimens.Spacing.SIZE_100)
            .border(border, shape)
            .clip(shape)
            .selectable(
                selected = selected,
                onClick = { onRatingChange(rating) }
            )
            .ifThen(selectedRating == rating) {
                background(CobaltTheme.colors.backgroundAccentAlt)
            },
        contentAlignment = Alignment.Center
    ) {
        // The fixed width keeps the two-digit 10 the same size as the one-digit items.
        Text(
            modifier = Modifier
                .padding(Dimens.Spacing.SIZE_150)
                .width(Dimens.Spacing.SIZE_300),
            text = rating.toString(),
            color =
            if (
                null == selectedRating ||
                selectedRating != rating
            ) {
                CobaltTheme.colors.textBase
            } else {
                CobaltTheme.colors.textAccentAlt
            },
            fontWeight = FontWeight.SemiBold,
            style = CobaltTheme.typography.titleSmall,
            textAlign = TextAlign.Center
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun NpsRatingScaleRow(
    modifier: Modifier = Modifier,
    ratingRange: IntRange,
    maxItemsInEachRow: Int,
    selectedRating: Int?,
    onRatingChange: (Int) -> Unit
) {
    // Items wrap onto another line once a row holds maxItemsInEachRow items or runs out of width.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        verticalArrangement = Arrangement.Top,
        maxItemsInEachRow = maxItemsInEachRow
    ) {
        // The range is inclusive, so 5..10 gives six items, and each one gets the same selection
        // and callback.
        for (rating in ratingRange) {
            NpsRatingScaleItem(
                rating = rating,
                selectedRating = selectedRating,
                onRatingChange = onRatingChange
            )
        }
    }
}
