/*
 * Renders a vertical list of bordered, tappable cards, each with an optional icon, a label,
 * optional details and a radio indicator, with at most one card marked as chosen.
 * DetailedRadioGroup lays out one full-width row per entry and hands every DetailedRadio the same
 * selectedValue and onValueChange. The caller owns the selection: nothing changes on screen until
 * it stores what onValueChange reports and passes it back as selectedValue. Matching compares the
 * entries' value property, not object identity, and tapping the chosen card reports null.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen
import com.raltatia.cobalt.utils.toPainter

/**
 * The group itself holds no state. An empty values list yields an empty padded column, and entries
 * sharing the same value property all appear selected together.
 */
@Composable
fun DetailedRadioGroup(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(all = Dimens.Spacing.SIZE_200),
    selectedValue: DetailedRadioGroupValue?,
    values: List<DetailedRadioGroupValue>,
    onValueChange: (DetailedRadioGroupValue?) -> Unit,
) {
    // selectableGroup merges the children's selectable semantics so accessibility services treat
    // the cards as one single-choice set.
    Column(
        modifier = modifier
            .selectableGroup()
            .padding(paddingValues),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        values.forEach { value ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DetailedRadio(
                    value = value,
                    selectedValue = selectedValue,
                    onValueChange = onValueChange,
                )
            }
        }
    }
}

/**
 * The one interactionSource is shared by the card's selectable modifier and the RadioButton, so a
 * press anywhere on the card also shows on the radio indicator.
 */
@Composable
private fun DetailedRadio(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = Dimens.Spacing.SIZE_100),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    value: DetailedRadioGroupValue,
    selectedValue: DetailedRadioGroupValue?,
    onValueChange: (DetailedRadioGroupValue?) -> Unit,
) {
    // Example: with selectedValue null this reduces to value.value == null, so a card is
    // unselected unless its own value property is null.
    val selected = value.value == selectedValue?.value

    // Selection switches the border to the accent stroke, the label to the alternate accent text
    // and the details from subdued to base text.
    val strokeColor = if (selected) CobaltTheme.colors.strokeAccent else CobaltTheme.colors.strokeBase
    val labelColor = if (selected) CobaltTheme.colors.textAccentAlt else CobaltTheme.colors.textBase
    val detailsColor = if (selected) CobaltTheme.colors.textBase else CobaltTheme.colors.textSubdued
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)
    // Clicking the already selected value clears the selection.
    val onClick = remember(onValueChange, selectedValue, value) {
        {
            // The three remember keys rebuild the lambda whenever the selection changes; without
            // selectedValue as a key it would keep comparing against a stale selection. Example:
            // with A chosen, tapping B reports B; tapping B again reports null.
            onValueChange(if (selectedValue?.value != value.value) value else null)
        }
    }

    // Modifier order matters. The padding sits outside the border, and clip comes before
    // selectable and background so the ripple and the accent fill stay inside the rounded shape.
    Box(
        modifier = modifier
            .padding(paddingValues)
            .fillMaxWidth()
            .border(
                border = BorderStroke(Dimens.STROKE_100, strokeColor),
                shape = shape,
            )
            .clip(shape)
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick,
            )
            .ifThen(selected) {
                background(CobaltTheme.colors.backgroundAccentAlt)
            },
    ) {
        Box(modifier = Modifier.padding(Dimens.Spacing.SIZE_200)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_150),
                verticalAlignment = Alignment.Top,
            ) {
                // The image is drawn only when icon is non-null and toPainter yields a painter;
                // otherwise the text column starts at the card's left edge.
                value.icon?.toPainter()?.let {
                    Image(
                        modifier = Modifier.size(Dimens.Grid.SIZE_150),
                        painter = it,
                        contentDescription = null,
                    )
                }
                // weight(1f) gives the text the remaining row width. The end padding keeps long
                // text clear of the radio button overlaid in the top-end corner.
                Column(
                    modifier = Modifier
                        .weight(
                            weight = 1f,
                        )
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = Dimens.Spacing.SIZE_300,
                            bottom = 0.dp,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        modifier = Modifier.padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = Dimens.Spacing.SIZE_100,
                            bottom = 0.dp,
                        ),
                        text = value.label,
                        color = labelColor,
                        style = CobaltTheme.typography.labelMedium,
                    )
                    // The details line and its top spacing appear only when details is non-null.
                    value.details?.let {
                        Text(
                            modifier = Modifier.padding(
                                start = 0.dp,
                                top = Dimens.Spacing.SIZE_50,
                                end = Dimens.Spacing.SIZE_100,
                                bottom = 0.dp,
                            ),
                            text = it,
                            color = detailsColor,
                            style = CobaltTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
        // onClick = null makes the radio purely visual, leaving the card's selectable modifier as
        // the only click target. Its top and end padding match the inner content padding, so it
        // sits level with the label.
        RadioButton(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    start = 0.dp,
                    top = Dimens.Spacing.SIZE_200,
                    end = Dimens.Spacing.SIZE_200,
                    bottom = 0.dp,
                ),
            selected = selected,
            onClick = null,
            interactionSource = interactionSource,
            colors = RadioButtonDefaults.colors(
                selectedColor = CobaltTheme.colors.strokeAccent,
                unselectedColor = CobaltTheme.colors.strokeBase,
            ),
        )
    }
}
