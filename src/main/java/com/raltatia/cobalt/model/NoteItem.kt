/*
 * Holds a note that Gson reads from JSON and @Parcelize makes Parcelable. If the text key is
 * absent, text defaults to an empty string.
 */
package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A note in a coloured box; error notes use the error colours. */
@Parcelize
data class NoteItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.NOTE,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("text") val text: String = "",
    @SerializedName("status") val status: Status? = null,
) : ComponentItem {
    /**
     * Values of the status key. Gson matches the lowercase names, and anything else reads as null.
     */
    enum class Status {
        @SerializedName("info") INFO,
        @SerializedName("error") ERROR,
    }
}
