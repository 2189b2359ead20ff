package com.syvafen.android.data.model.rental.bluetooth.vulog

import com.syvafen.android.data.model.rental.bluetooth.LockUnlocked
import com.syvafen.android.data.model.rental.bluetooth.OnOff
import java.nio.ByteBuffer

/**
 * The data of the Vulog box's answer to a status command (big-endian, the layout the app and a
 * stand-in box share): central lock, immobilizer (0 unlocked, 1 locked, else unknown), ignition
 * (0 off, 1 on), fuel level in percent (0xFF unknown), mileage in metres (4 bytes), board voltage
 * in millivolts (2 bytes), latitude and longitude in millionths of a degree (4 bytes each). A
 * shorter answer leaves the missing readings null.
 */
data class VulogCarStatus(
    val centralLock: LockUnlocked?,
    val immobilizer: LockUnlocked?,
    val ignition: OnOff?,
    val fuelLevel: Int?,
    val mileage: Int?,
    val boardVoltage: Double?,
    val latitude: Double?,
    val longitude: Double?,
) {
    companion object {
        fun fromByteArray(data: ByteArray): VulogCarStatus {
            val buffer = ByteBuffer.wrap(data)
            fun byteAt(index: Int): Int? = if (index < data.size) data[index].toInt() and 0xFF else null
            fun lock(value: Int) = when (value) {
                0 -> LockUnlocked.UNLOCKED
                1 -> LockUnlocked.LOCKED
                else -> LockUnlocked.UNKNOWN
            }
            return VulogCarStatus(
                centralLock = byteAt(0)?.let(::lock),
                immobilizer = byteAt(1)?.let(::lock),
                ignition = byteAt(2)?.let { if (it == 1) OnOff.ON else if (it == 0) OnOff.OFF else OnOff.UNKNOWN },
                fuelLevel = byteAt(3)?.takeIf { it != 0xFF },
                mileage = if (data.size >= 8) buffer.getInt(4) else null,
                boardVoltage = if (data.size >= 10) (buffer.getShort(8).toInt() and 0xFFFF) / 1000.0 else null,
                latitude = if (data.size >= 14) buffer.getInt(10) / 1_000_000.0 else null,
                longitude = if (data.size >= 18) buffer.getInt(14) / 1_000_000.0 else null,
            )
        }
    }
}
