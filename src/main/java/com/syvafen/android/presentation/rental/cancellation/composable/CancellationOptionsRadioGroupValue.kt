package com.syvafen.android.presentation.rental.cancellation.composable

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One choice of CancellationOptionsRadioGroup: the value sent to the API (a CancellationOptions
 * value) and the label shown for it.
 */
@Parcelize
data class CancellationOptionsRadioGroupValue(
    val value: String,
    val label: String,
) : Parcelable
