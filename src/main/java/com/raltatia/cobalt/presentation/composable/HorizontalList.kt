/*
 * Renders ComponentItems side by side in a horizontally scrolling row. The overload that takes a
 * HorizontalListItem unwraps its items and forwards scroll events to horizontalListActions. The
 * list overload owns the scroll state and draws each item through Component, giving it a width
 * chosen by type and the row's full height.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.HorizontalListItem
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun HorizontalList(modifier: Modifier = Modifier, item: HorizontalListItem, actions: ComponentActions? = null) {
    // A null items list becomes an empty list, so the row renders with no children.
    HorizontalList(
        modifier,
        item.items ?: emptyList(),
        actions,
        onScroll = { actions?.horizontalListActions?.onScroll(item) },
    )
}

@Composable
fun HorizontalList(
    modifier: Modifier = Modifier,
    items: List<ComponentItem>,
    actions: ComponentActions? = null,
    onScroll: (() -> Unit)? = null,
) {
    val state = rememberScrollState()

    // Notified on every recomposition while the user is scrolling.
    if (state.isScrollInProgress) onScroll?.invoke()

    Row(
        modifier = modifier
            .horizontalScroll(state)
            .padding(horizontal = Dimens.Spacing.SIZE_100)
            .requiredHeight(IntrinsicSize.Max),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        items.forEach { componentItem ->
            Component(Modifier.buildModifier(componentItem).fillMaxHeight(), componentItem, actions)
        }
    }
}

/**
 * Info cards get a fixed grid width; every other type sizes to its content.
 */
private fun Modifier.buildModifier(item: ComponentItem): Modifier = when (item.type) {
    ComponentItem.Type.INFO_CARD -> {
        requiredWidth(Dimens.Grid.SIZE_1500)
    }
    else -> Modifier
}
