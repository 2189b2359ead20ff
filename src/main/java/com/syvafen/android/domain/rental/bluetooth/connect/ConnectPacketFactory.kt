/*
 * Reassembles notification values from a GATT characteristic into complete payloads and passes
 * each one to onPacketReceived. The high nibble of each value's first byte gives its type. Single
 * packets are delivered at once. A first multi packet starts a new buffer, and consecutive packets
 * extend it in index order until the byte count equals the announced size. Flow control and serial
 * debug packets are parsed but not acted on. The buffer and counters persist between calls, so
 * values must arrive in order from one stream.
 */
package com.syvafen.android.domain.rental.bluetooth.connect

import android.bluetooth.BluetoothGattCharacteristic
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.ConsecutiveMultiConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.FirstMultiConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.FlowControlConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.SerialDebugConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.SingleConnectPacket
import com.raltatia.timber.Timber

internal class ConnectPacketFactory(private val onPacketReceived: (characteristic: BluetoothGattCharacteristic, payload: ByteArray) -> Unit) {

    private val receivedPackets = arrayListOf<ConnectPacket>()
    private val packetDataBuffer = arrayListOf<ByteArray>()
    private var currentSize = -1
    private var multiPacketMaxSize: Int = 0
    private var multiIndex: Int = 0

    fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        getPacket(value).let {
            Timber.v("\t " + it)
            when (it) {
                is SingleConnectPacket -> onPacketReceived(characteristic, it.payload)
                is FirstMultiConnectPacket -> {
                    reset()
                    receivedPackets.add(it)
                    multiPacketMaxSize = it.size
                    packetDataBuffer.add(it.payload)
                    currentSize = it.payload.size
                }
                is ConsecutiveMultiConnectPacket -> {
                    // Consecutive packets that arrive before any first packet, or that skip or
                    // repeat an index, are dropped; because reset sets multiIndex to -1, the first
                    // one expected has index 0.
                    if (receivedPackets.isNotEmpty()) {
                        if (it.index == multiIndex + 1) {
                            receivedPackets.add(it)
                            packetDataBuffer.add(it.payload)
                            currentSize += it.payload.size
                            multiIndex = it.index

                            // Example: a first packet announcing 40 bytes and carrying 10, then
                            // indexes 0 and 1 carrying 20 and 10, reaches 40 and delivers the
                            // concatenation. If the total overshoots, nothing is delivered until
                            // the next first packet resets the buffer.
                            if (currentSize == multiPacketMaxSize) {
                                packetDataBuffer.reduce { acc, bytes -> acc + bytes }.let { payload ->
                                    onPacketReceived(characteristic, payload)
                                }
                                reset()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getPacket(data: ByteArray): ConnectPacket {
        // packet type is stored in the high nibble of the first byte
        val packetType = (data[0].toInt() shr 4) and 0xF
        return when (packetType) {
            0 -> SingleConnectPacket.parse(data)
            1 -> FirstMultiConnectPacket.parse(data)
            2 -> ConsecutiveMultiConnectPacket.parse(data)
            3 -> FlowControlConnectPacket.parse(data)
            4 -> SerialDebugConnectPacket.parse(data)
            else -> throw IllegalStateException("Packet type $packetType not found.")
        }
    }

    private fun reset() {
        receivedPackets.clear()
        packetDataBuffer.clear()
        currentSize = 0
        multiPacketMaxSize = 0
        multiIndex = -1
    }
}
