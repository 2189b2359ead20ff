package com.syvafen.android.domain.rental.bluetooth.invers

import com.syvafen.android.data.model.rental.bluetooth.BluetoothResult
import com.syvafen.android.data.model.rental.bluetooth.LockUnlocked
import com.syvafen.android.data.model.rental.bluetooth.invers.InversCarStatus
import com.syvafen.android.data.model.rental.bluetooth.invers.InversDebugStatus

/**
 * Tells whether a value received from the Invers box shows that a command took effect. The car
 * commands are checked on the status characteristic, the token on the debug characteristic; a
 * value of any other characteristic, or no value, never passes.
 */
object InversCommandValidator {

    private fun status(result: BluetoothResult): InversCarStatus? {
        val value = result.value ?: return null
        if (result.uuid != InversAttributeProtocol.STATUS_1_UUID) return null
        return InversCarStatus.fromByteArray(value)
    }

    /** Doors unlocked and immobilizer released (command 0x08, 0x02). */
    fun isCarUnlocked(result: BluetoothResult): Boolean = status(result)?.let {
        it.centralLock == LockUnlocked.UNLOCKED && it.immobilizer == LockUnlocked.UNLOCKED
    } ?: false

    /** Doors locked and immobilizer engaged (command 0x04, 0x01). */
    fun isCarLocked(result: BluetoothResult): Boolean = status(result)?.let {
        it.centralLock == LockUnlocked.LOCKED && it.immobilizer == LockUnlocked.LOCKED
    } ?: false

    fun areDoorsLocked(result: BluetoothResult): Boolean =
        status(result)?.centralLock == LockUnlocked.LOCKED

    fun areDoorsUnlocked(result: BluetoothResult): Boolean =
        status(result)?.centralLock == LockUnlocked.UNLOCKED

    /** The box has read the car: a full status whose central lock is known. */
    fun isInitialized(result: BluetoothResult): Boolean {
        val value = result.value ?: return false
        if (value.size < InversCarStatus.SIZE) return false
        val centralLock = status(result)?.centralLock
        return centralLock != null && centralLock != LockUnlocked.UNKNOWN
    }

    fun isTokenValidated(result: BluetoothResult): Boolean {
        val value = result.value ?: return false
        if (result.uuid != InversAttributeProtocol.DEBUG_UUID) return false
        return InversDebugStatus.fromByteArray(value).isNoError()
    }
}
