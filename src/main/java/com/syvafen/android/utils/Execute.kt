package com.syvafen.android.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.raltatia.timber.Timber
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [doAsync] in the background, then, on the main thread, hands its result to [onSuccess] or
 * its failure to [onError], and last calls [onComplete] either way. The work belongs to the
 * owner's lifecycle: it is cancelled (and no callback runs) when the owner is destroyed.
 */
fun <T> LifecycleOwner.execute(
    doAsync: suspend CoroutineScope.() -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = ::logError,
    onComplete: () -> Unit = {}
): Job = lifecycleScope.execute(doAsync, onSuccess, onError, onComplete)

/**
 * Same as [LifecycleOwner.execute], in the given scope (a view model's, a service's).
 */
fun <T> CoroutineScope.execute(
    doAsync: suspend CoroutineScope.() -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = ::logError,
    onComplete: () -> Unit = {}
): Job = launch(Dispatchers.Main) {
    try {
        val result = withContext(Dispatchers.IO) { doAsync() }
        onSuccess(result)
    } catch (e: CancellationException) {
        throw e
    } catch (throwable: Throwable) {
        onError(throwable)
    } finally {
        if (isActive) onComplete()
    }
}

@JvmName("executeFor")
fun <T> execute(
    context: LifecycleOwner,
    doAsync: suspend CoroutineScope.() -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = ::logError,
    onComplete: () -> Unit = {}
): Job = context.execute(doAsync, onSuccess, onError, onComplete)

@JvmName("executeIn")
fun <T> execute(
    context: CoroutineScope,
    doAsync: suspend CoroutineScope.() -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = ::logError,
    onComplete: () -> Unit = {}
): Job = context.execute(doAsync, onSuccess, onError, onComplete)

private fun logError(throwable: Throwable) {
    Timber.e(throwable, "execute")
}
