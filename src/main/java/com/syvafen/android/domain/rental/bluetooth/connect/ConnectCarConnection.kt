/*
 * Runs one session with a Connect box. connect() opens the GATT link and enables indications on
 * the notify characteristic, then sends the server-signed reservation when the token has one. Each
 * car command sends the command list and waits for a response that lists all of them, then asks
 * for the state stats and maps them to a CarResult. Every command needs connect() first and throws
 * IllegalStateException once disconnect() has cleared the link.
 */
package com.syvafen.android.domain.rental.bluetooth.connect

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.syvafen.android.data.model.rental.CarCoordinates
import com.syvafen.android.data.model.rental.CarProvider
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.CarState
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.model.rental.bluetooth.LockUnlocked
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectCarCommand
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectCommand
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectCommandResponse
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectReservationResponse
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectSession
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectStatRequestType
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectStatsRequest
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectStatsResponse
import com.syvafen.android.domain.rental.bluetooth.CarConnection
import com.raltatia.timber.Timber
import java.util.Date

/**
 * One Bluetooth session with a Connect box: connect, hand the box the reservation the server
 * signed for this rental (the token's provider data) when there is one, then run commands
 * (encrypted JSON, see [ConnectSuspendBluetoothGatt]); each answers with the car's readings after
 * it.
 */
internal class ConnectCarConnection(
    private val context: Context,
    private val device: BluetoothDevice,
    private val carToken: CarToken
) : CarConnection {

    /**
     * This stays null until connect() succeeds, and disconnect() sets it back to null.
     */
    private var gatt: ConnectSuspendBluetoothGatt? = null

    override suspend fun connect() {
        Timber.i("connect")
        // The cast holds because connectSuspendGatt returns the object it was called on.
        val bluetoothGatt = ConnectSuspendBluetoothGatt(device, carToken).connectSuspendGatt(context) as ConnectSuspendBluetoothGatt
        gatt = bluetoothGatt
        // Indications must be on before anything is sent, because every answer arrives as a change
        // of the notify characteristic.
        bluetoothGatt.setCharacteristicIndication(
            ConnectAttributeProtocol.WRITE_SERVICE_UUID,
            ConnectAttributeProtocol.NOTIFY_CHARACTERISTIC_UUID,
            ConnectAttributeProtocol.CONFIG_DESCRIPTOR,
            enable = true
        )
        // Without provider data no reservation is sent, and commands go out right after
        // indications are enabled.
        carToken.providerExtraData?.let { reservation ->
            bluetoothGatt.sendSession(ConnectSession(server = reservation)) { it is ConnectReservationResponse }
        }
    }

    override suspend fun carState(): CarResult {
        Timber.i("carState")
        return createCarResult()
    }

    override suspend fun carUnlock(): CarResult {
        Timber.i("carUnlock")
        // Unlocking the car also enables the starter, while doorsUnlock sends UNLOCK alone.
        sendCommand(ConnectCarCommand.UNLOCK, ConnectCarCommand.STARTER_ENABLE)
        return createCarResult()
    }

    override suspend fun carLock(): CarResult {
        Timber.i("carLock")
        // Locking the car also disables the starter, while doorsLock sends LOCK alone.
        sendCommand(ConnectCarCommand.LOCK, ConnectCarCommand.STARTER_DISABLE)
        return createCarResult()
    }

    override suspend fun doorsLock(): CarResult {
        Timber.i("doorsLock")
        sendCommand(ConnectCarCommand.LOCK)
        return createCarResult()
    }

    override suspend fun doorsUnlock(): CarResult {
        Timber.i("doorsUnlock")
        sendCommand(ConnectCarCommand.UNLOCK)
        return createCarResult()
    }

    override suspend fun disconnect() {
        Timber.i("disconnect")
        // Disconnect comes before close, and clearing the field makes a second call a no-op.
        gatt?.let { bluetoothGatt ->
            bluetoothGatt.disconnect()
            bluetoothGatt.close()
            gatt = null
        }
    }

    /**
     * The box acknowledges a command by sending back the commands it ran.
     */
    private suspend fun sendCommand(vararg commands: ConnectCarCommand) {
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")
        val list = commands.toList()
        // The response must list every command sent. For [UNLOCK, STARTER_ENABLE], a response
        // listing only UNLOCK does not match.
        bluetoothGatt.sendCommand(ConnectCommand(list)) { response ->
            response is ConnectCommandResponse && response.command.containsAll(list)
        }
    }

    private suspend fun createCarResult(): CarResult {
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")
        // The validator accepts only a ConnectStatsResponse, which the cast relies on.
        val stats = bluetoothGatt.sendCommand(ConnectStatsRequest(STATE_STATS)) { it is ConnectStatsResponse } as ConnectStatsResponse
        val coordinates = stats.gps?.let { gps ->
            CarCoordinates(gps.latitude, gps.longitude, gps.timestamp?.let { Date(it * 1000) })
        }
        // An enabled starter maps to an unlocked immobilizer, a disabled one to a locked
        // immobilizer, and an unknown one to null.
        val immobilizer = when (stats.starterState) {
            ConnectStatsResponse.StarterState.ENABLED -> LockUnlocked.UNLOCKED
            ConnectStatsResponse.StarterState.DISABLED -> LockUnlocked.LOCKED
            null -> null
        }
        val carState = CarState(
            stats.battery,
            stats.ignitionState,
            immobilizer,
            stats.lockState,
            null,
            stats.fuel,
            null,
            stats.odometer,
            null,
            coordinates
        )
        // The result is stamped with the phone's current time, not with the box's time.
        return CarResult(null, Date(), "success", carState, CarProvider.GETAROUND)
    }

    companion object {
        /**
         * Every state reading goes into one stats request, so a single exchange fills the whole
         * CarState.
         */
        private val STATE_STATS = listOf(
            ConnectStatRequestType.FUEL,
            ConnectStatRequestType.BATTERY,
            ConnectStatRequestType.ODOMETER,
            ConnectStatRequestType.LOCK_STATE,
            ConnectStatRequestType.STARTER_STATE,
            ConnectStatRequestType.IGNITION_STATE,
            ConnectStatRequestType.GPS,
        )
    }
}
