package com.syvafen.android.data.model.rental.bluetooth.connect

/**
 * A whole message in one packet: a header byte (type 0 in its high nibble), then the payload.
 * The packet layout is the one the app and a stand-in Connect box share.
 */
class SingleConnectPacket(val payload: ByteArray) : ConnectPacket {

    override fun bytes(): ByteArray = HEADER + payload

    override fun toString(): String = "SingleConnectPacket(size=${payload.size})"

    companion object {
        private const val HEADER: Byte = 0x00

        fun parse(data: ByteArray): SingleConnectPacket = SingleConnectPacket(data.copyOfRange(1, data.size))
    }
}
