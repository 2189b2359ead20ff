package com.syvafen.android.data.model.newcarform

import com.syvafen.android.data.model.form.StepSettings
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The car's type and registration country, which decide the seasons its prices vary over. */
@Parcelize
data class PricingEducationSeasonalitySettings(
    @SerializedName("car_type") val carType: String? = null,
    @SerializedName("registration_country") val registrationCountry: String? = null
) : StepSettings
