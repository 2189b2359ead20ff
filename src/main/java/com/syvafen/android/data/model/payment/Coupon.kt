package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A promo code applied to a price: its label and discount as displayed, and an alert (title,
 * info) to show; errorMessage tells why the code was refused.
 */
@Parcelize
data class Coupon(
    @SerializedName("label") val label: String? = null,
    @SerializedName("display_amount") val displayAmount: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("info") val info: String? = null,
    @SerializedName("error_message") val errorMessage: String? = null
) : Parcelable
