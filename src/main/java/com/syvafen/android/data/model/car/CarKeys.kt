package com.syvafen.android.data.model.car

import com.google.gson.annotations.SerializedName

/** The owner's car keys page: a title and one row per car whose key the phone can hold. */
data class CarKeys(
    @SerializedName("title") val title: String? = null,
    @SerializedName("car_key_items") val carKeyItems: List<CarKeyItem>? = null
)
