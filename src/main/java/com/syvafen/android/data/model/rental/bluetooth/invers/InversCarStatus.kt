package com.syvafen.android.data.model.rental.bluetooth.invers

import com.syvafen.android.data.model.rental.InOut
import com.syvafen.android.data.model.rental.bluetooth.LockUnlocked
import com.syvafen.android.data.model.rental.bluetooth.OnOff
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The value of the box's status characteristic (read, and indicated on every change).
 *
 * Layout (little-endian; the box itself can't be had here, so this is the layout the app and a
 * stand-in box share): board voltage in millivolts (2 bytes, unsigned), then one byte each for
 * ignition, immobilizer, central lock, central lock's last command, charge, quick charge (0 off or
 * unlocked, 1 on or locked, anything else unknown) and charge adapter (0 out, 1 in), then the
 * electric cruising range in km (2 bytes, 0xFFFF when the car reports none). 11 bytes in all; a
 * shorter value leaves the missing readings null.
 */
data class InversCarStatus(
    val boardVoltage: Double?,
    val ignition: OnOff?,
    val immobilizer: LockUnlocked?,
    val centralLock: LockUnlocked?,
    val centralLockLast: LockUnlocked?,
    val charge: OnOff?,
    val quickCharge: OnOff?,
    val chargeAdapter: InOut?,
    val cruisingRange: Short?
) {

    companion object {
        const val SIZE = 11

        fun fromByteArray(bytes: ByteArray): InversCarStatus {
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            fun byteAt(index: Int): Int? = if (index < bytes.size) bytes[index].toInt() and 0xFF else null
            val voltage = if (bytes.size >= 2) (buffer.getShort(0).toInt() and 0xFFFF) / 1000.0 else null
            val range = if (bytes.size >= SIZE) {
                val value = buffer.getShort(9).toInt() and 0xFFFF
                if (value == 0xFFFF) null else value.toShort()
            } else null
            return InversCarStatus(
                boardVoltage = voltage,
                ignition = byteAt(2)?.let(::onOff),
                immobilizer = byteAt(3)?.let(::lockUnlocked),
                centralLock = byteAt(4)?.let(::lockUnlocked),
                centralLockLast = byteAt(5)?.let(::lockUnlocked),
                charge = byteAt(6)?.let(::onOff),
                quickCharge = byteAt(7)?.let(::onOff),
                chargeAdapter = byteAt(8)?.let { if (it == 1) InOut.IN else if (it == 0) InOut.OUT else InOut.UNKNOWN },
                cruisingRange = range
            )
        }

        private fun onOff(value: Int): OnOff = when (value) {
            0 -> OnOff.OFF
            1 -> OnOff.ON
            else -> OnOff.UNKNOWN
        }

        private fun lockUnlocked(value: Int): LockUnlocked = when (value) {
            0 -> LockUnlocked.UNLOCKED
            1 -> LockUnlocked.LOCKED
            else -> LockUnlocked.UNKNOWN
        }
    }
}
