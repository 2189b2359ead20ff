/*
 * Car providers that Gson maps from JSON strings; toTrackingValue lowercases the constant name, so
 * GETAROUND gives getaround, not getaround_connect.
 */
package com.syvafen.android.data.model.rental

import com.google.gson.annotations.SerializedName
import java.util.Locale

enum class CarProvider {
    @SerializedName("invers")
    INVERS,

    @SerializedName("vulog")
    VULOG,

    @SerializedName("getaround_connect")
    GETAROUND;

    fun toTrackingValue(): String {
        return this.name.lowercase(Locale.ROOT)
    }
}
