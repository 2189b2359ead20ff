package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A distance and its price as displayed (the included distance, or an extra distance package). */
@Parcelize
data class DistancePrice(
    @SerializedName("display_distance") val displayDistance: String? = null,
    @SerializedName("display_amount") val displayAmount: String? = null
) : Parcelable
