package com.syvafen.android.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Asks for a value again and again, [delayMillis] apart, for as long as the owner lives or until
 * the poller is closed: each answer goes to onResult, each failure to onError (polling goes on).
 * Both get the poller, to close it, and the attempt number (0 for the first).
 */
object FlowPoller {

    class Poller internal constructor() {
        internal var job: Job? = null

        @Volatile
        var isClosed = false
            private set

        fun close() {
            isClosed = true
            job?.cancel()
        }
    }

    fun <T> LifecycleOwner.poll(
        fetch: suspend () -> T,
        delayMillis: Long,
        onResult: (poller: Poller, attempt: Int, value: T) -> Unit,
        onError: (poller: Poller, throwable: Throwable) -> Unit
    ): Poller {
        val poller = Poller()
        val attempts = flow {
            var attempt = 0
            while (currentCoroutineContext().isActive && !poller.isClosed) {
                emit(attempt++)
                delay(delayMillis)
            }
        }
        poller.job = lifecycleScope.launch {
            attempts.collect { attempt ->
                try {
                    val value = fetch()
                    if (!poller.isClosed) onResult(poller, attempt, value)
                } catch (e: CancellationException) {
                    throw e
                } catch (throwable: Throwable) {
                    if (!poller.isClosed) onError(poller, throwable)
                }
            }
        }
        return poller
    }
}
