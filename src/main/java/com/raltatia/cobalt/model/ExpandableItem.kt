package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A long text shown collapsed, expanded on click. */
@Parcelize
data class ExpandableItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.EXPANDABLE,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("text") val text: String? = null,
) : ComponentItem
