/*
 * Session strings that Gson maps from JSON: a server value, a user value and three debug fields,
 * of which only user can be read from outside.
 */
package com.syvafen.android.data.model.rental.bluetooth.connect

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists, and a key missing from the
 * JSON leaves its field null.
 */
data class ConnectSession(
        @SerializedName("debug_server_plaintext")
        private val debugServerPlaintext: String? = null,
        @SerializedName("debug_user_plaintext")
        private val debugUserPlaintext: String? = null,
        @SerializedName("debug_server_psk")
        private val debugServerPsk: String? = null,
        @SerializedName("server")
        private val server: String? = null,
        @SerializedName("user")
        val user: String? = null)
