/*
 * Holds a flash message that Gson reads from JSON and @Parcelize makes Parcelable. If the message
 * key is absent, message defaults to an empty string.
 */
package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A short message shown as a toast, coloured by its status. */
@Parcelize
data class FlashItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.FLASH,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("status") val status: Status? = null,
    @SerializedName("message") val message: String = "",
) : ComponentItem {
    /**
     * Values of the status key. A status missing from the JSON, or not one of these strings,
     * leaves status null.
     */
    enum class Status {
        @SerializedName("success") SUCCESS,
        @SerializedName("info") INFO,
        @SerializedName("error") ERROR,
    }
}
