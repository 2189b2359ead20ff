/*
 * Builds the Gson for responses, routing ConnectResponse through ConnectResponseDeserializer and
 * writing HTML characters unescaped.
 */
package com.syvafen.android.domain.rental.bluetooth.connect

import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object ConnectGsonFactory {
    fun createGson(): Gson = GsonBuilder()
        .registerTypeAdapter(ConnectResponse::class.java, ConnectResponseDeserializer())
        .disableHtmlEscaping()
        .create()
}
