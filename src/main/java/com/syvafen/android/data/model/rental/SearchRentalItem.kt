package com.syvafen.android.data.model.rental

import com.google.gson.annotations.SerializedName

/** One rental found by the quick search: its id, the texts of its row and the url it opens. */
data class SearchRentalItem(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("url") val url: String?
)
