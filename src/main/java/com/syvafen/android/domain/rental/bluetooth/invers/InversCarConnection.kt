/*
 * Runs a Bluetooth LE session with an Invers car unit through InversSuspendBluetoothGatt and turns
 * what it reads into the shared CarResult and CarState models. connect must run first. It opens
 * the GATT, turns on debug indications, reads the revision strings, writes the token, waits for
 * validation and then subscribes to status indications. Each lock or unlock call writes a command
 * to the control characteristic and then reads status, driving and GPS data to build its result.
 * The gatt field is the only shared state: the command and read paths throw IllegalStateException
 * while it is null, and disconnect sets it back to null.
 */
package com.syvafen.android.domain.rental.bluetooth.invers

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.syvafen.android.data.model.rental.CarCoordinates
import com.syvafen.android.data.model.rental.CarProvider
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.CarState
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.model.rental.bluetooth.OpenDeviceInfo
import com.syvafen.android.data.model.rental.bluetooth.invers.InversCarDriving
import com.syvafen.android.data.model.rental.bluetooth.invers.InversCarGps
import com.syvafen.android.data.model.rental.bluetooth.invers.InversCarStatus
import com.syvafen.android.domain.rental.bluetooth.CarConnection
import com.syvafen.android.domain.rental.bluetooth.asString
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.AUTHORIZE_PHONE_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.CAR_CONTROL_SERVICE_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.CAR_INFORMATION_SERVICE_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.COMMAND_PHONE_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.CONFIG_DESCRIPTOR
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.DEBUG_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.DEVICE_INFORMATION_SERVICE_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.DRIVING_INFORMATION_1_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.FIRMWARE_REVISION_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.GPS_1_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.SOFTWARE_REVISION_UUID
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol.STATUS_1_UUID
import com.raltatia.timber.Timber
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Date

