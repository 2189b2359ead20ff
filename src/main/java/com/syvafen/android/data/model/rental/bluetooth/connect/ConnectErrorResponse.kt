/*
 * Error reply that Gson fills with a type, message, numeric error code, verbose text and source;
 * only verboseError can be read from outside, the rest are private.
 */
package com.syvafen.android.data.model.rental.bluetooth.connect

import com.google.gson.annotations.SerializedName

data class ConnectErrorResponse(
        @SerializedName("type")
        private val type: String,
        @SerializedName("message")
        private val message: String,
        @SerializedName("error_code")
        private val errorCode: Int,
        @SerializedName("verbose_error")
        val verboseError: String,
        @SerializedName("source")
        private val source: String
) : ConnectResponse {

    companion object
}
