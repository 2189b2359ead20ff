package com.syvafen.android.data.model.common.form

import com.syvafen.android.data.model.newcarform.FieldIdentifier
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A number moved by stepValue between minimumValue and maximumValue, shown as a price when
 * isoCurrency is given. The four thresholds colour the value (too low / low / high / too high);
 * identifier tags the seasonality a detailed stepper prices.
 */
@Parcelize
data class StepperSettings(
    @SerializedName("default_value") val defaultValue: Double,
    @SerializedName("minimum_value") val minimumValue: Double,
    @SerializedName("maximum_value") val maximumValue: Double,
    @SerializedName("step_value") val stepValue: Double,
    @SerializedName("iso_currency") val isoCurrency: String? = null,
    @SerializedName("price_format_locale") val priceFormatLocale: String? = null,
    @SerializedName("too_low_value") val tooLowValue: Double? = null,
    @SerializedName("low_value") val lowValue: Double? = null,
    @SerializedName("high_value") val highValue: Double? = null,
    @SerializedName("too_high_value") val tooHighValue: Double? = null,
    @SerializedName("identifier") val identifier: FieldIdentifier? = null
) : Settings()
