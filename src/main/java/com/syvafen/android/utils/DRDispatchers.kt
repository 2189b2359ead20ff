package com.syvafen.android.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the app runs its coroutines on.
 */
object DRDispatchers {
    /** Blocking work: network, files, Bluetooth tokens. */
    val IO: CoroutineDispatcher = Dispatchers.IO
}
