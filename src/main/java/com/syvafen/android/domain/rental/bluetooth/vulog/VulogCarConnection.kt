/*
 * Drives one Bluetooth session with a car's box behind the CarConnection interface. connect must
 * run first: it opens the GATT wrapper, keeps it in gatt and turns on indications for the answer
 * characteristic. Every later call reads gatt and throws IllegalStateException while it is null.
 * Each action sends its command, then sends the status command and turns the decoded status answer
 * into a CarResult, so one action costs two round trips. disconnect releases the wrapper and
 * clears gatt, after which connect is needed again.
 */
package com.syvafen.android.domain.rental.bluetooth.vulog

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.syvafen.android.data.model.rental.CarCoordinates
import com.syvafen.android.data.model.rental.CarProvider
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.CarState
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.model.rental.bluetooth.vulog.VulogCarStatus
import com.syvafen.android.data.model.rental.bluetooth.vulog.VulogPayload
import com.syvafen.android.domain.rental.bluetooth.CarConnection
import com.raltatia.timber.Timber
import java.util.Date

/**
 * One Bluetooth session with a Vulog box: connect and subscribe to its answers, then run commands
 * (encrypted frames, see [VulogSuspendBluetoothGatt], which also answers the box's challenge);
 * each command is followed by a status read that gives the car's state.
 */
internal class VulogCarConnection(
    private val context: Context,
    private val device: BluetoothDevice,
    private val carToken: CarToken
) : CarConnection {

    /**
     * Set by connect and cleared by disconnect; while it is null, sendCommand and createCarResult
     * throw before anything is written.
     */
    private var gatt: VulogSuspendBluetoothGatt? = null

    override suspend fun connect() {
        Timber.i("connect")
        // The result is cast back to VulogSuspendBluetoothGatt because sendCommand lives on that
        // type. It is stored before indications are set up, so if that step throws, disconnect can
        // still release the connection.
        val bluetoothGatt = VulogSuspendBluetoothGatt(device, carToken).connectSuspendGatt(context) as VulogSuspendBluetoothGatt
        gatt = bluetoothGatt
        // The box sends its answers on the notify characteristic, so indication is enabled through
        // its configuration descriptor before any command is sent.
        bluetoothGatt.setCharacteristicIndication(
            VulogAttributeProtocol.WRITE_SERVICE_UUID,
            VulogAttributeProtocol.NOTIFY_CHARACTERISTIC_UUID,
            VulogAttributeProtocol.CONFIG_DESCRIPTOR,
            enable = true
        )
    }

    override suspend fun carState(): CarResult {
        Timber.i("carState")
        // No command is sent first; the state comes from the status read alone.
        return createCarResult()
    }

    override suspend fun carUnlock(): CarResult {
        Timber.i("carUnlock")
        // The answer to the action itself is not inspected; the returned state comes from the
        // status read that follows.
        sendCommand(CAR_UNLOCK)
        return createCarResult()
    }

    override suspend fun carLock(): CarResult {
        Timber.i("carLock")
        sendCommand(CAR_LOCK)
        return createCarResult()
    }

    override suspend fun doorsLock(): CarResult {
        Timber.i("doorsLock")
        sendCommand(DOORS_LOCK)
        return createCarResult()
    }

    override suspend fun doorsUnlock(): CarResult {
        Timber.i("doorsUnlock")
        sendCommand(DOORS_UNLOCK)
        return createCarResult()
    }

    override suspend fun disconnect() {
        Timber.i("disconnect")
        // With no session this does nothing, so a second call is a no-op.
        gatt?.let { bluetoothGatt ->
            bluetoothGatt.disconnect()
            bluetoothGatt.close()
            // The reference is dropped only after close, so a later connect builds a fresh
            // wrapper.
            gatt = null
        }
    }

    private suspend fun sendCommand(command: VulogCommand) {
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")
        bluetoothGatt.sendCommand(command)
    }

    private suspend fun createCarResult(): CarResult {
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")
        // Sends STATUS and decodes its answer: the raw value is read as a payload, and that
        // payload's data bytes are parsed into VulogCarStatus; a null value fails requireNotNull
        // with IllegalArgumentException.
        val answer = bluetoothGatt.sendCommand(STATUS)
        val status = VulogCarStatus.fromByteArray(VulogPayload.read(requireNotNull(answer.value)).data)
        // Fields the status does not carry are passed as null, and the coordinates are stamped
        // with the phone's current time, not a time from the box.
        val carState = CarState(
            status.boardVoltage,
            status.ignition,
            status.immobilizer,
            status.centralLock,
            null,
            status.fuelLevel,
            null,
            status.mileage,
            null,
            CarCoordinates(status.latitude, status.longitude, Date())
        )
        // Always reported as success with no error; failures surface as exceptions from the calls
        // above.
        return CarResult(null, Date(), "success", carState, CarProvider.VULOG)
    }

    companion object {
        // The commands the app and a stand-in box share: category 0x01 acts on the car, 0x02 reads it.
        private val CAR_UNLOCK = VulogCommand(0x01, 0x01)
        private val CAR_LOCK = VulogCommand(0x01, 0x02)
        private val DOORS_UNLOCK = VulogCommand(0x01, 0x03)
        private val DOORS_LOCK = VulogCommand(0x01, 0x04)
        /**
         * The only read command; createCarResult sends it after every action and for carState.
         */
        private val STATUS = VulogCommand(0x02, 0x01)
    }
}
