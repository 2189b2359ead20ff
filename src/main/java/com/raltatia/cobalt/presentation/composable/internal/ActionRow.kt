package com.raltatia.cobalt.presentation.composable.internal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

import com.raltatia.cobalt.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme

/**
 * A composable component that displays an action text with an arrow
 *
 * @param modifier The modifier to apply to the component.
 * @param actionText The text of the action row.
 * @param textColor The color of the action text.
 * @param iconColor The tint color of the drawable icon.
 */
@Composable
internal fun ActionRow(
    modifier: Modifier = Modifier,
    actionText: String,
    textColor: Color = CobaltTheme.colors.textAccent,
    iconColor: Color = CobaltTheme.colors.iconAccent,
) {
    // Full width with SpaceBetween pins the text to the start and the arrow to the end; Top
    // alignment keeps the arrow level with the first line when the text wraps.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = actionText,
            color = textColor,
            style = CobaltTheme.typography.labelButton,
        )
        // Decorative only: the action text carries the meaning, so the arrow has no content
        // description.
        Icon(
            painter = painterResource(R.drawable.ic_cobalt_arrow_right_circle),
            contentDescription = null,
            tint = iconColor,
        )
    }
}
