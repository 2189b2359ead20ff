package com.syvafen.android.data.model.rental.bluetooth.invers

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The value of the box's driving information characteristic.
 *
 * Layout (little-endian, shared with a stand-in box): the total mileage as the box counts it
 * (4 bytes, unsigned; 0xFFFFFFFF when unknown), then the fuel level in percent (1 byte; 0xFF when
 * unknown). A shorter value leaves the missing readings null.
 */
data class InversCarDriving(
    val totalMileage: Int?,
    val fuelLevel: Byte?
) {

    companion object {
        const val SIZE = 5

        fun fromByteArray(bytes: ByteArray): InversCarDriving {
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            val mileage = if (bytes.size >= 4) buffer.getInt(0).takeIf { it != -1 } else null
            val fuel = if (bytes.size >= SIZE) bytes[4].takeIf { it != 0xFF.toByte() } else null
            return InversCarDriving(mileage, fuel)
        }
    }
}
