/*
 * An in, out or unknown state mapped from lowercase JSON strings.
 */
package com.syvafen.android.data.model.rental

import com.google.gson.annotations.SerializedName

enum class InOut {
    @SerializedName("in")
    IN,
    @SerializedName("out")
    OUT,
    @SerializedName("unknown")
    UNKNOWN
}
