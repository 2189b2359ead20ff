package com.syvafen.android.data.model.car.seasontiers

import com.google.gson.annotations.SerializedName

/** The introduction to season price tiers the owner is recommended: a title, a subtitle, the cars' photos and the link to review the prices. */
data class SeasonTiersRecommendations(
    @SerializedName("title") val title: String = "",
    @SerializedName("subtitle") val subtitle: String = "",
    @SerializedName("photo_urls") val photoUrls: List<String> = emptyList(),
    /** Where reviewing the recommended prices opens. */
    @SerializedName("url") val url: String = ""
)
