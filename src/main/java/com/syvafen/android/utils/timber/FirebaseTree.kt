/*
 * Forwards log calls at INFO or above, except ASSERT, to Crashlytics as breadcrumb lines. Each
 * call first sets every metadata entry as a custom key. It then logs a line such as "W/tag |
 * message", with the throwable appended when there is one. At ERROR and above the throwable is
 * also reported through CrashlyticsUtils.
 */
package com.syvafen.android.utils.timber

import android.util.Log
import com.syvafen.android.utils.CrashlyticsUtils
import com.raltatia.timber.DebugTree
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FirebaseTree() : DebugTree() {

    private val minLogLevel = Log.INFO

    override fun isLoggable(tag: String?, priority: Int): Boolean =
        priority >= minLogLevel && priority != Log.ASSERT

    override fun log(priority: Int, tag: String?, message: String, metadata: Map<String, Any>?, throwable: Throwable?) {
        // A null tag is written as the text "null", e.g. "W/null | msg".
        var firebaseLog = priorityToLogLevel(priority) + tag + " | " + message
        val firebase = FirebaseCrashlytics.getInstance()

        metadata?.let { metas ->
            metas.forEach { key ->
                firebase.setCustomKey(key.key, "${key.value}")
            }
        }

        throwable?.let { t ->
            firebaseLog += " | $throwable"
            if (priority >= Log.ERROR) {
                CrashlyticsUtils.logException(t)
            }
        }
        firebase.log(firebaseLog)
    }

    private fun priorityToLogLevel(priority: Int) =
        when (priority) {
            Log.VERBOSE -> "V/"
            Log.DEBUG -> "D/"
            Log.INFO -> "I/"
            Log.WARN -> "W/"
            Log.ERROR -> "E/"
            Log.ASSERT -> "A/"
            else -> "V/"
        }
}
