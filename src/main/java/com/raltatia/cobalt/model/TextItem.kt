package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A text, maybe HTML, maybe limited to a few lines until expanded. */
@Parcelize
data class TextItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.TEXT,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("contains_html") val containsHtml: Boolean? = null,
    @SerializedName("expandable") val expandable: Boolean? = null,
) : ComponentItem
