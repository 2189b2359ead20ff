/*
 * Tracker behind a singleton-holder companion that reads the API key and server URL when it is
 * built. It then creates the repository, seeds the device and platform meta groups, and starts a
 * consumer coroutine. sendView and sendEvent only put events on an unbounded channel. The consumer
 * takes them in order, stores each through the repository and then schedules the worker. Failures
 * on either side are sent as WARN logs through Fluentd instead of being thrown.
 */
package com.raltatia.captur.domain

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.raltatia.captur.CapturWorker
import com.raltatia.captur.data.model.CapturEvent
import com.raltatia.captur.data.model.CapturMetaGroup
import com.raltatia.captur.repository.CapturRepository
import com.raltatia.captur.utils.SingletonHolder
import com.raltatia.fluentd.domain.Fluentd
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class Captur private constructor(context: Context) {
    companion object : SingletonHolder<Captur, Context>(::Captur) {
        const val PREFERENCES_NAME = "com.raltatia.captur"
        const val SERVER_URL_PREFERENCE = "server_url"
        const val SERVER_URL_META_DATA = "com.raltatia.captur.SERVER_URL"
    }

    private val context: Context = context.applicationContext
    internal val repository: CapturRepository

    /**
     * With unlimited capacity, trySend fails only once the channel is closed, and nothing here
     * closes it.
     */
    private val eventsQueue = Channel<CapturEvent>(capacity = Channel.UNLIMITED)

    var anonymousId: String? = null
    val metas = CapturMetaGroup()
    val globalAttributes: MutableMap<String, String> = mutableMapOf()

    init {
        val appInfo = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A manifest without this key aborts construction with IllegalArgumentException.
        val apiKey: String = appInfo.metaData.getString("com.raltatia.captur.API_KEY")
            ?: throw IllegalArgumentException("No com.raltatia.captur.API_KEY found in manifest.")

        // The events server is a setting: the string server_url in the shared preferences named
        // com.raltatia.captur, else the manifest meta-data com.raltatia.captur.SERVER_URL, else
        // the events host.
        val serverUrl = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(SERVER_URL_PREFERENCE, null)?.takeIf { it.isNotBlank() }
            ?: appInfo.metaData.getString(SERVER_URL_META_DATA)
            ?: "https://events.example/"
        repository = CapturRepository(
            context = context.applicationContext,
            baseUrl = serverUrl,
            apiKey = apiKey
        )

        setMetaGroup("device")
            .setAttribute("make", Build.MANUFACTURER)
            .setAttribute("model", Build.MODEL)
        setMetaGroup("platform")
            .setAttribute("name", "Android")
            .setAttribute("version", Build.VERSION.RELEASE)

        startEventQueueConsumer()
    }

    fun sendView(view: String, attributes: MutableMap<String, String>) {
        // Global attributes overwrite same-named keys in the caller's map, which is changed in
        // place.
        attributes += globalAttributes
        val event = CapturEvent(
            name = view,
            attributes = attributes
        )
        sendEvent(event)
    }

    fun sendEvent(event: CapturEvent) {
        // trySend never suspends, so a caller on any thread returns at once; a failure is logged,
        // not thrown.
        if (eventsQueue.trySend(event).isFailure) {
            logThrowable(Exception("Unable to sendEvent to the channel queue: $event"))
        }
    }

    fun setMetaGroup(key: String): CapturMetaGroup {
        val metaGroup = CapturMetaGroup()
        // A group already under this key is replaced, and the attributes set on it are dropped
        // from metas.
        metas[key] = metaGroup
        return metaGroup
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun startEventQueueConsumer() {
        GlobalScope.launch {
            // The loop handles one event at a time in send order and ends only when the channel
            // closes.
            for (event in eventsQueue) {
                try {
                    repository.insert(event)
                    // Runs after every successful insert; an error from either call goes to the
                    // catch below, and the loop goes on.
                    CapturWorker.schedule(context)
                } catch (throwable: Throwable) {
                    logThrowable(throwable)
                }
            }
        }
    }

    private fun logThrowable(throwable: Throwable) {
        val logMessage = "${throwable::class.java.simpleName}: ${throwable.message}"
        val options = hashMapOf<String, String>().apply {
            put("tag", "captur")
            // A null anonymousId is written as the text "null".
            put("anonymous_id", "${this@Captur.anonymousId}")
            put("severity", "WARN")
        }
        Fluentd.getInstance(context).sendLog(logMessage, options)
    }
}
