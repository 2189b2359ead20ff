/*
 * Gives three availability kinds, each mapped by Gson from a lowercase JSON string.
 */
package com.syvafen.android.data.model.rental.extension

import com.google.gson.annotations.SerializedName

enum class AvailabilityType {
    @SerializedName("custom") Custom,
    @SerializedName("always") Always,
    @SerializedName("never") Never,
}
