package com.raltatia.cobalt.presentation.composable

import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration

/**
 * One choice of a [DetailedRadioGroup]: the value it stands for, its label, optional details
 * under the label and an optional icon. Choices are told apart by [value].
 */
data class DetailedRadioGroupValue(
    val value: String,
    val label: String,
    val details: String? = null,
    val icon: IconConfiguration? = null,
)
