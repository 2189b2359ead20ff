package com.raltatia.timber

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * A tree that appends every message to a log file in the app's private storage
 * (`files/logs/app.log`), so that a bug report can carry the recent history. Writes happen on one
 * background thread, in call order. When the file passes [maxFileSize] it is renamed to
 * `app.log.1` (replacing the older one) and a new file is started.
 */
class FileLogTree(
    context: Context,
    private val minLogLevel: Int = Log.DEBUG,
    private val maxFileSize: Long = 1024L * 1024L
) : DebugTree() {

    private val directory = File(context.applicationContext.filesDir, "logs")
    private val file = File(directory, "app.log")
    private val executor = Executors.newSingleThreadExecutor()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= minLogLevel

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        metadata: Map<String, Any>?,
        throwable: Throwable?
    ) {
        val line = StringBuilder()
            .append(synchronized(dateFormat) { dateFormat.format(Date()) })
            .append(' ').append(priorityToLetter(priority))
            .append('/').append(tag ?: "")
            .append(": ").append(message)
        if (!metadata.isNullOrEmpty()) {
            line.append(' ').append(metadata)
        }
        if (throwable != null) {
            line.append('\n').append(Log.getStackTraceString(throwable))
        }
        line.append('\n')
        executor.execute { write(line.toString()) }
    }

    private fun write(text: String) {
        try {
            if (!directory.exists()) {
                directory.mkdirs()
            }
            if (file.length() > maxFileSize) {
                val previous = File(directory, "app.log.1")
                previous.delete()
                file.renameTo(previous)
            }
            FileWriter(file, true).use { it.write(text) }
        } catch (e: IOException) {
            Log.w("FileLogTree", "Unable to write the log file", e)
        }
    }

    private fun priorityToLetter(priority: Int) =
        when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "A"
            else -> "V"
        }
}
