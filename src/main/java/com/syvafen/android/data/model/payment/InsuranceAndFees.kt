package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The insurance and service fees line of a price, as displayed. */
@Parcelize
data class InsuranceAndFees(
    @SerializedName("display_title") val displayTitle: String? = null,
    @SerializedName("display_amount") val displayAmount: String? = null
) : Parcelable
