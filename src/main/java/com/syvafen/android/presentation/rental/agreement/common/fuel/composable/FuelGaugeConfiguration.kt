/*
 * Settings a fuel gauge is drawn from: optional left and right handles, an icon, and a section
 * count defaulting to four.
 */
package com.syvafen.android.presentation.rental.agreement.common.fuel.composable

data class FuelGaugeConfiguration(
    val readOnly: Boolean,
    val isEditable: Boolean,
    val leftHandleConfiguration: HandleConfiguration? = null,
    val rightHandleConfiguration: HandleConfiguration? = null,
    val iconResId: Int? = null,
    val sectionCount: Int = 4,
    val onValueUpdated: ((Int) -> Unit)? = null,
)
