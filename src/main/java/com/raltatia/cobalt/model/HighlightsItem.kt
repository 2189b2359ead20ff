package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A group of chips, each an icon and a title. */
@Parcelize
data class HighlightsItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.HIGHLIGHTS,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("highlights") val highlights: List<ChipItem> = emptyList(),
) : ComponentItem
