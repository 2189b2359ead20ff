package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.JsonAdapter
import com.raltatia.cobalt.IllustrationNameJsonAdapter

/** An illustrated banner with a title, a subtitle and an optional action. */
@Parcelize
data class BannerItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.BANNER,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("subtitle") val subtitle: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("action") val action: AlertAction? = null,
    @JsonAdapter(IllustrationNameJsonAdapter::class)
    @SerializedName("illustration_name") val illustrationResId: Int? = null,
    @SerializedName("illustration_url") val illustrationUrl: String? = null,
) : ComponentItem
