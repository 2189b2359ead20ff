package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.JsonAdapter
import com.raltatia.cobalt.IconNameJsonAdapter

/** A row that opens [url]; ACTION_DESTRUCTIVE shows it as a destructive action. */
@Parcelize
data class ActionItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.ACTION,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("url") val url: String? = null,
    @JsonAdapter(IconNameJsonAdapter::class)
    @SerializedName("icon_name") val iconResId: Int? = null,
) : ComponentItem
