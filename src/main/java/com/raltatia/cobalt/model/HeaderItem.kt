package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.JsonAdapter
import com.raltatia.cobalt.IllustrationNameJsonAdapter

/** A header: a title with an illustration (local or from a url). */
@Parcelize
data class HeaderItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.HEADER,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @JsonAdapter(IllustrationNameJsonAdapter::class)
    @SerializedName("illustration_name") val illustrationResId: Int? = null,
    @SerializedName("illustration_url") val illustrationUrl: String? = null,
) : ComponentItem
