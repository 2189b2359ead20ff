package com.raltatia.cobalt.presentation.composable

import androidx.compose.ui.graphics.Color

/**
 * Matches color props for [Callout]
 */
internal class CalloutColors(
    val titleColor: Color,
    val descriptionColor: Color,
    val backgroundColor: Color,
    val actionTextColor: Color,
    val actionIconColor: Color,
    val strokeColor: Color? = null,
)
