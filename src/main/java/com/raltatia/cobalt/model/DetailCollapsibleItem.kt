package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A detail row that shows or hides its detail items when clicked. */
@Parcelize
data class DetailCollapsibleItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.DETAIL_COLLAPSIBLE,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("detail_text") val detailText: String? = null,
    @SerializedName("items") val items: List<DetailItem>? = null,
) : ComponentItem
