package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** An average rating with its count; compact shows the short form. */
@Parcelize
data class RatingItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.RATING,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("is_compact") val isCompact: Boolean = false,
    @SerializedName("average") val average: Float? = null,
    @SerializedName("count") val count: Int? = null,
) : ComponentItem
