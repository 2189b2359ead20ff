package com.syvafen.android.data.model.rental

import com.google.gson.annotations.SerializedName

/** The rentals matching a quick search (dashboard/rentals/quick_search). */
data class SearchRentalResponse(
    @SerializedName("rows") val rows: List<SearchRentalItem>
)
