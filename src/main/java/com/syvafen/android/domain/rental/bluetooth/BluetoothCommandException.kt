package com.syvafen.android.domain.rental.bluetooth

import java.util.UUID

/**
 * A command the car box did not carry out in time, or refused: with the box's last error code and
 * the characteristic the command was written to, where known.
 */
class BluetoothCommandException(
    val lastErrorCode: String? = null,
    val characteristicUuid: UUID? = null
) : Exception("Bluetooth command failed (lastErrorCode=$lastErrorCode, characteristic=$characteristicUuid)")
