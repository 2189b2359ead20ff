package com.syvafen.android.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.raltatia.timber.Timber
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collects the flow on the main thread, handing each value to [onEach] with `animate`: false for
 * the first value, true for the ones that replace it. A failure of the flow goes to [onError];
 * [onComplete] runs when the flow ends either way. Collection stops with the owner's lifecycle.
 */
fun <T> LifecycleOwner.consume(
    flow: Flow<T>,
    onEach: (animate: Boolean, value: T) -> Unit,
    onError: (Throwable) -> Unit = ::logConsumeError,
    onComplete: () -> Unit = {}
): Job = lifecycleScope.consume(flow, onEach, onError, onComplete)

/**
 * Same as [LifecycleOwner.consume], in the given scope.
 */
fun <T> CoroutineScope.consume(
    flow: Flow<T>,
    onEach: (animate: Boolean, value: T) -> Unit,
    onError: (Throwable) -> Unit = ::logConsumeError,
    onComplete: () -> Unit = {}
): Job = launch(Dispatchers.Main) {
    var animate = false
    try {
        flow.collect { value ->
            onEach(animate, value)
            animate = true
        }
    } catch (e: CancellationException) {
        throw e
    } catch (throwable: Throwable) {
        onError(throwable)
    } finally {
        onComplete()
    }
}

@JvmName("consumeIn")
fun <T> consume(
    scope: CoroutineScope,
    flow: Flow<T>,
    onEach: (animate: Boolean, value: T) -> Unit
): Job = scope.consume(flow, onEach)

private fun logConsumeError(throwable: Throwable) {
    Timber.e(throwable, "consume")
}
