package com.syvafen.android.data.network

import android.content.Context
import android.util.Base64
import android.util.Log
import com.syvafen.android.data.model.serialization.ServerExceptionDeserializer
import com.syvafen.android.data.network.interceptor.CarTokenDownloadActionInterceptor
import com.syvafen.android.data.network.interceptor.ExperimentInterceptor
import com.syvafen.android.data.network.interceptor.MaxStaleInterceptor
import com.syvafen.android.data.network.interceptor.UserAuthInterceptor
import com.syvafen.android.interceptor.ServerExceptionInterceptor
import com.google.gson.GsonBuilder
import com.zalnorex.voiturelib.BuildConfig
import java.io.File
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * Builds the app's OkHttp client: each with...Support call adds one concern; build() makes the
 * client. Application interceptors run in the order they were added.
 */
class SyvafenHttpClientBuilder {

    private val builder = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
    private var cacheAdded = false

    /**
     * Signs each request: Syvafen-Timestamp holds the time in seconds, Syvafen-Signature the
     * Base64 HMAC-SHA256, under the API signature secret, of "METHOD path?query timestamp".
     */
    fun withApiSignatureSupport() = apply {
        builder.addInterceptor { chain ->
            val request = chain.request()
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            val url = request.url
            val signed = "${request.method} ${url.encodedPath}${url.encodedQuery?.let { "?$it" } ?: ""} $timestamp"
            chain.proceed(
                request.newBuilder()
                    .header(SIGNATURE_TIMESTAMP_HEADER, timestamp)
                    .header(SIGNATURE_HEADER, sign(signed))
                    .build()
            )
        }
    }

    /** Logs the request that timed out, then lets the timeout go on to the caller. */
    fun withTimeoutLogSupport() = apply {
        builder.addInterceptor { chain ->
            try {
                chain.proceed(chain.request())
            } catch (e: SocketTimeoutException) {
                Log.w(TAG, "Timeout: ${chain.request().method} ${chain.request().url}")
                throw e
            }
        }
    }

    /**
     * The HTTP cache in the app's cache folder; MaxStaleInterceptor turns a cached answer older than
     * its max-stale into a 504.
     */
    fun withCacheSupport(context: Context) = apply {
        if (!cacheAdded) {
            cacheAdded = true
            builder.cache(Cache(File(context.cacheDir, CACHE_FOLDER), CACHE_SIZE))
            builder.addInterceptor(MaxStaleInterceptor())
        }
    }

    /**
     * For pre-fetching the links of a page: the responses go to the HTTP cache and each request
     * names the page that refers to it (the first referrer) in its Referer header.
     */
    fun withLinksSupport(context: Context, referrers: List<String>, siblings: List<String>?) = apply {
        withCacheSupport(context)
        builder.addInterceptor(LinkInterceptor(referrers, siblings))
    }

    /**
     * Signs each request for the app and the signed-in user (UserAuthInterceptor: app token, user
     * token, app version, language, device and anonymous ids).
     */
    fun withUserAuthSupport(context: Context) = apply {
        builder.addInterceptor(UserAuthInterceptor(context))
    }

    /** Keeps the experiment a response's Syvafen-Experiment header names (ExperimentInterceptor). */
    fun withExperimentSupport(context: Context) = apply {
        builder.addInterceptor(ExperimentInterceptor(context))
    }

    /**
     * Downloads a rental's car token again when a response asks for it in its header
     * (CarTokenDownloadActionInterceptor).
     */
    fun withCarTokenDownloadSupport(context: Context) = apply {
        builder.addInterceptor(CarTokenDownloadActionInterceptor(context))
    }

    /**
     * Turns an unsuccessful JSON answer holding the server's errors into the first of them
     * (a ServerException or one of its kinds), thrown to the caller.
     */
    fun withServerErrorSupport() = apply {
        val gson = GsonBuilder().registerTypeAdapter(Exception::class.java, ServerExceptionDeserializer()).create()
        builder.addInterceptor(ServerExceptionInterceptor(gson))
    }

    /** When enabled, logs each request with its response code and duration. */
    fun withDebugSupport(enabled: Boolean) = apply {
        if (enabled) {
            builder.addInterceptor { chain ->
                val request = chain.request()
                val start = System.nanoTime()
                val response = chain.proceed(request)
                val ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
                Log.d(TAG, "${request.method} ${request.url} -> ${response.code} (${ms}ms)")
                response
            }
        }
    }

    fun build(): OkHttpClient = builder.build()

    companion object {
        private const val TAG = "SyvafenHttpClient"
        private const val CACHE_FOLDER = "http-cache"
        private const val CACHE_SIZE = 20L * 1024 * 1024
        const val SIGNATURE_HEADER = "Syvafen-Signature"
        const val SIGNATURE_TIMESTAMP_HEADER = "Syvafen-Timestamp"

        private fun sign(text: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(BuildConfig.SYVAFEN_API_SIGNATURE_SECRET.toByteArray(), "HmacSHA256"))
            return Base64.encodeToString(mac.doFinal(text.toByteArray()), Base64.NO_WRAP)
        }
    }
}
