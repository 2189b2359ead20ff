/*
 * Draws a rounded pill with a title and an optional remote icon. Its background, border and text
 * colours switch between accent and base theme colours according to isChecked. The pill never
 * toggles itself: the caller owns the checked state and must pass a new isChecked to change its
 * look.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CheckablePill(
    title: String, iconUrl: String? = null, isChecked: Boolean = false,
    onClickListener: (() -> Unit)? = null
) {
    // The same shape is passed to background, border and clip so that the fill, the outline and
    // the clipped content all share the rounded corners.
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)
    val color = if (isChecked) CobaltTheme.colors.backgroundAccentAlt else CobaltTheme.colors
        .backgroundSecondary
    val textColor = if (isChecked) CobaltTheme.colors.textAccentAlt else CobaltTheme
        .colors.textBase
    val strokeColor = if (isChecked) {
        CobaltTheme.colors.strokeAccent
    } else {
        CobaltTheme.colors.strokeBase
    }

    // Clip comes before clickable so the click ripple stays inside the rounded corners. Padding
    // comes after it, so the padded area is still part of the touch target.
    Row(modifier = Modifier
        .defaultMinSize(minHeight = ChipDefaults.MinHeight)
        .background(color, shape)
        .border(BorderStroke(width = Dimens.STROKE_100, color = strokeColor), shape)
        .clip(shape)
        .ifThen(onClickListener != null) { clickable { onClickListener?.invoke() } }
        .padding(start = if (iconUrl == null) Dimens.Spacing.SIZE_150 else 0.dp, end = Dimens
        .Spacing.SIZE_150),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {

        // With an icon, start padding is zero and this spacer supplies the leading gap instead.
        // The icon has no content description, so accessibility relies on the title text.
        if (iconUrl != null) {
            Spacer(Modifier.width(Dimens.Spacing.SIZE_50))
            AsyncImage(
                model = iconUrl,
                contentDescription = null
            )
            Spacer(Modifier.width(Dimens.Spacing.SIZE_100))
        }

        Text(text = title, color = textColor, style = CobaltTheme.typography.bodyMedium)
    }
}