internal class InversCarConnection(
    private val context: Context,
    private val device: BluetoothDevice,
    private val carToken: CarToken
) :
    CarConnection {

    /**
     * Null before connect assigns it and again after disconnect clears it.
     */
    private var gatt: InversSuspendBluetoothGatt? = null

    override suspend fun connect() {
        Timber.i("connect")
        // The result of connectSuspendGatt is cast to the Invers subtype, because the later calls
        // use its sendCommand, readCharacteristic and waitForTokenValidation.
        gatt = InversSuspendBluetoothGatt(device, carToken).connectSuspendGatt(context) as InversSuspendBluetoothGatt
        // Debug indications are enabled before authenticate, which waits on this same debug
        // characteristic for the token check.
        enableDebug()
        // readDeviceInfo catches its own errors, so a failed revision read does not stop connect.
        readDeviceInfo()
        authenticate()
        subscribeToStatusChanges()
    }

    override suspend fun carState(): CarResult {
        Timber.i("carState")
        return createCarResult()
    }

    override suspend fun carUnlock(): CarResult {
        Timber.i("carUnlock")
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")
        // generateCommand builds the command bytes. sendCommand writes them to the control
        // characteristic and is given the validator for the expected outcome, here isCarUnlocked.
        val value = InversBytesUtils.generateCommand(0x08, 0x02)
        bluetoothGatt.sendCommand(
            CAR_CONTROL_SERVICE_UUID,
            COMMAND_PHONE_UUID,
            value,
            InversCommandValidator::isCarUnlocked
        )
        return createCarResult()
    }

    override suspend fun carLock(): CarResult {
        Timber.i("carLock")
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")
        // Same flow as carUnlock, with different command bytes and the isCarLocked validator.
        val value = InversBytesUtils.generateCommand(0x04, 0x01)
        bluetoothGatt.sendCommand(
            CAR_CONTROL_SERVICE_UUID,
            COMMAND_PHONE_UUID,
            value,
            InversCommandValidator::isCarLocked
        )
        return createCarResult()
    }

    override suspend fun doorsLock(): CarResult {
        Timber.i("doorsLock")
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")
        // This variant passes a single argument to generateCommand and checks the result with
        // areDoorsLocked.
        val value = InversBytesUtils.generateCommand(0x01)
        bluetoothGatt.sendCommand(
            CAR_CONTROL_SERVICE_UUID,
            COMMAND_PHONE_UUID,
            value,
            InversCommandValidator::areDoorsLocked
        )
        return createCarResult()
    }

    override suspend fun doorsUnlock(): CarResult {
        Timber.i("doorsUnlock")
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")
        // Uses a single argument like doorsLock, and the outcome is checked by areDoorsUnlocked.
        val value = InversBytesUtils.generateCommand(0x02)
        bluetoothGatt.sendCommand(
            CAR_CONTROL_SERVICE_UUID,
            COMMAND_PHONE_UUID,
            value,
            InversCommandValidator::areDoorsUnlocked
        )
        return createCarResult()
    }

    /**
     * Every result built here has a null first field, the current time, the text "success" and
     * provider INVERS. A failure inside getCarState throws instead of producing a result.
     */
    private suspend fun createCarResult(): CarResult {
        val carState = getCarState()
        return CarResult(
            null,
            Date(),
            "success",
            carState,
            CarProvider.INVERS
        )
    }

    private suspend fun getCarState(): CarState {
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")

        // The three characteristics are read in sequence. Only the status read passes a validator
        // (isInitialized); the driving and GPS reads take whatever value comes back.
        val info = bluetoothGatt.readCharacteristic(CAR_INFORMATION_SERVICE_UUID, STATUS_1_UUID, InversCommandValidator::isInitialized)
        val driving = bluetoothGatt.readCharacteristic(CAR_INFORMATION_SERVICE_UUID, DRIVING_INFORMATION_1_UUID)
        val position = bluetoothGatt.readCharacteristic(CAR_INFORMATION_SERVICE_UUID, GPS_1_UUID)

        // The !! throws NullPointerException if any of the three reads returned no value, and that
        // exception reaches the command method that called this.
        val carDriving = InversCarDriving.fromByteArray(driving.value!!)
        val carStatus = InversCarStatus.fromByteArray(info.value!!)
        val carGps = InversCarGps.fromByteArray(position.value!!)

        // The GPS timestamp is multiplied by 1000 because Date expects milliseconds. For example,
        // a timestamp of 90 becomes Date(90000).
        val carCoordinates = CarCoordinates(carGps.latitude, carGps.longitude, Date(carGps.timestamp * 1000))

        // Arguments are positional. Two fields are passed as null because none of the three reads
        // supplies them. fuelLevel becomes an Int, or null when absent.
        return CarState(
            carStatus.boardVoltage,
            carStatus.ignition,
            carStatus.immobilizer,
            carStatus.centralLock,
            carStatus.centralLockLast,
            carDriving.fuelLevel?.toInt(),
            null,
            carDriving.totalMileage,
            null,
            carCoordinates,
            carStatus.charge,
            carStatus.quickCharge,
            carStatus.chargeAdapter,
            carStatus.cruisingRange
        )
    }

    // disconnect

    override suspend fun disconnect() {
        Timber.i("disconnect")
        gatt?.let { bluetoothGatt ->
            try {
                // This final write is best effort: a failure is only logged. The finally block
                // still disconnects, closes and clears gatt, so a later connect starts from a new
                // GATT. When gatt is already null, disconnect does nothing.
                bluetoothGatt.writeCharacteristic(CAR_CONTROL_SERVICE_UUID, COMMAND_PHONE_UUID, 1024, true)
            } catch (e: Throwable) {
                Timber.w("disconnect $e")
            } finally {
                bluetoothGatt.disconnect()
                bluetoothGatt.close()
                gatt = null
            }
        }
    }

    // read device info

    private suspend fun readDeviceInfo() {
        try {
            val deviceInfos = getDeviceInfo()
            // The revision strings are stored as Crashlytics custom keys, so later crash reports
            // carry the unit's versions.
            FirebaseCrashlytics.getInstance().run {
                setCustomKey("open_device.firmware", deviceInfos.firmwareVersion)
                setCustomKey("open_device.software", deviceInfos.softwareVersion)
            }
            Timber.i("readDeviceInfo", mapOf("open_device.firmware" to deviceInfos.firmwareVersion, "open_device.software" to deviceInfos.softwareVersion))
        } catch (throwable: Throwable) {
            Timber.e(throwable, "Error reading info from device")
        }
    }

    private suspend fun getDeviceInfo(): OpenDeviceInfo {
        Timber.i("getDeviceInfo")
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")

        // asString receives "UNKNOWN" as its fallback text. Both reads go to the device
        // information service, firmware first.
        val firmwareVersion = bluetoothGatt.readCharacteristic(DEVICE_INFORMATION_SERVICE_UUID, FIRMWARE_REVISION_UUID).value.asString("UNKNOWN")
        val softwareVersion = bluetoothGatt.readCharacteristic(DEVICE_INFORMATION_SERVICE_UUID, SOFTWARE_REVISION_UUID).value.asString("UNKNOWN")

        Timber.v("\t> firmwareVersion = ${firmwareVersion}")
        Timber.v("\t> softwareVersion = ${softwareVersion}")

        return OpenDeviceInfo(firmwareVersion, softwareVersion)
    }

    // authenticate

    private suspend fun authenticate() {
        Timber.i("authenticate")
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")

        // divideArray splits the token bytes into chunks, and each chunk is written in order to
        // the authorize characteristic. The wait that follows listens on the debug characteristic,
        // with isTokenValidated deciding whether the token was accepted.
        val divideArray = InversBytesUtils.divideArray(carToken.tokenAsByteArray)
        divideArray.forEach {
            bluetoothGatt.writeCharacteristic(CAR_CONTROL_SERVICE_UUID, AUTHORIZE_PHONE_UUID, it)
        }

        bluetoothGatt.waitForTokenValidation(CAR_INFORMATION_SERVICE_UUID, DEBUG_UUID, InversCommandValidator::isTokenValidated)
    }

    // listen status

    private suspend fun subscribeToStatusChanges() {
        Timber.i("subscribeToStatusChanges")
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")
        // Writes the config descriptor of the status characteristic so the unit sends indications
        // when the status changes. This runs last in connect, after authentication has been
        // validated.
        bluetoothGatt.setCharacteristicIndication(CAR_INFORMATION_SERVICE_UUID, STATUS_1_UUID, CONFIG_DESCRIPTOR, enable = true)
    }

    // listen debug

    private suspend fun enableDebug() {
        Timber.i("enableDebug")
        val bluetoothGatt = gatt ?: throw IllegalStateException("Not connected.")

        // Turns on indications for the debug characteristic, whose updates authenticate relies on
        // for token validation.
        bluetoothGatt.setCharacteristicIndication(CAR_INFORMATION_SERVICE_UUID, DEBUG_UUID, CONFIG_DESCRIPTOR, enable = true)
    }

}
