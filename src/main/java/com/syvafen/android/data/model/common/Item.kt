package com.syvafen.android.data.model.common

import com.syvafen.android.data.model.common.items.GenericItem
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import com.raltatia.cobalt.IconNameJsonAdapter
import kotlinx.parcelize.Parcelize

/**
 * A plain row: what GenericItemDeserializer reads when the JSON has no "type", and the shape of
 * the rows of sections (title, subtitle, link, icon). BasicItemView shows it as a BasicItem.
 */
@Parcelize
data class Item(
    @SerializedName("type") override val type: GenericItem.Type? = null,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("alert") val alert: Alert? = null,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("icon_name") val iconName: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("detail_text") val detailText: String? = null
) : GenericItem {
    /** The design system's drawable for [iconName] (as cobalt items read "icon_name"), or null. */
    val iconResId: Int?
        get() = iconName?.let { IconNameJsonAdapter().deserialize(JsonPrimitive(it), null, null) }
}
