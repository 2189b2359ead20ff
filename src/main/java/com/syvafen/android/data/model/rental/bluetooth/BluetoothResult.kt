/*
 * Pairs a UUID with an optional byte array and an integer status.
 */
package com.syvafen.android.data.model.rental.bluetooth

import java.util.UUID

data class BluetoothResult(val uuid: UUID, val value: ByteArray?, val status: Int)
