/*
 * Renders component items inside a rounded, bordered column, through three overloads that chain
 * into each other. The StackItem form unwraps its items into the list form. The list form renders
 * each item with Component inside the slot form, and the slot form draws the clipped, bordered
 * Column.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.StackItem
import com.raltatia.cobalt.presentation.composable.internal.divider
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun Stack(
    modifier: Modifier = Modifier,
    item: StackItem,
    actions: ComponentActions?,
) {
    // No values argument is passed, so the list overload's default padding applies here.
    Stack(
        modifier = modifier,
        items = item.items,
        actions = actions,
    )
}

@Composable
fun Stack(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(
        start = Dimens.Spacing.SIZE_200,
        top = Dimens.Spacing.SIZE_200,
        end = Dimens.Spacing.SIZE_200,
    ),
    items: List<ComponentItem>,
    actions: ComponentActions?,
) {
    // Passing values replaces the slot overload's own default, so this path gets no bottom padding
    // unless the caller supplies one.
    Stack(modifier, values) {
        items.forEach { item ->
            Component(
                modifier = Modifier.divider(),
                item = item,
                actions = actions,
            )
        }
    }
}

@Composable
fun Stack(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(
        horizontal = Dimens.Spacing.SIZE_200,
        vertical = Dimens.Spacing.SIZE_100,
    ),
    content: @Composable () -> Unit,
) {
    // One shape serves both clip and border, so the content is cut along the same rounded corners
    // the stroke traces.
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150)

    Column(
        modifier = modifier
            .padding(values)
            .clip(shape = shape)
            .border(
                BorderStroke(
                    width = Dimens.STROKE_100,
                    brush = SolidColor(CobaltTheme.colors.strokeBase),
                ),
                shape = shape,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}
