/*
 * Draws the shared separator line from the theme's stroke colour and stroke width.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The design system's full-width separator line.
 */
@Composable
fun DefaultDivider(modifier: Modifier = Modifier) {
    // The colour and thickness come from CobaltTheme and Dimens, so every divider matches.
    Divider(modifier = modifier, color = CobaltTheme.colors.strokeBase, thickness = Dimens.STROKE_100)
}
