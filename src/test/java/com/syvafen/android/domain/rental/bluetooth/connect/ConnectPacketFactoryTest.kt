package com.syvafen.android.domain.rental.bluetooth.connect

import android.app.Application
import android.bluetooth.BluetoothGattCharacteristic
import com.syvafen.android.data.model.rental.bluetooth.connect.ConsecutiveMultiConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.FirstMultiConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.SingleConnectPacket
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Lock/unlock of a Connect car: the box's answers come in packets; a single packet is handed on
 * at once, a message cut into several only once its parts add up to the size its first packet
 * declares, and a part arriving out of order stalls it until the next first packet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectPacketFactoryTest {

    private val characteristic = BluetoothGattCharacteristic(
        ConnectAttributeProtocol.NOTIFY_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0
    )
    private val received = mutableListOf<ByteArray>()
    private val factory = ConnectPacketFactory { _, payload -> received += payload }

    // Cut as ConnectSuspendBluetoothGatt cuts what it sends: 245 bytes, then 247 a packet.
    private fun packets(message: ByteArray): List<ByteArray> {
        val first = FirstMultiConnectPacket(message.size, 1, message.copyOfRange(0, 0xf5))
        val next = (0xf5 until message.size step 0xf7).mapIndexed { index, start ->
            ConsecutiveMultiConnectPacket(index, message.copyOfRange(start, minOf(start + 0xf7, message.size)))
        }
        return (listOf(first) + next).map { it.bytes() }
    }

    @Test
    fun singlePacketIsHandedOnAtOnce() {
        factory.onCharacteristicChanged(characteristic, SingleConnectPacket("[{}]".toByteArray()).bytes())

        assertEquals(1, received.size)
        assertArrayEquals("[{}]".toByteArray(), received.single())
    }

    @Test
    fun multiPacketMessageIsHandedOnOnceWhole() {
        val message = ByteArray(600) { (it % 251).toByte() }
        val parts = packets(message)
        assertEquals(3, parts.size)

        parts.dropLast(1).forEach { factory.onCharacteristicChanged(characteristic, it) }
        assertEquals(0, received.size)
        factory.onCharacteristicChanged(characteristic, parts.last())

        assertArrayEquals(message, received.single())
    }

    @Test
    fun skippedPartStallsTheMessageUntilTheNextFirstPacket() {
        val message = ByteArray(600) { it.toByte() }
        val parts = packets(message)

        factory.onCharacteristicChanged(characteristic, parts[0])
        factory.onCharacteristicChanged(characteristic, parts[2])
        factory.onCharacteristicChanged(characteristic, parts[1])
        assertEquals(0, received.size)

        parts.forEach { factory.onCharacteristicChanged(characteristic, it) }
        assertArrayEquals(message, received.single())
    }
}
