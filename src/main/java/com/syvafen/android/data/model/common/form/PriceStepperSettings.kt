package com.syvafen.android.data.model.common.form

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A price moved by stepValue between minimumPrice and maximumPrice, starting at defaultPrice (the
 * recommended price). Above defaultPrice the high label shows, above tooHighPrice the too-high one.
 */
@Parcelize
data class PriceStepperSettings(
    @SerializedName("default_price") val defaultPrice: Double,
    @SerializedName("minimum_price") val minimumPrice: Double,
    @SerializedName("maximum_price") val maximumPrice: Double,
    @SerializedName("step_value") val stepValue: Double,
    @SerializedName("iso_currency") val isoCurrency: String? = null,
    @SerializedName("price_format_locale") val priceFormatLocale: String? = null,
    @SerializedName("too_high_price") val tooHighPrice: Double? = null,
    @SerializedName("good_pricing_label") val goodPricingLabel: String? = null,
    @SerializedName("high_pricing_label") val highPricingLabel: String? = null,
    @SerializedName("too_high_pricing_label") val tooHighPricingLabel: String? = null
) : Settings()
