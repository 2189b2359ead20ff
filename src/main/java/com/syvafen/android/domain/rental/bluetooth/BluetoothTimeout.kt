package com.syvafen.android.domain.rental.bluetooth

/**
 * How long, in milliseconds, to wait for a car box.
 */
object BluetoothTimeout {

    /** One command's answer, or one read or write. */
    const val SHORT_TIMEOUT = 10_000L

    /** A command that takes several exchanges, or connecting to the box. */
    const val MEDIUM_TIMEOUT = 30_000L
}
