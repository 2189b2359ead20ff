package com.syvafen.android.domain.rental.bluetooth.connect

import java.util.UUID

/**
 * The GATT layout of the Connect box: a serial service (laid out as the Nordic UART service) whose
 * write characteristic takes the command packets and whose notify characteristic sends the
 * answers.
 */
object ConnectAttributeProtocol {

    val WRITE_SERVICE_UUID: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
    val WRITE_CHARACTERISTIC_UUID: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
    val NOTIFY_CHARACTERISTIC_UUID: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")

    /** The standard client characteristic configuration descriptor. */
    val CONFIG_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}
