package com.syvafen.android.domain.rental.bluetooth

import kotlinx.coroutines.CancellationException

/**
 * Whether a failed car command is tried again from the scan: a box that did not answer may answer
 * the next time, up to [MAX_RETRIES] more tries; a missing adapter, a refused token or a
 * cancelled command is final.
 */
object BluetoothRetryPolicy {

    const val MAX_RETRIES = 2

    fun shouldRetry(error: Throwable, attempt: Int): Boolean {
        if (attempt >= MAX_RETRIES) return false
        return when (error) {
            is CancellationException -> false
            is BluetoothNotAvailableException -> false
            is BluetoothException -> error.code != BluetoothException.Code.BLUETOOTH_AUTH_ERROR
            else -> true
        }
    }
}
