package com.syvafen.android.data.model.common.form

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A slider from minimumValue to maximumValue by stepValue, shown as a price when isoCurrency is given. */
@Parcelize
data class SliderSettings(
    @SerializedName("default_value") val defaultValue: Double,
    @SerializedName("minimum_value") val minimumValue: Double,
    @SerializedName("maximum_value") val maximumValue: Double,
    @SerializedName("step_value") val stepValue: Double,
    @SerializedName("iso_currency") val isoCurrency: String? = null,
    @SerializedName("price_format_locale") val priceFormatLocale: String? = null
) : Settings()
