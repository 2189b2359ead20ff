package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.raltatia.cobalt.model.SectionItem
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The booking payment page of an order (PaymentRepository.getPicksPaymentInfo /
 * getMatchesPaymentInfo): the order, the insurance (CDW) levels with the deposit and price of each,
 * the payment methods and cards, the business account, the marketing section under the price, and
 * the payment provider's key.
 */
@Parcelize
data class PaymentInfo(
    @SerializedName("order_section") val orderSection: OrderSection,
    @SerializedName("cdw_section") val cdwSection: CdwSection,
    @SerializedName("security_deposit_section") val securityDepositSection: SecurityDepositSection,
    @SerializedName("pricing_section") val pricingSection: PricingSection,
    @SerializedName("payment_methods_section") val paymentMethodsSection: PaymentMethodsSectionItem,
    @SerializedName("business_account_section") val businessAccountSection: BusinessAccountSectionItem? = null,
    @SerializedName("price_marketing_section") val priceMarketingSection: SectionItem? = null,
    @SerializedName("show_credit_card_check_label") val showCreditCardCheckLabel: Boolean = false,
    @SerializedName("stripe_publishable_key") val stripePublishableKey: String = "",
    @SerializedName("show_privacy_policy_acceptance") val showPrivacyPolicyAcceptance: Boolean = false,
    @SerializedName("norwegian_driver_license") val norwegianDriverLicense: Boolean = false
) : Parcelable
