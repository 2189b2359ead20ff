/*
 * Sends each loggable call to the Fluentd instance as the message plus a field map of tag,
 * severity and any metadata. The minimum level defaults to INFO, and ASSERT is not excluded.
 */
package com.syvafen.android.utils.timber

import android.content.Context
import android.util.Log
import com.raltatia.fluentd.domain.Fluentd
import com.raltatia.timber.DebugTree

class FluentdTree(context: Context, private val minLogLevel: Int = Log.INFO) : DebugTree() {

    private val fluentd = Fluentd.getInstance(context)

    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= minLogLevel

    override fun log(priority: Int, tag: String?, message: String, metadata: Map<String, Any>?, throwable: Throwable?) {
        fluentd.sendLog(
            message,
            hashMapOf<String, Any>("tag" to "${tag ?: ""}", "severity" to priorityToSeverity(priority)) + (metadata
                ?: emptyMap())
        )
    }

    private fun priorityToSeverity(priority: Int) =
        when (priority) {
            Log.VERBOSE -> "VERBOSE"
            Log.DEBUG -> "DEBUG"
            Log.INFO -> "INFO"
            Log.WARN -> "WARN"
            Log.ERROR -> "ERROR"
            Log.ASSERT -> "ASSERT"
            else -> "VERBOSE"
        }
}
