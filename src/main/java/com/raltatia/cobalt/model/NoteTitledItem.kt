package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A title over an HTML text. */
@Parcelize
data class NoteTitledItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.NOTE_TITLED,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("text") val text: String = "",
) : ComponentItem
