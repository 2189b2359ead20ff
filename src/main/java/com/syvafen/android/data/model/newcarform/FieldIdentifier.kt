package com.syvafen.android.data.model.newcarform

import com.google.gson.annotations.SerializedName

/** The season a price field of the new-car form stands for. */
enum class FieldIdentifier {
    @SerializedName("low") LOW,
    @SerializedName("medium") MEDIUM,
    @SerializedName("high") HIGH,
    @SerializedName("peak") PEAK
}
