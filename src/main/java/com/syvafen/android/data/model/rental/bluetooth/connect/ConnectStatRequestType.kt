/*
 * Kinds of status a request can name, from fuel and battery through lock, starter and ignition
 * state to GPS; Gson writes each as its lowercase name, so LOCK_STATE becomes lock_state.
 */
package com.syvafen.android.data.model.rental.bluetooth.connect

import com.google.gson.annotations.SerializedName

enum class ConnectStatRequestType {
    @SerializedName("fuel")
    FUEL,
    @SerializedName("battery")
    BATTERY,
    @SerializedName("version")
    VERSION,
    @SerializedName("odometer")
    ODOMETER,
    @SerializedName("lock_state")
    LOCK_STATE,
    @SerializedName("starter_state")
    STARTER_STATE,
    @SerializedName("ignition_state")
    IGNITION_STATE,
    @SerializedName("gps")
    GPS
}
