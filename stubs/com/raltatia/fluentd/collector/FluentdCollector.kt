// Stand-in for the Fluentd log collector (a server that can't be had here): an HTTP endpoint on
// 127.0.0.1 that takes the JSON arrays of records Fluentd posts and keeps them in memory.
package com.raltatia.fluentd.collector

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class FluentdCollector {

    private var server: HttpServer? = null

    /** The records received, in arrival order, as JSON texts. */
    val records: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Starts on a free port of 127.0.0.1 and returns the URL to give Fluentd. */
    fun start(): String {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        httpServer.createContext("/") { exchange ->
            val body = exchange.requestBody.bufferedReader().readText()
            val parsed = runCatching { JsonParser.parseString(body) }.getOrNull()
            val status = if (exchange.requestMethod == "POST" && parsed != null && parsed.isJsonArray) {
                parsed.asJsonArray.forEach { records.add(it.toString()) }
                200
            } else {
                400
            }
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        httpServer.start()
        server = httpServer
        return "http://127.0.0.1:${httpServer.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
