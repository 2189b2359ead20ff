/*
 * One toggle group option: a value and label, with optional sub-label, tint and drawable icon.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

class ToggleButtonGroupItem(
    val value: String,
    val label: String,
    val subLabel: String? = null,
    val subLabelTint: Color? = null,
    @DrawableRes val iconRes: Int? = null,
)
