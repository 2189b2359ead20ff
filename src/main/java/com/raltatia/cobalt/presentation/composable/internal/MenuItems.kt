package com.raltatia.cobalt.presentation.composable.internal

/**
 * The actions of a top app bar once split: those shown as buttons and those in the overflow menu.
 */
internal data class MenuItems(
    val alwaysShownItems: List<ActionMenuItem.IconableMenuItem>,
    val overflowItems: List<ActionMenuItem>,
)
