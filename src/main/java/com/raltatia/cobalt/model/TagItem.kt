/*
 * Holds a label that Gson reads from JSON and @Parcelize makes Parcelable. It is not a
 * ComponentItem, so it has no type or identifier.
 */
package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A short label coloured by its state. */
@Parcelize
data class TagItem(
    @SerializedName("label") val label: String = "",
    @SerializedName("state") val state: State? = null,
) : Parcelable {
    /**
     * Values of the state key, matched by their lowercase names. An unknown string leaves state
     * null.
     */
    enum class State {
        @SerializedName("neutral") NEUTRAL,
        @SerializedName("success") SUCCESS,
        @SerializedName("error") ERROR,
        @SerializedName("info") INFO,
        @SerializedName("accent") ACCENT,
    }
}
