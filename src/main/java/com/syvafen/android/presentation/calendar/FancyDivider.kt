package com.syvafen.android.presentation.calendar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Sizes of a [FancyDivider]: the line's thickness.
 */
data class FancyDividerDimensions(
    val thickness: Dp = Dimens.STROKE_100
)

/**
 * A horizontal divider line. When [extreme] is false the line fades out towards both ends; when
 * true it runs at full strength from edge to edge.
 */
@Composable
fun FancyDivider(
    dimensions: FancyDividerDimensions,
    modifier: Modifier = Modifier,
    extreme: Boolean
) {
    val color = CobaltTheme.colors.strokeBase
    Canvas(modifier = modifier.fillMaxWidth().height(dimensions.thickness)) {
        val y = size.height / 2
        val brush = if (extreme) {
            Brush.horizontalGradient(listOf(color, color))
        } else {
            Brush.horizontalGradient(listOf(Color.Transparent, color, color, Color.Transparent))
        }
        drawLine(brush = brush, start = Offset(0f, y), end = Offset(size.width, y), strokeWidth = dimensions.thickness.toPx())
    }
}
