package com.syvafen.android.data.model.newcarform

import com.syvafen.android.data.model.form.StepSettings
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** How a daily price splits: the service fee rate and the owner's share, as displayed rates. */
@Parcelize
data class PricingEducationDailyPriceSettings(
    @SerializedName("service_fee_rate") val serviceFeeRate: String,
    @SerializedName("owner_take_rate") val ownerTakeRate: String
) : StepSettings
