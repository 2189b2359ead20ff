/*
 * Holds one picker row's label and an optional, nullable text decoration.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.ui.text.style.TextDecoration

class ExtensionPickerItem(
    val title: String,
    val textDecoration: TextDecoration?,
)
