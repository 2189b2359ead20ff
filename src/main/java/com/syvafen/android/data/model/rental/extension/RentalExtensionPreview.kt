package com.syvafen.android.data.model.rental.extension

import android.os.Parcelable
import com.syvafen.android.data.model.payment.CreditCard
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** What a change of a rental's dates would cost, as the server prices it before it is confirmed. */
@Parcelize
data class RentalExtensionPreview(
    @SerializedName("car_photo_url") val carPhotoUrl: String?,
    @SerializedName("car_title") val carTitle: String?,
    @SerializedName("car_plate_number") val carPlateNumber: String?,
    @SerializedName("display_original_starts_at") val displayOriginalStartsAt: String?,
    @SerializedName("display_original_ends_at") val displayOriginalEndsAt: String?,
    @SerializedName("display_starts_at") val displayStartsAt: String?,
    @SerializedName("display_ends_at") val displayEndsAt: String?,
    @SerializedName("display_sales_tax_amount") val displaySalesTaxAmount: String?,
    @SerializedName("display_delta_amount_without_sales_tax") val displayDeltaAmountWithoutSalesTax: String?,
    @SerializedName("display_delta_amount") val displayDeltaAmount: String?,
    @SerializedName("display_delta_absolute_amount") val displayDeltaAbsoluteAmount: String?,
    @SerializedName("display_delta_distance") val displayDeltaDistance: String?,
    @SerializedName("display_delta_duration") val displayDeltaDuration: String?,
    @SerializedName("is_refund") val isRefund: Boolean = false,
    @SerializedName("delta_amount") val deltaAmount: Float,
    @SerializedName("has_starts_at_changed") val hasStartDateChanged: Boolean = false,
    @SerializedName("has_ends_at_changed") val hasEndDateChanged: Boolean = false,
    @SerializedName("can_change_payment_method") val canChangePaymentMethod: Boolean = false,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("default_credit_card") val defaultCreditCard: CreditCard?
) : Parcelable
