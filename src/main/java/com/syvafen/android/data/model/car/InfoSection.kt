package com.syvafen.android.data.model.car

import android.os.Parcelable
import com.syvafen.android.data.model.common.Item
import com.raltatia.cobalt.model.TagItem
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The car part of the owner's car dashboard: its summary, state, place and photos. */
@Parcelize
data class InfoSection(
    @SerializedName("title") val title: String? = null,
    @SerializedName("plate_number") val plateNumber: String? = null,
    @SerializedName("tags") val tags: List<TagItem>? = null,
    @SerializedName("stats") val stats: CarStats = CarStats(),
    @SerializedName("photos") val photos: List<CarPhotos> = emptyList(),
    @SerializedName("address") val address: String? = null,
    @SerializedName("states_item") val statesItem: Item? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null
) : Parcelable
