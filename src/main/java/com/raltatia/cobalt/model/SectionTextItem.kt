package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The text of a section header or footer. */
@Parcelize
data class SectionTextItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.SECTION_HEADER,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("text") val text: String? = null,
) : ComponentItem
