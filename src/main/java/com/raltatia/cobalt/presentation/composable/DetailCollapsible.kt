/*
 * Renders a header row that expands and collapses a list of detail rows when tapped. The first
 * overload keeps the open or closed flag locally, rotates the header icon from it, and shows the
 * child rows only while the list is open. The second overload unpacks a DetailCollapsibleItem and
 * works out its click action, then passes everything to the first.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.DetailCollapsibleActions
import com.raltatia.cobalt.model.DetailCollapsibleItem
import com.raltatia.cobalt.model.DetailItem
import com.raltatia.cobalt.presentation.composable.internal.componentClickable
import com.raltatia.cobalt.presentation.composable.internal.divider
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

@Composable
fun DetailCollapsible(
    modifier: Modifier = Modifier,
    title: String,
    detailText: String?,
    items: List<DetailItem>?,
    onClick: ActionType = ActionType.Default
) {
    // The flag lives only in this composition through remember, so the list starts closed and
    // closes again if the composable leaves the tree.
    var showItems by remember {
        mutableStateOf(false)
    }
    // The icon turns to -180 degrees when open and back to 0 when closed, animating between the
    // two.
    val angle: Float by animateFloatAsState(
        targetValue = if (showItems) -180f else 0f,
    )
    Column(
        modifier = Modifier
            .componentClickable(onClick = onClick)
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header draws its divider only while the list is open, which separates it from the
        // rows shown below.
        Detail(
            modifier = Modifier.ifThen(showItems) {
                divider(strokeWidth = Dimens.Grid.SIZE_100)
            },
            title = title,
            detailText = detailText,
            detailModifier = DetailItem.Modifier.HEADER,
            collapsible = true,
            iconAngle = angle,
            iconTint = CobaltTheme.colors.iconBase,
            onClick = ActionType.ClickableAction.Override({
                // This click handler on the header replaces the column's onClick and toggles the
                // list open or closed.
                showItems = !showItems
            })
        )
        AnimatedVisibility(visible = showItems) {

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Null items show nothing when open. Every row except the last gets a divider:
                // with three items, rows 0 and 1 get one and row 2 does not.
                items?.forEach { item ->
                    Detail(
                        modifier = Modifier.ifThen(items.indexOf(item) != items.lastIndex) {
                            divider(item)
                        },
                        item = item
                    )
                }
            }
        }
    }
}

@Composable
fun DetailCollapsible(
    modifier: Modifier = Modifier,
    item: DetailCollapsibleItem,
    detailActions: DetailCollapsibleActions?
) {
    with(item) {
        DetailCollapsible(
            modifier = modifier,
            title = title,
            detailText = detailText,
            items = items,
            onClick = detailActions?.onClick(item) ?: ActionType.Default
        )
    }
}
