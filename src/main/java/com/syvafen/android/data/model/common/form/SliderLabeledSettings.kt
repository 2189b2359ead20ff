package com.syvafen.android.data.model.common.form

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A slider over a list of values, each with its label (e.g. extra distance and its price); the
 * value shown is the chosen one, then includedValue and valueUnit.
 */
@Parcelize
data class SliderLabeledSettings(
    @SerializedName("additional_values") val additionalValues: List<SliderAdditionalValues>,
    @SerializedName("included_value") val includedValue: String? = null,
    @SerializedName("value_unit") val valueUnit: String? = null
) : Settings()
