package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** Components laid out in a row that scrolls sideways. */
@Parcelize
data class HorizontalListItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.HORIZONTAL_LIST,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("items") val items: List<ComponentItem> = emptyList(),
) : ComponentItem
