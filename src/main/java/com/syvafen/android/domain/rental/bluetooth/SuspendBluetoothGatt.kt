/*
 * Wraps a BluetoothGatt so that connecting, reading, writing and enabling indications suspend
 * until the matching callback arrives. Callbacks run on the Bluetooth binder thread. They complete
 * the connection and discovery deferreds, or push results into unlimited channels, and the
 * suspending methods receive from those channels under a timeout. Every lookup and wait failure
 * becomes a BluetoothCommandException that carries the subclass's getLastErrorCode().
 * connectSuspendGatt must succeed before any other operation, because it assigns gatt. close()
 * ends the session and closes the result channels.
 */
package com.syvafen.android.domain.rental.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import com.syvafen.android.data.model.rental.bluetooth.BluetoothResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import java.nio.ByteBuffer
import java.util.UUID

/**
 * A GATT link to a car box whose operations suspend until the box answers.
 *
 * Completed reads and writes arrive on [readWriteChannel]; the box's notifications and
 * indications go to [onCharacteristicChanged], where each protocol turns them into results on
 * [changesChannel].
 */
@SuppressLint("MissingPermission")
abstract class SuspendBluetoothGatt(
    private val device: BluetoothDevice,
    private val overwriteCommandPriority: Int
) : BluetoothGattCallback() {

    /**
     * This is assigned only by connectSuspendGatt. disconnect and close check isInitialized, so
     * they can be called before a connection exists.
     */
    protected lateinit var gatt: BluetoothGatt

    /**
     * Unlimited capacity means trySend from a callback never fails for lack of room; it fails only
     * once the channel is closed.
     */
    protected val changesChannel = Channel<BluetoothResult>(Channel.UNLIMITED)
    protected val readWriteChannel = Channel<BluetoothResult>(Channel.UNLIMITED)
    /**
     * This channel carries only the status of descriptor writes, consumed by
     * setCharacteristicIndication.
     */
    private val descriptorChannel = Channel<Int>(Channel.UNLIMITED)

    /**
     * These are vars because each connect attempt needs fresh deferreds. A completed deferred
     * cannot be reset.
     */
    private var connected = CompletableDeferred<Unit>()
    private var servicesDiscovered = CompletableDeferred<Unit>()

    /** The box's last reported error, for [BluetoothCommandException]. */
    abstract fun getLastErrorCode(): String?

    /** Whether the box's last error was a refused token. */
    abstract fun isLastErrorAuth(): Boolean

    /** The bytes to write for a command, signed as the protocol asks. */
    abstract suspend fun signData(gatt: SuspendBluetoothGatt, bytes: ByteArray): ByteArray

    /** A notification or indication from the box. */
    abstract fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic, value: ByteArray)

    /**
     * Connects, sets the connection priority and discovers the box's services.
     */
    suspend fun connectSuspendGatt(context: Context): SuspendBluetoothGatt {
        // Resetting here stops a second connect from passing straight through on the completions
        // of a previous attempt.
        connected = CompletableDeferred()
        servicesDiscovered = CompletableDeferred()
        // With autoConnect false and the LE transport, this object receives every callback for the
        // link.
        gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE)
        val ready = try {
            withTimeoutOrNull(BluetoothTimeout.MEDIUM_TIMEOUT) {
                connected.await()
                // The priority is requested only after the link is up, and before discovery.
                gatt.requestConnectionPriority(overwriteCommandPriority)
                // A false return means discovery never started, so no callback would arrive;
                // failing here avoids waiting out the timeout.
                if (!gatt.discoverServices()) throw BluetoothCommandException(getLastErrorCode())
                servicesDiscovered.await()
            }
        } catch (e: Throwable) {
            close()
            throw e
        }
        // Null means the 30 s timeout expired before services were discovered.
        if (ready == null) {
            close()
            throw BluetoothCommandException(getLastErrorCode())
        }
        return this
    }

    suspend fun readCharacteristic(serviceUuid: UUID, characteristicUuid: UUID): BluetoothResult {
        val characteristic = characteristic(serviceUuid, characteristicUuid)
        // The return value is ignored; the outcome comes only through onCharacteristicRead within
        // the SHORT_TIMEOUT of waitForResult.
        gatt.readCharacteristic(characteristic)
        return waitForResult(characteristicUuid)
    }

    suspend fun writeCharacteristic(serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray): BluetoothResult {
        val characteristic = characteristic(serviceUuid, characteristicUuid)
        gatt.writeCharacteristicCompat(characteristic, value)
        return waitForResult(characteristicUuid)
    }

    /**
     * Writes [value] as two big-endian bytes, signed through [signData] when [sign] is set.
     */
    suspend fun writeCharacteristic(serviceUuid: UUID, characteristicUuid: UUID, value: Int, sign: Boolean): BluetoothResult {
        // The value keeps only its low 16 bits, big-endian: 1000 gives [0x03, 0xe8], and 65537
        // gives [0x00, 0x01].
        val bytes = ByteBuffer.allocate(2).putShort(value.toShort()).array()
        return writeCharacteristic(serviceUuid, characteristicUuid, if (sign) signData(this, bytes) else bytes)
    }

    /**
     * Turns the characteristic's indications on or off, through its configuration descriptor.
     */
    suspend fun setCharacteristicIndication(serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, enable: Boolean) {
        val characteristic = characteristic(serviceUuid, characteristicUuid)
        gatt.setCharacteristicNotification(characteristic, enable)
        val descriptor = characteristic.getDescriptor(descriptorUuid)
            ?: throw BluetoothCommandException(getLastErrorCode(), characteristicUuid)
        // Disabling writes DISABLE_NOTIFICATION_VALUE, which turns off notifications and
        // indications alike.
        val value = if (enable) BluetoothGattDescriptor.ENABLE_INDICATION_VALUE else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(descriptor, value)
        } else {
            @Suppress("DEPRECATION")
            descriptor.value = value
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(descriptor)
        }
        // The next descriptor status is taken, whichever descriptor it belongs to. A timeout gives
        // null, which is not GATT_SUCCESS, so it throws like a failed write.
        val status = withTimeoutOrNull(BluetoothTimeout.SHORT_TIMEOUT) { descriptorChannel.receive() }
        if (status != BluetoothGatt.GATT_SUCCESS) throw BluetoothCommandException(getLastErrorCode(), characteristicUuid)
    }

    /**
     * The next completed read or write of [characteristicUuid]; others are skipped.
     */
    suspend fun waitForResult(characteristicUuid: UUID): BluetoothResult {
        return withTimeoutOrNull(BluetoothTimeout.SHORT_TIMEOUT) {
            // Results for other characteristics are consumed and dropped, and the single timeout
            // covers the whole loop.
            var result = readWriteChannel.receive()
            while (result.uuid != characteristicUuid) result = readWriteChannel.receive()
            result
        } ?: throw BluetoothCommandException(getLastErrorCode(), characteristicUuid)
    }

    /**
     * Whether a result answers the command; a result the validator cannot read does not.
     */
    fun isExpectedCommandResult(result: BluetoothResult, validator: (BluetoothResult) -> Boolean): Boolean {
        // Only RuntimeExceptions, such as a parse of too short a value, count as "not expected";
        // other throwables propagate.
        return try {
            validator(result)
        } catch (e: RuntimeException) {
            false
        }
    }

    /**
     * Without the distinct JVM name, this extension would compile to the same signature as the
     * member above, which takes a result and a validator.
     */
    @JvmName("isExpectedResult")
    fun BluetoothResult.isExpectedCommandResult(validator: (BluetoothResult) -> Boolean): Boolean =
        isExpectedCommandResult(this, validator)

    fun writeCharacteristicCompat(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        gatt.writeCharacteristicCompat(characteristic, value)
    }

    /**
     * The distinct JVM name keeps this extension from clashing with the member above, whose JVM
     * parameters are the same.
     */
    @JvmName("writeCharacteristicOf")
    fun BluetoothGatt.writeCharacteristicCompat(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        // From API 33 the value is passed directly, using the characteristic's own write type.
        // Older versions store the value on the characteristic and then write it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            writeCharacteristic(characteristic, value, characteristic.writeType)
        } else {
            @Suppress("DEPRECATION")
            characteristic.value = value
            @Suppress("DEPRECATION")
            writeCharacteristic(characteristic)
        }
    }

    /**
     * The link is dropped but the gatt stays allocated; close() must still be called to release
     * it.
     */
    fun disconnect() {
        if (this::gatt.isInitialized) gatt.disconnect()
    }

    /**
     * After this, trySend from late callbacks fails silently, and a pending or later receive on
     * these channels throws.
     */
    fun close() {
        if (this::gatt.isInitialized) gatt.close()
        changesChannel.close()
        readWriteChannel.close()
    }

    private fun characteristic(serviceUuid: UUID, characteristicUuid: UUID): BluetoothGattCharacteristic {
        // A missing service or characteristic, as when discovery did not find it, fails with that
        // characteristic's UUID.
        return gatt.getService(serviceUuid)?.getCharacteristic(characteristicUuid)
            ?: throw BluetoothCommandException(getLastErrorCode(), characteristicUuid)
    }

    /**
     * Only a successful connect completes the wait. Other states, such as connecting, are ignored.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            connected.complete(Unit)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A disconnect fails both setup waits. Once they have completed, further completions
            // have no effect, so a disconnect after setup changes nothing here.
            val error = BluetoothCommandException(getLastErrorCode())
            connected.completeExceptionally(error)
            servicesDiscovered.completeExceptionally(error)
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            servicesDiscovered.complete(Unit)
        } else {
            servicesDiscovered.completeExceptionally(BluetoothCommandException(getLastErrorCode()))
        }
    }

    /**
     * From API 33 the read value arrives as a parameter.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
        readWriteChannel.trySend(BluetoothResult(characteristic.uuid, value, status))
    }

    @Deprecated("Before API 33")
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        // Before API 33 the value is taken from the characteristic itself.
        @Suppress("DEPRECATION")
        readWriteChannel.trySend(BluetoothResult(characteristic.uuid, characteristic.value, status))
    }

    /**
     * A write result carries the value currently stored on the characteristic, not a reply from
     * the box.
     */
    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        @Suppress("DEPRECATION")
        readWriteChannel.trySend(BluetoothResult(characteristic.uuid, characteristic.value, status))
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        // Both notification callbacks lead to the protocol's single handler.
        onCharacteristicChanged(characteristic, value)
    }

    @Deprecated("Before API 33")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // A missing value is passed on as an empty array.
        @Suppress("DEPRECATION")
        onCharacteristicChanged(characteristic, characteristic.value ?: ByteArray(0))
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        descriptorChannel.trySend(status)
    }
}
