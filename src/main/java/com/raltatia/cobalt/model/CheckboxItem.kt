package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A checkbox with its label. */
@Parcelize
data class CheckboxItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.CHECKBOX,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("text") val text: String = "",
    @SerializedName("checked") val checked: Boolean? = null,
) : ComponentItem
