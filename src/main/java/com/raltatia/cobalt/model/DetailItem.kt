/*
 * Holds a detail row that Gson reads from JSON and @Parcelize makes Parcelable. Every parameter
 * has a default, so keys missing from the JSON keep these values through the no-argument
 * constructor.
 */
package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A title with a detail text on its right, clickable through its alert or url. */
@Parcelize
data class DetailItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.DETAIL,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("detail_text") val detailText: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("alert") val alert: Alert? = null,
    @SerializedName("modifier") val modifier: Modifier? = null,
) : ComponentItem {
    /**
     * Values of the modifier key. Gson matches them by their lowercase names and turns an unknown
     * string into null.
     */
    enum class Modifier {
        @SerializedName("header") HEADER,
        @SerializedName("positive") POSITIVE,
    }
}
