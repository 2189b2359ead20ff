package com.syvafen.android.data.model.rental.bluetooth.connect

/**
 * The first packet of a message cut into several: a header byte (type 1 in its high nibble, the
 * block size in its low nibble: how many consecutive packets the box takes before a flow control
 * answer), the size of the whole message on two bytes (big-endian), then the first part of it.
 */
class FirstMultiConnectPacket(
    val packetsSize: Int,
    val blockSize: Int,
    val firstPayload: ByteArray,
) : ConnectPacket {

    /** The size of the whole message. */
    val size: Int
        get() = packetsSize

    val payload: ByteArray
        get() = firstPayload

    override fun bytes(): ByteArray =
        byteArrayOf(
            (0x10 or (blockSize and 0x0F)).toByte(),
            ((packetsSize shr 8) and 0xFF).toByte(),
            (packetsSize and 0xFF).toByte(),
        ) + firstPayload

    override fun toString(): String = "FirstMultiConnectPacket(size=$packetsSize, blockSize=$blockSize, payload=${firstPayload.size})"

    companion object {
        fun parse(data: ByteArray): FirstMultiConnectPacket = FirstMultiConnectPacket(
            packetsSize = ((data[1].toInt() and 0xFF) shl 8) or (data[2].toInt() and 0xFF),
            blockSize = data[0].toInt() and 0x0F,
            firstPayload = data.copyOfRange(3, data.size),
        )
    }
}
