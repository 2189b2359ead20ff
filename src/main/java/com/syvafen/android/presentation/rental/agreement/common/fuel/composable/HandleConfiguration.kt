package com.syvafen.android.presentation.rental.agreement.common.fuel.composable

import androidx.compose.ui.graphics.Color

/**
 * gaugeEndingColor is the colour FuelGaugeBar uses to fill this handle's value.
 */
data class HandleConfiguration(
    val value: Int,
    val textColor: Color,
    val thumbColor: Color,
    val gaugeEndingColor: Color,
    val hint: String? = null,
    val animationResId: Int? = null,
)
