/*
 * Reply that Gson fills with a type string and the list of commands it reports; only command is
 * public.
 */
package com.syvafen.android.data.model.rental.bluetooth.connect

import com.google.gson.annotations.SerializedName

data class ConnectCommandResponse(
        @SerializedName("type")
        private val type: String,
        @SerializedName("command")
        val command: List<ConnectCarCommand>) : ConnectResponse {

    companion object
}
