/*
 * Command payload whose Gson form holds the command list, a token, a transaction id, a user id and
 * a fixed type string.
 */
package com.syvafen.android.data.model.rental.bluetooth.connect

import com.google.gson.annotations.SerializedName

/**
 * Each default is taken when an instance is built; token keeps only the low 32 bits of the current
 * milliseconds, so it can be negative, while transaction id keeps the full value.
 */
data class ConnectCommand(@SerializedName("command")
                          val commands: List<ConnectCarCommand>,
                          @SerializedName("token")
                          private val token: Int = System.currentTimeMillis().toInt(),
                          @SerializedName("transaction_id")
                          private val transactionId: Long = System.currentTimeMillis(),
                          @SerializedName("user_id")
                          private val userId: String = "") : ConnectPayload {

    /**
     * Declared in the body, type stays out of the constructor, equals and copy, yet Gson still
     * writes it.
     */
    @SerializedName("type")
    private val type = "command_v2"
}
