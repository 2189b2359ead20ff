package com.syvafen.android.data.model.payment

import com.google.gson.annotations.SerializedName

/** The payment gateway region a card is registered with; the card row shows its logo. */
enum class GatewayRegion {
    @SerializedName("europe") EUROPE,
    @SerializedName("america") AMERICA
}
