package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The header of a car page: its photo, title, plate number, rating and rentals count. */
@Parcelize
data class CarSummaryHeaderItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.CAR_SUMMARY_HEADER,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("plate_number") val plateNumber: String? = null,
    @SerializedName("photo_url") val photoUrl: String? = null,
    @SerializedName("stats") val stats: Ratings? = null,
) : ComponentItem
