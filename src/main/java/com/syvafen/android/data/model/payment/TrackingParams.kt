package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** What the server reports of a payment for analytics: the amount and the card's scheme. */
@Parcelize
data class TrackingParams(
    @SerializedName("amount") val amount: Long? = null,
    @SerializedName("card_scheme") val cardScheme: String? = null
) : Parcelable
