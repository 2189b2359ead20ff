package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The price of the order: the rental price, then the total for each insurance (CDW) level
 * (cdwLevel, keyed by level), the distance included and any distance package, insurance and
 * fees, young driver surcharge and rental credit, as displayed.
 */
@Parcelize
data class PricingSection(
    @SerializedName("title") val title: String? = null,
    @SerializedName("order_price_label") val orderPriceLabel: String? = null,
    @SerializedName("display_order_price") val displayOrderPrice: String? = null,
    @SerializedName("cdw_level") val cdwLevel: HashMap<String, PricingItem>? = null,
    @SerializedName("included_distance") val includedDistance: DistancePrice? = null,
    @SerializedName("distance_package") val distancePackage: DistancePrice? = null,
    @SerializedName("insurance_and_fees") val insuranceAndFees: InsuranceAndFees? = null,
    @SerializedName("display_young_driver_surcharge") val displayYoungDriverSurcharge: String? = null,
    @SerializedName("display_rental_credit") val displayRentalCredit: String? = null
) : Parcelable
