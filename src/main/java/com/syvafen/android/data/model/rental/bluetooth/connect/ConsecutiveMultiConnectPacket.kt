package com.syvafen.android.data.model.rental.bluetooth.connect

/**
 * A following packet of a message cut into several: a header byte (type 2 in its high nibble,
 * the packet's index in its low nibble, counted from 0 after the first packet), then the next
 * part of the message.
 */
class ConsecutiveMultiConnectPacket(
    val packetIndex: Int,
    val unsignedByteArray: ByteArray,
) : ConnectPacket {

    val index: Int
        get() = packetIndex

    val payload: ByteArray
        get() = unsignedByteArray

    override fun bytes(): ByteArray = (0x20 or (packetIndex and 0x0F)).toByte() + unsignedByteArray

    override fun toString(): String = "ConsecutiveMultiConnectPacket(index=$packetIndex, payload=${unsignedByteArray.size})"

    companion object {
        fun parse(data: ByteArray): ConsecutiveMultiConnectPacket = ConsecutiveMultiConnectPacket(
            packetIndex = data[0].toInt() and 0x0F,
            unsignedByteArray = data.copyOfRange(1, data.size),
        )
    }
}
