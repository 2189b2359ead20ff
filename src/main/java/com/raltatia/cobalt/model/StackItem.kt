package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** Components stacked in one bordered box. */
@Parcelize
data class StackItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.STACK,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("items") val items: List<ComponentItem> = emptyList(),
) : ComponentItem
