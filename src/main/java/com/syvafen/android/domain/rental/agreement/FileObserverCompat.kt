/*
 * Watches one file and calls onFileChanged after a write to it is closed or it is deleted. It
 * wraps a platform FileObserver that is chosen by API level, and events flow only between
 * startWatching and stopWatching.
 */
package com.syvafen.android.domain.rental.agreement

import android.os.Build
import android.os.FileObserver
import java.io.File

class FileObserverCompat(file: File, private val onFileChanged: () -> Unit) {

    /**
     * From Android Q the File-based constructor is used; older releases only offer the deprecated
     * path-string constructor.
     */
    private val fileObserver: FileObserver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        object : FileObserver(file) {
            override fun onEvent(event: Int, path: String?) {
                this@FileObserverCompat.onEvent(event)
            }
        }
    } else {
        @Suppress("DEPRECATION")
        object : FileObserver(file.absolutePath) {
            override fun onEvent(event: Int, path: String?) {
                this@FileObserverCompat.onEvent(event)
            }
        }
    }

    fun startWatching() = fileObserver.startWatching()

    fun stopWatching() = fileObserver.stopWatching()

    /**
     * All other event codes, such as plain access or open, are ignored.
     */
    private fun onEvent(event: Int) {
        when (event) {
            FileObserver.CLOSE_WRITE,
            FileObserver.DELETE -> onFileChanged()
        }
    }
}
