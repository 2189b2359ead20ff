package com.raltatia.fluentd.domain

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.ArrayDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Ships log events to a Fluentd collector over HTTP, as JSON arrays of records.
 *
 * The collector's address is a setting: the string `collector_url` in the shared preferences
 * named [PREFERENCES_NAME], else the manifest meta-data [COLLECTOR_URL_META_DATA]. Until one is
 * set, or while the collector cannot be reached, events wait in a bounded queue (the oldest are
 * dropped past [MAX_QUEUED_EVENTS]).
 *
 * Each record holds the message, the time, the anonymous id, the [metas], the [globalAttributes]
 * and the attributes of the call, later ones replacing earlier ones of the same key.
 */
class Fluentd private constructor(context: Context) {

    companion object {
        const val PREFERENCES_NAME = "com.raltatia.fluentd"
        const val COLLECTOR_URL_PREFERENCE = "collector_url"
        const val COLLECTOR_URL_META_DATA = "com.raltatia.fluentd.COLLECTOR_URL"
        private const val MAX_QUEUED_EVENTS = 500

        @Volatile
        private var instance: Fluentd? = null

        @JvmStatic
        fun getInstance(context: Context): Fluentd =
            instance ?: synchronized(this) {
                instance ?: Fluentd(context.applicationContext ?: context).also { instance = it }
            }
    }

    private val context: Context = context.applicationContext ?: context
    private val gson = Gson()
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "fluentd").apply { isDaemon = true }
    }
    private val queue = ArrayDeque<Map<String, Any?>>()

    var anonymousId: String? = null
    val metas: MutableMap<String, Any> = linkedMapOf()
    val globalAttributes: MutableMap<String, String> = linkedMapOf()

    fun sendLog(message: String, attributes: Map<String, Any>) {
        val record = linkedMapOf<String, Any?>()
        record["timestamp"] = System.currentTimeMillis()
        record["anonymous_id"] = anonymousId
        synchronized(metas) { record.putAll(metas) }
        synchronized(globalAttributes) { record.putAll(globalAttributes) }
        record.putAll(attributes)
        record["message"] = message

        synchronized(queue) {
            queue.addLast(record)
            while (queue.size > MAX_QUEUED_EVENTS) queue.removeFirst()
        }
        executor.execute { flush() }
    }

    private fun collectorUrl(): String? {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(COLLECTOR_URL_PREFERENCE, null)
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
        return try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(COLLECTOR_URL_META_DATA)
                ?.takeIf { it.isNotBlank() }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Sends what is queued in one request; on failure the records stay queued for the next call.
     */
    private fun flush() {
        val url = collectorUrl() ?: return
        val batch = synchronized(queue) { ArrayList(queue) }
        if (batch.isEmpty()) return

        val request = Request.Builder()
            .url(url)
            .post(gson.toJson(batch).toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val sent = try {
            client.newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
        if (sent) {
            synchronized(queue) { batch.forEach { sentRecord -> if (queue.peekFirst() === sentRecord) queue.removeFirst() } }
        }
    }
}
