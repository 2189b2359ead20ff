package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A car: its id, photo, title, plate number and tags. */
@Parcelize
data class CarSummaryItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.CAR_SUMMARY,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("plate_number") val plateNumber: String? = null,
    @SerializedName("photo_url") val photoUrl: String? = null,
    @SerializedName("tags") val tags: List<TagItem>? = null,
    @SerializedName("car_id") val carId: String? = null,
) : ComponentItem
