package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A rental: its car picture, title, dates and a tag. */
@Parcelize
data class RentalSummaryItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.RENTAL_SUMMARY,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("starts_at") val startsAt: String = "",
    @SerializedName("ends_at") val endsAt: String = "",
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("image_badge_url") val imageBadgeUrl: String? = null,
    @SerializedName("tag") val tag: TagItem? = null,
    @SerializedName("url") val url: String? = null,
) : ComponentItem
