package com.raltatia.cobalt.presentation.composable.internal

import androidx.compose.foundation.layout.Box
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import com.raltatia.cobalt.presentation.theme.CobaltTheme

@Composable
fun ActionsMenu(
    items: List<ActionMenuItem>,
    isOpen: Boolean,
    onToggleOverflow: () -> Unit,
    maxVisibleItems: Int
) {
    // Split the items into visible and overflow items
    val menuItems = remember(items, maxVisibleItems) {
        // The split is recomputed only when items or maxVisibleItems change.
        splitMenuItems(items, maxVisibleItems)
    }

    VisibleActions(menuItems)

    // This runs after the visible actions so the overflow button comes last.
    OverflowActions(menuItems, onToggleOverflow, isOpen)
}

@Composable
private fun OverflowActions(
    menuItems: MenuItems,
    onToggleOverflow: () -> Unit,
    isOpen: Boolean
) {
    // With nothing to overflow, no overflow button is shown and it takes no slot.
    if (menuItems.overflowItems.isEmpty()) {
        return
    }

    // The Box wraps the button so the dropdown is anchored to it.
    Box {
        IconButton(
            onClick = onToggleOverflow,
            content = {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = null,
                    tint = CobaltTheme.colors.iconAccent
                )
            }
        )

        // Dismissing also calls the toggle, so the caller holds the open state.
        DropdownMenu(
            expanded = isOpen,
            onDismissRequest = onToggleOverflow,
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {
            // Each click runs the item's action first, then toggles the menu closed.
            menuItems.overflowItems.forEach { item ->
                DropdownMenuItem(
                    onClick = {
                        item.onClick()
                        onToggleOverflow()
                    }
                ) {
                    Text(
                        text = item.title,
                        style = CobaltTheme.typography.bodyMedium,
                        color = CobaltTheme.colors.textBase
                    )
                }
            }
        }
    }
}

@Composable
private fun VisibleActions(items: MenuItems) {
    // This filter applies only to the visible row; overflow entries are listed by title alone.
    val visible = items.alwaysShownItems.filter { item ->
        // Skip items that have neither a title nor an icon
        item.title.isNotEmpty() || item.iconResId != null
    }

    // An active expandable item shows its own content in place of its button.
    visible.forEach { item ->
        if (item is ActionMenuItem.ExpendableIconableMenuItem && item.active) {
            // Show the expandable content
            item.content()
        } else {
            // Button
            IconButton(
                onClick = item.onClick,
                content = {
                    val title = item.title
                    val iconResId = item.iconResId
                    when {
                        // If the title is present and the icon is not available, show the title
                        // This display a "link" styled text button
                        title.isNotEmpty() && iconResId == null -> {
                            // Text link
                            Text(
                                text = title.uppercase(),
                                fontWeight = FontWeight.SemiBold,
                                color = CobaltTheme.colors.buttonLabelSecondary
                            )
                        }

                        // If the icon is present, show the icon
                        iconResId != null -> {
                            // Icon
                            Icon(
                                painter = painterResource(id = iconResId),
                                contentDescription = item.contentDescription,
                                tint = CobaltTheme.colors.iconAccent
                            )
                        }
                    }
                }
            )
        }
    }
}

/**
 * Splits the menu items into two lists: one for visible items and one for overflow items.
 * @param items The list of menu items.
 * @param maxVisibleItems The maximum number of visible items.
 * @return [MenuItems] using [ActionMenuItem.AlwaysShowIconableMenuItem] and [ActionMenuItem.ShowIfRoomIconableMenuItem].
 */
private fun splitMenuItems(items: List<ActionMenuItem>, maxVisibleItems: Int): MenuItems {
    // Get the always shown menu items
    val alwaysShownItems: MutableList<ActionMenuItem.IconableMenuItem> =
        items.filterIsInstance<ActionMenuItem.AlwaysShowIconableMenuItem>().toMutableList()
    // Show if room menu items
    val showIfRoomItems = items.filterIsInstance<ActionMenuItem.ShowIfRoomIconableMenuItem>().toMutableList()
    // Never show menu items
    val neverShowItems = items.filterIsInstance<ActionMenuItem.NeverShowIconableMenuItem>()

    // Whether the overflow button takes up one of the visible slots
    val needsOverflow = neverShowItems.isNotEmpty() || alwaysShownItems.size + showIfRoomItems.size > maxVisibleItems

    // For example, with maxVisibleItems 3, one always-shown item and an overflow button, 3 - (1 +
    // 1) = 1 slot is left. Always-shown items are never capped, so this can go negative, and then
    // nothing moves.
    val availableSpace = maxVisibleItems - (alwaysShownItems.size + if (needsOverflow) 1 else 0)

    // If there is space available, transfer items from ifRoomMenuItems to alwaysShown
    if (availableSpace > 0 && showIfRoomItems.isNotEmpty()) {
        // Show-if-room items fill free slots in their original list order.
        val itemsToMove = showIfRoomItems.subList(0, availableSpace.coerceAtMost(showIfRoomItems.size))
        alwaysShownItems.addAll(itemsToMove)
        showIfRoomItems.removeAll(itemsToMove)
    }

    // Overflow lists leftover show-if-room items first, then never-show items.
    return MenuItems(
        alwaysShownItems = alwaysShownItems,
        // Never shown items should be included directly in the overflow
        overflowItems = showIfRoomItems + neverShowItems,
    )
}
