package com.syvafen.android.domain.rental.bluetooth.vulog

import java.util.UUID

/**
 * The GATT layout of the Vulog box: one service whose write characteristic takes the encrypted
 * frames and whose notify characteristic sends the answers. The box itself can't be had here;
 * these UUIDs are the layout the app and a stand-in box share.
 */
object VulogAttributeProtocol {

    val WRITE_SERVICE_UUID: UUID = UUID.fromString("00000100-564c-4f47-0000-000000000000")
    val WRITE_CHARACTERISTIC_UUID: UUID = UUID.fromString("00000101-564c-4f47-0000-000000000000")
    val NOTIFY_CHARACTERISTIC_UUID: UUID = UUID.fromString("00000102-564c-4f47-0000-000000000000")
    val CONFIG_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}
