package com.syvafen.android.data.model.rental.bluetooth.connect

/**
 * The box's flow control answer to a message cut into packets: a header byte (type 3 in its high
 * nibble, the status in its low nibble: 0 go on, 1 wait, 2 overflow).
 */
class FlowControlConnectPacket(val status: Int) : ConnectPacket {

    override fun bytes(): ByteArray = byteArrayOf((0x30 or (status and 0x0F)).toByte())

    override fun toString(): String = "FlowControlConnectPacket(status=$status)"

    companion object {
        fun parse(data: ByteArray): FlowControlConnectPacket = FlowControlConnectPacket(data[0].toInt() and 0x0F)
    }
}
