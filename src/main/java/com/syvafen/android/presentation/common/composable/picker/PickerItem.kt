/*
 * Holds one picker row's title and optional text decoration.
 */
package com.syvafen.android.presentation.common.composable.picker

import androidx.compose.ui.text.style.TextDecoration

class PickerItem(
	val title: String,
	val textDecoration: TextDecoration?,
)
