/*
 * Sends log text to an HTTP intake service by building a fresh OkHttp client and Retrofit service
 * on every send call. It posts the messages as a JSON body, with the API key as the URL path and a
 * fixed source query value. The open, close and flush hooks do no work, so each send stands on its
 * own.
 */
package com.syvafen.android.data.network

import io.logmatic.android.endpoint.Endpoint
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Endpoint that can send logs to datadog servers for monitoring.
 */
class DatadogEndpoint(private val apiKey: String) : Endpoint {

    override fun openConnection(): Boolean {
        return true
    }

    /**
     * Returns true for null input, true only on an HTTP 200 reply, and false when the request
     * throws.
     */
    override fun send(messages: String?): Boolean {

        messages?.let {
            val client = OkHttpClient.Builder()
                    .followSslRedirects(true)
                    .followRedirects(true)
                    .build()

            val retrofitInstance = Retrofit.Builder()
                    .client(client)
                    .baseUrl("https://http-intake.logs.datadoghq.com/v1/input/")
                    .build()

            val service = retrofitInstance.create(DatadogService::class.java)

            val body = RequestBody.create("application/json".toMediaTypeOrNull(), messages)
            try {
                val response = service.post(apiKey, "android-prod", body).execute()
                return response.code() == 200
            } catch (ex: Exception) {
                ex.printStackTrace()
                return false
            }
        }
        return true
    }

    override fun closeConnection() {

    }

    override fun flush(): Boolean {
        return true
    }

    private interface DatadogService {
        /**
         * The key is resolved against the base URL as its last path segment.
         */
        @POST("{apiKey}")
        fun post(@Path("apiKey") apiKey: String, @Query("ddsource") source: String, @Body vault: RequestBody): Call<ResponseBody>
    }

    companion object {
    }
}
