/*
 * Commands a ConnectCommand can carry; Gson writes each constant as its lowercase name, so
 * STARTER_ENABLE becomes starter_enable in the JSON.
 */
package com.syvafen.android.data.model.rental.bluetooth.connect

import com.google.gson.annotations.SerializedName

enum class ConnectCarCommand {
    @SerializedName("lock")
    LOCK,
    @SerializedName("unlock")
    UNLOCK,
    @SerializedName("starter_enable")
    STARTER_ENABLE,
    @SerializedName("starter_disable")
    STARTER_DISABLE,
    @SerializedName("ping")
    PING
}
