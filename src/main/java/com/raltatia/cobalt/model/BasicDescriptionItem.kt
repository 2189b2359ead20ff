package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.JsonAdapter
import com.raltatia.cobalt.IconNameJsonAdapter

/** A basic row with a longer description under its title. */
@Parcelize
data class BasicDescriptionItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.BASIC_DESCRIPTION,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("alert") val alert: Alert? = null,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @JsonAdapter(IconNameJsonAdapter::class)
    @SerializedName("icon_name") val iconResId: Int? = null,
    @SerializedName("icon_style") val iconStyle: IconStyle? = null,
) : ComponentItem
