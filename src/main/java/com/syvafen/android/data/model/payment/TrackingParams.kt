package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** What the server reports of a payment for analytics: the amount, its currency and the card's scheme. */
@Parcelize
data class TrackingParams(
    @SerializedName("amount") val amount: Long? = null,
    @SerializedName("card_scheme") val cardScheme: String? = null,
    @SerializedName("currency") val currency: String? = null
) : Parcelable
