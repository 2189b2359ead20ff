package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The start and end of a rental, side by side. */
@Parcelize
data class RentalDatesItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.RENTAL_DATES,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("start_title") val startTitle: String? = null,
    @SerializedName("start_subtitle") val startSubtitle: String? = null,
    @SerializedName("end_title") val endTitle: String? = null,
    @SerializedName("end_subtitle") val endSubtitle: String? = null,
    @SerializedName("action_icon_url") val actionIconUrl: String? = null,
    @SerializedName("url") val url: String? = null,
) : ComponentItem
