package com.syvafen.android.presentation.newcarform

import androidx.compose.ui.graphics.Color
import com.raltatia.cobalt.presentation.theme.Colors

/**
 * The colour of each season of the pricing calendar (low, medium, high, peak), from the lightest to
 * the darkest of the design system's season shades; the swatches of the seasonality fields and the
 * tags of the seasonality education use them.
 */
object SeasonalityColor {
    val LOW: Color = Colors.season100
    val MEDIUM: Color = Colors.season200
    val HIGH: Color = Colors.season300
    val PEAK: Color = Colors.season400
}
