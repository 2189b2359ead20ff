/*
 * Enumerates the two selectable tabs, start and end, of the picker row.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

enum class ExtensionStartEndTab { Start, End }
