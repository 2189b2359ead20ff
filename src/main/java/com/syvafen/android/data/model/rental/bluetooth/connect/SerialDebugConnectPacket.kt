package com.syvafen.android.data.model.rental.bluetooth.connect

/**
 * A line of the box's debug output: a header byte (type 4 in its high nibble), then text.
 */
class SerialDebugConnectPacket(val payload: ByteArray) : ConnectPacket {

    override fun bytes(): ByteArray = 0x40.toByte() + payload

    override fun toString(): String = "SerialDebugConnectPacket(${String(payload)})"

    companion object {
        fun parse(data: ByteArray): SerialDebugConnectPacket = SerialDebugConnectPacket(data.copyOfRange(1, data.size))
    }
}
