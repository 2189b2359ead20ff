/*
 * Draws a horizontal stroke along the bottom edge of a composable and chooses its start inset from
 * a component item's type. The generic overload forces full width, then adds a draw modifier that
 * paints the content first and the line after it. The item overload maps each type to no divider,
 * a fixed inset, or an inset that depends on whether a basic item shows an icon.
 */
package com.raltatia.cobalt.presentation.composable.internal

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.ComponentItem.Type.*
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@SuppressLint("ComposableModifierFactory")
@Composable
fun Modifier.divider(
    color: Color = CobaltTheme.colors.strokeBase,
    startOffset: Dp = 0.dp,
    endOffset: Dp = 0.dp,
    strokeWidth: Dp = Dimens.STROKE_100,
): Modifier = this.then(Modifier.fillMaxWidth()).then(
    object : DrawModifier {

        override fun ContentDrawScope.draw() {
            // Content is drawn first, so the line paints on top of it.
            drawContent()
            val start = Offset(startOffset.toPx(), size.height)
            // For example, a width of 300px with an endOffset of 16px ends the line at x=284.
            val end = Offset(size.width - endOffset.toPx(), size.height)
            drawLine(
                color = color,
                start = start,
                end = end,
                strokeWidth = strokeWidth.toPx(),
            )
        }
    },
)

@SuppressLint("ComposableModifierFactory", "ModifierFactoryExtensionFunction")
@Composable
fun Modifier.divider(item: ComponentItem): Modifier {
    return when (item.type) {
        // These types get the receiver back unchanged, with no width change and no line.
        SECTION_FOOTER,
        SECTION_HEADER,
        STACK,
        MESSAGE,
        -> this

        DETAIL,
        DETAIL_COLLAPSIBLE,
        -> divider(startOffset = Dimens.Grid.SIZE_100)

        BASIC_LOADING, -> divider(startOffset = Dimens.Grid.SIZE_450)

        // The cast expects every item of these types to be a BasicItem, or it throws
        // ClassCastException.
        BASIC_SUBTITLED,
        BASIC,
        BASIC_SUBTITLED_STATE,
        BASIC_BADGED,
        -> {
            (item as BasicItem).run {
                // Inset the stroke start position depending on if the ImageView icon is displayed/not.
                val isIconUrlOrResource = iconUrl.isNullOrBlank().not() || iconResId != null
                // A non-blank iconUrl or any iconResId gives the wider inset.
                val iconWidth = if (isIconUrlOrResource) Dimens.Grid.SIZE_450 else Dimens.Grid.SIZE_100
                divider(
                    startOffset = iconWidth,
                )
            }
        }

        else -> divider()
    }
}
