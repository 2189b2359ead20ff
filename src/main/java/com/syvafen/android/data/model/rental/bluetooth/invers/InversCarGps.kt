package com.syvafen.android.data.model.rental.bluetooth.invers

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The value of the box's GPS characteristic.
 *
 * Layout (little-endian, shared with a stand-in box): latitude and longitude in millionths of a
 * degree (4 bytes each, signed), then the time of the fix in seconds since the epoch (4 bytes,
 * unsigned). A value shorter than 12 bytes gives no position.
 */
data class InversCarGps(
    val latitude: Double?,
    val longitude: Double?,
    val timestamp: Long
) {

    companion object {
        const val SIZE = 12

        fun fromByteArray(bytes: ByteArray): InversCarGps {
            if (bytes.size < SIZE) return InversCarGps(null, null, 0)
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            return InversCarGps(
                latitude = buffer.getInt(0) / 1_000_000.0,
                longitude = buffer.getInt(4) / 1_000_000.0,
                timestamp = buffer.getInt(8).toLong() and 0xFFFFFFFFL
            )
        }
    }
}
