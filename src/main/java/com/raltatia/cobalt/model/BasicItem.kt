/*
 * Holds one server-sent row that Gson reads from JSON and that @Parcelize lets screens pass around
 * as a Parcelable. Every parameter has a default, so Kotlin also generates a no-argument
 * constructor; Gson uses it, and any key missing from the JSON keeps its default here. The
 * icon_name string is read through IconNameJsonAdapter into an Int.
 */
package com.raltatia.cobalt.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raltatia.cobalt.IconNameJsonAdapter
import kotlinx.parcelize.Parcelize

/**
 * A row with a title, a subtitle, an icon and an action (its alert, else its url). Backs the
 * basic, basic_subtitled, basic_subtitled_state, basic_loading, basic_badged and insurance_info
 * types.
 */
@Parcelize
data class BasicItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.BASIC,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("alert") val alert: Alert? = null,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @JsonAdapter(IconNameJsonAdapter::class)
    @SerializedName("icon_name") val iconResId: Int? = null,
    @SerializedName("icon_style") val iconStyle: IconStyle? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("state") val state: State? = null,
    @SerializedName("modifier") val modifier: Modifier? = null,
    @SerializedName("badge") val badge: String? = null,
) : ComponentItem {
    enum class State {
        @SerializedName("pending") PENDING,
        @SerializedName("success") SUCCESS,
        @SerializedName("error") ERROR,
    }

    /**
     * Values of the modifier key. An unknown string reads as null, so the row then has no
     * modifier.
     */
    enum class Modifier {
        @SerializedName("header") HEADER,
        @SerializedName("separator") SEPARATOR,
    }
}
