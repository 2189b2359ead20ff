/*
 * Pairs each cancellation option with its lowercase wire string.
 */
package com.syvafen.android.data.model.rental.cancellation

enum class CancellationOptions(val value: String) {
    INCIDENT("incident"),
    OWNER_CANCELS("owner_cancels"),
    DRIVER("driver")
}
