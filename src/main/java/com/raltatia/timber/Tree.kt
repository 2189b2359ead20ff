package com.raltatia.timber

import android.util.Log

/**
 * A destination for log messages. Every call comes in as a message, optional format arguments or
 * metadata, and an optional throwable; the tree formats the message and hands it to [log] when
 * [isLoggable] lets the priority through.
 */
abstract class Tree {

    open fun v(message: String?, vararg args: Any?) = prepareLog(Log.VERBOSE, null, message, null, args)
    open fun v(message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.VERBOSE, null, message, metadata)
    open fun v(t: Throwable?, message: String?, vararg args: Any?) = prepareLog(Log.VERBOSE, t, message, null, args)
    open fun v(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.VERBOSE, t, message, metadata)
    open fun v(t: Throwable?) = prepareLog(Log.VERBOSE, t, null, null)

    open fun d(message: String?, vararg args: Any?) = prepareLog(Log.DEBUG, null, message, null, args)
    open fun d(message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.DEBUG, null, message, metadata)
    open fun d(t: Throwable?, message: String?, vararg args: Any?) = prepareLog(Log.DEBUG, t, message, null, args)
    open fun d(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.DEBUG, t, message, metadata)
    open fun d(t: Throwable?) = prepareLog(Log.DEBUG, t, null, null)

    open fun i(message: String?, vararg args: Any?) = prepareLog(Log.INFO, null, message, null, args)
    open fun i(message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.INFO, null, message, metadata)
    open fun i(t: Throwable?, message: String?, vararg args: Any?) = prepareLog(Log.INFO, t, message, null, args)
    open fun i(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.INFO, t, message, metadata)
    open fun i(t: Throwable?) = prepareLog(Log.INFO, t, null, null)

    open fun w(message: String?, vararg args: Any?) = prepareLog(Log.WARN, null, message, null, args)
    open fun w(message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.WARN, null, message, metadata)
    open fun w(t: Throwable?, message: String?, vararg args: Any?) = prepareLog(Log.WARN, t, message, null, args)
    open fun w(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.WARN, t, message, metadata)
    open fun w(t: Throwable?) = prepareLog(Log.WARN, t, null, null)

    open fun e(message: String?, vararg args: Any?) = prepareLog(Log.ERROR, null, message, null, args)
    open fun e(message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.ERROR, null, message, metadata)
    open fun e(t: Throwable?, message: String?, vararg args: Any?) = prepareLog(Log.ERROR, t, message, null, args)
    open fun e(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = prepareLog(Log.ERROR, t, message, metadata)
    open fun e(t: Throwable?) = prepareLog(Log.ERROR, t, null, null)

    /** "What a terrible failure": logged at ASSERT priority. */
    open fun wtf(message: String?, vararg args: Any?) = prepareLog(Log.ASSERT, null, message, null, args)
    open fun wtf(t: Throwable?, message: String?, vararg args: Any?) = prepareLog(Log.ASSERT, t, message, null, args)
    open fun wtf(t: Throwable?) = prepareLog(Log.ASSERT, t, null, null)

    /** The tag of the current call, or null to let the tree choose. */
    protected open val tag: String?
        get() = null

    protected open fun isLoggable(tag: String?, priority: Int): Boolean = true

    /**
     * Writes one prepared message. [message] is already formatted with its arguments; [throwable]
     * comes separately so that each tree decides how to show it.
     */
    protected abstract fun log(
        priority: Int,
        tag: String?,
        message: String,
        metadata: Map<String, Any>?,
        throwable: Throwable?
    )

    private fun prepareLog(
        priority: Int,
        t: Throwable?,
        message: String?,
        metadata: Map<String, Any?>?,
        args: Array<out Any?> = emptyArray()
    ) {
        val tag = tag
        if (!isLoggable(tag, priority)) {
            return
        }
        var text = message
        if (!text.isNullOrEmpty() && args.isNotEmpty()) {
            text = String.format(text, *args)
        }
        if (text.isNullOrEmpty()) {
            if (t == null) {
                return // Nothing to log.
            }
            text = t.toString()
        }
        // Null values stay in the map; each tree prints them as "null".
        @Suppress("UNCHECKED_CAST")
        log(priority, tag, text, metadata as Map<String, Any>?, t)
    }
}
