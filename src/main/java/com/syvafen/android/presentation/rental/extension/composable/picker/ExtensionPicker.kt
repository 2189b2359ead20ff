/*
 * Draws a scroll-wheel picker: a snapping LazyColumn whose centre row, framed by two dividers,
 * shows the selected entry of state.items. Blank rows pad both ends so the first and last items
 * can reach the centre. The measured height of a leading blank row sets every row's height and how
 * many rows fit. Two effects watch state.listState and write state.selectedIndex, one on each
 * index change and one as the scroll passes half a row, so the highlight follows the wheel while
 * it moves.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.unit.times
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Suppress("LongMethod")
@Composable
fun ExtensionPicker(
    modifier: Modifier = Modifier,
    state: ExtensionPickerState,
    textModifier: Modifier = Modifier.padding(Dimens.Spacing.SIZE_150),
    enabled: Boolean = true,
) {
    val density = LocalDensity.current
    // Starts at 1 px and is replaced by the height a leading blank row reports through
    // onSizeChanged; that change recomposes the picker with the real row height.
    var itemHeightPixel by remember {
        mutableStateOf(1)
    }
    val itemHeightDp = with(density) { itemHeightPixel.toDp() }

    // Snapping makes a fling settle with a row edge on the list top, so a whole row sits between
    // the dividers.
    val fling = rememberSnapFlingBehavior(state.listState)

    // watch to scrolling by snap steps
    ListenScrollChanges(state)
    // watch to scrolling on half step
    ListenHalfScrollChanges(state, itemHeightPixel)

    // A minimum of three rows leaves at least one row above and one below the centre row.
    BoxWithConstraints(
        modifier = Modifier
            .heightIn(min = 3 * itemHeightDp)
            .then(modifier)
    ) {

        // Force odd item number
        val visibleItemCount = (maxHeight / itemHeightDp).roundToOdd()
        // A whole number of rows keeps the snapped rows aligned with the dividers.
        val listHeightDp = visibleItemCount * itemHeightDp
        // With 5 visible rows this gives 2 blank rows at each end, so when firstVisibleItemIndex
        // is i the centre row shows state.items[i], which is why the listeners use that index
        // directly.
        val visibleItemsMiddle = visibleItemCount / 2
        val typography = CobaltTheme.typography.bodyMedium

        LazyColumn(
            state = state.listState,
            flingBehavior = fling,
            userScrollEnabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .height(listHeightDp)
                .align(Alignment.Center)
                .fadingEdge(fadingEdgeGradient)
                .testTag("EXTENSION_PICKER_LAZY_COLUMN"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Blank space before first element
            items(visibleItemsMiddle) {
                // Only the leading blank rows report their size, taken from the text style and
                // textModifier rather than itemHeightDp, so the measured height does not depend on
                // itself.
                InvisibleItem(
                    textStyle = typography,
                    modifier = Modifier
                        .onSizeChanged { itemHeightPixel = it.height }
                        .then(textModifier)
                )
            }

            items(state.items.size) { index ->
                val item = state.items[index]

                // A disabled picker shows every row subdued, including the selected one.
                val color = if (state.selectedIndex == index && enabled) {
                    CobaltTheme.colors.textBase
                } else CobaltTheme.colors.textSubdued
                Text(
                    color = color,
                    modifier = Modifier
                        .height(itemHeightDp)
                        .then(textModifier),
                    text = item.title,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = typography.copy(textDecoration = item.textDecoration)
                )
            }

            // Blank space after last element
            items(visibleItemsMiddle) {
                // Trailing blank rows use the measured height and do not report their size.
                InvisibleItem(
                    textStyle = typography,
                    modifier = Modifier
                        .height(itemHeightDp)
                        .then(textModifier)
                )
            }
        }

        // The dividers frame the centre row. With 5 rows of 48 dp the list is 240 dp, so they sit
        // 96 dp and 144 dp below the top of the centred list.
        Divider(modifier = Modifier.offset(y = (maxHeight - itemHeightDp) / 2f))
        Divider(modifier = Modifier.offset(y = (maxHeight + itemHeightDp) / 2f))
    }
}

/**
 * Truncates, then drops an even count by one: 5.9 gives 5 and 6.4 gives 6, then 5.
 */
private fun Float.roundToOdd(): Int {
    val value = toInt()
    return if (value % 2 == 0) value - 1 else value
}

@Composable
internal fun InvisibleItem(modifier: Modifier = Modifier, textStyle: TextStyle) {
    // Fully transparent placeholder that keeps the text's size
    Text(text = "", modifier = modifier.alpha(0f), style = textStyle)
}

private val fadingEdgeGradient = Brush.verticalGradient(
    0f to Color.Transparent,
    0.5f to Color.Black,
    1f to Color.Transparent
)

/**
 * Offscreen compositing confines DstIn to this layer, so the gradient's alpha masks only the list:
 * rows fade out towards the top and bottom and stay opaque in the middle.
 */
private fun Modifier.fadingEdge(brush: Brush) = this
    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    .drawWithContent {
        drawContent()
        drawRect(brush = brush, blendMode = BlendMode.DstIn)
    }

@Composable
private fun ListenScrollChanges(state: ExtensionPickerState) {
    // Restarts only when the list state changes, updating the selection once per first-visible
    // index change.
    LaunchedEffect(state.listState) {
        snapshotFlow { state.listState.firstVisibleItemIndex }
            .collect {
                state.selectedIndex = state.listState.firstVisibleItemIndex
            }
    }
}

@Composable
private fun ListenHalfScrollChanges(state: ExtensionPickerState, itemHeightPixel: Int) {
    // Also keyed on itemHeightPixel, so the half-row threshold is recomputed once the real row
    // height is measured.
    LaunchedEffect(state.listState, itemHeightPixel) {
        snapshotFlow { state.listState.firstVisibleItemScrollOffset }
            .distinctUntilChanged()
            .map {
                // With 48 px rows, an offset of 30 px passes the 24 px half, so the selection
                // moves to the next index before the scroll settles.
                state.listState.firstVisibleItemIndex + if (it > (itemHeightPixel / 2f)) 1 else 0
            }
            .distinctUntilChanged()
            .collect {
                state.selectedIndex = it
            }
    }
}
