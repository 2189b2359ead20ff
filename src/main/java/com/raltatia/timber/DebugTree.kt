package com.raltatia.timber

import android.util.Log

/**
 * A tree that writes to logcat, tagged with the simple name of the class that made the call
 * (anonymous class suffixes such as `$1` removed). Other trees extend it for that tag.
 */
open class DebugTree : Tree() {

    override val tag: String?
        get() = Throwable().stackTrace
            .first { it.className !in IGNORED_CLASSES }
            .let(::createStackElementTag)

    protected open fun createStackElementTag(element: StackTraceElement): String? {
        var tag = element.className.substringAfterLast('.')
        val match = ANONYMOUS_CLASS.find(tag)
        if (match != null) {
            tag = tag.substring(0, match.range.first)
        }
        return tag
    }

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        metadata: Map<String, Any>?,
        throwable: Throwable?
    ) {
        var text = message
        if (!metadata.isNullOrEmpty()) {
            text += " $metadata"
        }
        if (throwable != null) {
            text += "\n" + Log.getStackTraceString(throwable)
        }
        if (text.length < MAX_LOG_LENGTH) {
            Log.println(priority, tag, text)
            return
        }
        // Logcat truncates long entries: split by line, then into chunks of the maximum length.
        var i = 0
        val length = text.length
        while (i < length) {
            var newline = text.indexOf('\n', i)
            newline = if (newline != -1) newline else length
            do {
                val end = minOf(newline, i + MAX_LOG_LENGTH)
                Log.println(priority, tag, text.substring(i, end))
                i = end
            } while (i < newline)
            i++
        }
    }

    private companion object {
        private const val MAX_LOG_LENGTH = 4000
        private val ANONYMOUS_CLASS = Regex("(\\$\\d+)+$")
        private val IGNORED_CLASSES = listOf(
            Timber::class.java.name,
            Timber.Forest::class.java.name,
            Tree::class.java.name,
            DebugTree::class.java.name
        )
    }
}
