package com.syvafen.android.data.model.newcarform

import com.syvafen.android.data.model.form.StepSettings
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The choice between listing the car as connected (open) or with key exchange: the monthly
 * earnings estimated for each, and the figures the two explanations quote.
 */
@Parcelize
data class BifurcationSettings(
    @SerializedName("open_estimation") val openEstimation: String? = null,
    @SerializedName("key_exchange_estimation") val keyExchangeEstimation: String? = null,
    @SerializedName("monthly_subscription_fee") val monthlySubscriptionFee: String? = null,
    @SerializedName("insurance_provider_name") val insuranceProviderName: String? = null,
    @SerializedName("insurance_provider") val insuranceProvider: String? = null,
    @SerializedName("connect_installation_cost") val connectInstallationCost: String? = null,
    @SerializedName("car_country") val carCountry: String? = null,
    @SerializedName("trial_period_in_months") val trialPeriodInMonths: String? = null
) : StepSettings
