/*
 * Draws a vertical wheel picker: a lazy column of single-line titles, padded above and below by
 * invisible rows so the first and last titles can reach the centre slot, with two dividers framing
 * that slot and a gradient mask fading both edges. Row height is not known up front, so a top
 * padding row reports its measured pixel height, which then sizes the other rows, the column and
 * the divider offsets. Two effects watch the shared list state and write state.selectedIndex: one
 * from the first visible index, and one that moves to the next index once that row is scrolled
 * past half its height.
 */
package com.syvafen.android.presentation.common.composable.picker

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.times
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ComposePicker(
    modifier: Modifier = Modifier,
    state: PickerState,
    textModifier: Modifier = Modifier.padding(Dimens.Spacing.SIZE_150),
    enabled: Boolean = true
) {
    val density = LocalDensity.current
    // Starts at 1 so the division by itemHeightDp below has a non-zero divisor before any padding
    // row has reported its size.
    val itemHeightPixel = remember { mutableStateOf(1) }
    val itemHeightDp = with(density) { itemHeightPixel.value.toDp() }
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = state.listState)

    ListenScrollChanges(state)

    ListenHalfScrollChanges(state, itemHeightPixel.value)

    BoxWithConstraints(
        modifier = Modifier.heightIn(min = itemHeightDp * 3).then(modifier),
    ) {
        // Always show an odd number of rows so that one sits in the middle
        val visibleItems = (maxHeight / itemHeightDp).roundToOdd()
        // For example, a 250dp maxHeight with 48dp rows gives 5.2, truncated to 5, which is
        // already odd, so 5 rows, a 240dp column and visibleItemsMiddle of 2.
        val height = visibleItems * itemHeightDp
        val visibleItemsMiddle = visibleItems / 2
        val textStyle = CobaltTheme.typography.bodyMedium

        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .align(Alignment.Center)
                .fadingEdge(fadingEdgeGradient)
                .testTag("PICKER_LAZY_COLUMN"),
            state = state.listState,
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = flingBehavior,
            userScrollEnabled = enabled,
        ) {
            // With visibleItemsMiddle padding rows on top, title 0 sits in the middle slot when
            // firstVisibleItemIndex is 0, so the first visible index maps directly to the selected
            // title. These rows have no fixed height, so their measured size is the text's natural
            // height plus textModifier.
            items(visibleItemsMiddle) {
                InvisibleItem(
                    modifier = Modifier.onSizeChanged {
                        itemHeightPixel.value = it.height
                    }.then(textModifier),
                    style = textStyle
                )
            }

            items(state.items.size) { index ->
                val item = state.items[index]
                val text = item.title
                val color =
                    if (index == state.selectedIndex && enabled) {
                        CobaltTheme.colors.textBase
                    } else {
                        CobaltTheme.colors.textSubdued
                    }

                Text(
                    modifier = Modifier.height(itemHeightDp).then(textModifier),
                    text = text,
                    color = color,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = textStyle.copy(textDecoration = item.textDecoration)
                )
            }

            // Trailing padding lets the list scroll far enough for the last title to reach the
            // middle slot.
            items(visibleItemsMiddle) {
                InvisibleItem(
                    modifier = Modifier.height(itemHeightDp).then(textModifier),
                    style = textStyle
                )
            }
        }

        // With a 240dp column and 48dp rows, the dividers sit 96dp and 144dp from the top, which
        // are the top and bottom edges of the middle row.
        Divider(
            modifier = Modifier.offset(y = (height - itemHeightDp) / 2)
        )
        Divider(
            modifier = Modifier.offset(y = (height + itemHeightDp) / 2)
        )
    }
}

@ExperimentalFoundationApi
@Composable
private fun ListenScrollChanges(state: PickerState) {
    LaunchedEffect(key1 = state.listState) {
        snapshotFlow { state.listState.firstVisibleItemIndex }
            .collect {
                state.selectedIndex = state.listState.firstVisibleItemIndex
            }
    }
}

// Selects the next item once the first visible one is scrolled past half its height
@Composable
private fun ListenHalfScrollChanges(
    state: PickerState,
    itemHeightPixel: Int,
) {
    LaunchedEffect(key1 = state.listState, key2 = itemHeightPixel) {
        snapshotFlow { state.listState.firstVisibleItemScrollOffset }
            .distinctUntilChanged()
            .map {
                // With 100px rows, an offset of 60 is past the 50px half, so the next index is
                // chosen; an offset of 40 keeps the current one.
                state.listState.firstVisibleItemIndex + if (it > (itemHeightPixel / 2f)) 1 else 0
            }
            .distinctUntilChanged()
            .collect {
                state.selectedIndex = it
            }
    }
}

@Composable
@ExperimentalFoundationApi
internal fun InvisibleItem(modifier: Modifier = Modifier, style: TextStyle) {
    Text(
        text = "",
        modifier = modifier.alpha(0f),
        style = style
    )
}

private fun Float.roundToOdd(): Int {
    val i = this.toInt()
    // Truncates toward zero, then steps down to the odd number below; for example, 4.9 becomes 4
    // and then 3.
    return if (i % 2 == 0) i - 1 else i
}

private val fadingEdgeGradient = Brush.verticalGradient(
    0f to Color.Transparent,
    0.5f to Color.Black,
    1f to Color.Transparent
)

/**
 * Offscreen compositing makes the DstIn mask act only on the list's own pixels, so the fade leaves
 * whatever is drawn behind the picker untouched.
 */
private fun Modifier.fadingEdge(brush: Brush) = this
    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    .drawWithContent {
        drawContent()
        // DstIn keeps the drawn content only where the brush is opaque, so rows are fully visible
        // in the centre and fade to nothing at the top and bottom edges.
        drawRect(brush = brush, blendMode = BlendMode.DstIn)
    }
