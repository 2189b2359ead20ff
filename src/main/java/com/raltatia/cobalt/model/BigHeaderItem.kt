package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.JsonAdapter
import com.raltatia.cobalt.IllustrationNameJsonAdapter

/** A big header: an illustration or an animation over a title and a subtitle. */
@Parcelize
data class BigHeaderItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.HEADER_BIG,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @JsonAdapter(IllustrationNameJsonAdapter::class)
    @SerializedName("illustration_name") val illustrationResId: Int = 0,
    @SerializedName("animation_name") val animationName: String? = null,
) : ComponentItem
