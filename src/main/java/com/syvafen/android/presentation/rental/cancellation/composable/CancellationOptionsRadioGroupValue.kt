package com.syvafen.android.presentation.rental.cancellation.composable

/**
 * One choice of CancellationOptionsRadioGroup: the value sent to the API (a CancellationOptions
 * value) and the label shown for it.
 */
data class CancellationOptionsRadioGroupValue(
    val value: String,
    val label: String,
)
