/*
 * On, off or unknown; Gson reads and writes each as its lowercase name.
 */
package com.syvafen.android.data.model.rental.bluetooth

import com.google.gson.annotations.SerializedName

enum class OnOff {
    @SerializedName("on")
    ON,
    @SerializedName("off")
    OFF,
    @SerializedName("unknown")
    UNKNOWN
}
