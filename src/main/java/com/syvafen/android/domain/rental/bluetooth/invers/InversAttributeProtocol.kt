package com.syvafen.android.domain.rental.bluetooth.invers

import java.util.UUID

/**
 * The GATT layout of the Invers box. The device information service, its revision strings and the
 * configuration descriptor are the Bluetooth standard ones; the box's own services and
 * characteristics are named here under one base UUID (the box itself can't be had here, so this
 * is the layout the app and a stand-in box share).
 */
object InversAttributeProtocol {

    private fun box(id: Int): UUID = UUID.fromString(String.format("%08x-4e56-4552-5300-000000000000", id))

    private fun standard(id: Int): UUID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id))

    val DEVICE_INFORMATION_SERVICE_UUID: UUID = standard(0x180A)
    val FIRMWARE_REVISION_UUID: UUID = standard(0x2A26)
    val SOFTWARE_REVISION_UUID: UUID = standard(0x2A28)
    val CONFIG_DESCRIPTOR: UUID = standard(0x2902)

    val CAR_CONTROL_SERVICE_UUID: UUID = box(0x0100)
    val AUTHORIZE_PHONE_UUID: UUID = box(0x0101)
    val COMMAND_PHONE_UUID: UUID = box(0x0102)

    val CAR_INFORMATION_SERVICE_UUID: UUID = box(0x0200)
    val COMMAND_CHALLENGE_UUID: UUID = box(0x0201)
    val STATUS_1_UUID: UUID = box(0x0202)
    val DRIVING_INFORMATION_1_UUID: UUID = box(0x0203)
    val GPS_1_UUID: UUID = box(0x0204)
    val DEBUG_UUID: UUID = box(0x0205)
}
