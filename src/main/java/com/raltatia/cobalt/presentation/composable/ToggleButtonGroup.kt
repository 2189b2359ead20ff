/*
 * Renders a horizontal segmented control in which every item gets an equal share of the width, and
 * any item whose value matches the selected item's value is highlighted. ToggleButtonGroup draws
 * one thin rounded outline behind the whole row, then lays out one ToggleButton per item. Taps are
 * only reported through onValueChange, so the caller must pass the new item back as
 * selectedToggleButtonGroupItem for the highlight to move. The shape and stroke widths below are
 * shared by the outline and the buttons so that their corners and edges line up.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

private val cornerRadius = Dimens.CORNER_RADIUS_100

/**
 * One shape serves the selected background, the selected border and the unselected ripple clip, so
 * all of them share the same corners.
 */
internal val shape = RoundedCornerShape(cornerRadius)

/**
 * Used three ways: as the selected border width, as the padding on every button, and as the inset
 * of the group outline.
 */
internal val selectedStrokeWidth = Dimens.STROKE_200

private val borderStrokeWidth = Dimens.STROKE_100

@Composable
fun ToggleButtonGroup(
    modifier: Modifier = Modifier,
    selectedToggleButtonGroupItem: ToggleButtonGroupItem,
    onValueChange: (ToggleButtonGroupItem) -> Unit,
    toggleButtonGroupItems: List<ToggleButtonGroupItem>,
) {
    val strokeColor = CobaltTheme.colors.strokeBase
    Row(
        modifier = modifier
            .height(IntrinsicSize.Min)
            .fillMaxWidth()
            .drawBehind {
                // Despite its name, this is the full selected stroke width in pixels, so the
                // outline sits inside the band that each button reserves with its padding.
                val halfSpacing = selectedStrokeWidth.toPx()
                drawContext.transform.inset(halfSpacing, halfSpacing, halfSpacing, halfSpacing)
                // Draw the border outside the selected toggle button
                val stroke = Stroke(borderStrokeWidth.toPx())
                drawRoundRect(
                    color = strokeColor,
                    cornerRadius = CornerRadius(cornerRadius.toPx()),
                    style = stroke,
                )
                // Reverses the earlier inset so the shared drawContext transform is left as it was
                // found.
                drawContext.transform.inset(-halfSpacing, -halfSpacing, -halfSpacing, -halfSpacing)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With weight 1f each, three items get a third of the width each. Selection compares value
        // rather than identity, so several items sharing one value are all highlighted. An empty
        // list draws only the outline.
        toggleButtonGroupItems.forEach { item ->
            ToggleButton(
                modifier = Modifier.weight(1f),
                item = item,
                isSelected = selectedToggleButtonGroupItem.value == item.value,
                onValueChange = onValueChange,
            )
        }
    }
}

@Composable
private fun ToggleButton(
    modifier: Modifier = Modifier,
    item: ToggleButtonGroupItem,
    isSelected: Boolean,
    onValueChange: (ToggleButtonGroupItem) -> Unit,
) {
    // Background and border come before padding, so they cover the button's full bounds while the
    // content stays inset by the same amount whether the button is selected or not.
    Row(
        modifier = modifier
            .fillMaxSize()
            .ifThen(isSelected) {
                background(CobaltTheme.colors.backgroundAccentAlt, shape)
                    .border(selectedStrokeWidth, CobaltTheme.colors.strokeAccentAlt, shape)
            }
            // Add a transparent border to prevent misalignment
            .padding(selectedStrokeWidth)
            // Prevent the ripple effect from overflowing the shape's bounds
            .ifThen(!isSelected) { clip(shape) }
            .clickable { onValueChange(item) },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is optional and has no content description.
        item.iconRes?.let {
            Icon(
                painter = painterResource(it),
                contentDescription = null,
                tint = if (isSelected) CobaltTheme.colors.iconAccentAlt else CobaltTheme.colors.iconBase,
            )
        }
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = Dimens.Spacing.SIZE_200, horizontal = Dimens.Spacing.SIZE_100),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = item.label,
                color = if (isSelected) CobaltTheme.colors.textAccentAlt else CobaltTheme.colors.textBase,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = CobaltTheme.typography.labelMedium,
            )

            item.subLabel?.let {
                Text(
                    text = it,
                    color = if (isSelected) {
                        CobaltTheme.colors.textAccentAlt
                    } else {
                        // An unselected sub-label uses the item's own tint when one is set,
                        // falling back to the subdued color; when the button is selected, the
                        // accent color replaces any tint.
                        item.subLabelTint ?: CobaltTheme.colors.textSubdued
                    },
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = CobaltTheme.typography.bodyMedium,
                )
            }
        }
    }
}
