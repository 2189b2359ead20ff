/*
 * Drives a Bluetooth LE link to an Invers car module on top of a suspending GATT wrapper. Outgoing
 * command bytes are usually signed with an HMAC over a challenge that is freshly read from the
 * car. The command is then written, and the code waits first for the write to be confirmed and
 * then for a notification that the caller's validator accepts. Notifications from the debug
 * characteristic are cached as the last debug status. That cached status feeds error reporting and
 * lets token validation skip its read. A command must be written before its result can be awaited,
 * because the write confirmation and the notifications arrive on channels from the base class.
 */
package com.syvafen.android.domain.rental.bluetooth.invers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.syvafen.android.data.model.rental.bluetooth.BluetoothResult
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.model.rental.bluetooth.invers.InversCarStatus
import com.syvafen.android.data.model.rental.bluetooth.invers.InversDebugStatus
import com.syvafen.android.domain.rental.bluetooth.BluetoothCommandException
import com.syvafen.android.domain.rental.bluetooth.BluetoothTimeout
import com.syvafen.android.domain.rental.bluetooth.BytesUtils
import com.syvafen.android.domain.rental.bluetooth.SuspendBluetoothGatt
import com.raltatia.timber.Timber
import java.nio.ByteBuffer
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.withTimeoutOrNull

class InversSuspendBluetoothGatt(
    device: BluetoothDevice,
    private val carToken: CarToken,
) : SuspendBluetoothGatt(device, BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER) {

    /**
     * Last debug status parsed from a DEBUG_UUID notification. It stays null until such a
     * notification arrives, and getLastErrorCode, isLastErrorAuth and waitForTokenValidation all
     * read it.
     */
    private var inversDebugStatus: InversDebugStatus? = null

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        // This parsed text is used only in the log line. The notification is forwarded unchanged
        // whatever its characteristic.
        val status = when (characteristic.uuid) {
            InversAttributeProtocol.STATUS_1_UUID -> InversCarStatus.fromByteArray(value).toString()
            InversAttributeProtocol.DEBUG_UUID -> InversDebugStatus.fromByteArray(value).toString()
            else -> null
        }
        Timber.i("onCharacteristicChanged ${characteristic.uuid}\t${value.contentToString()}\t${status ?: ""}}")
        if (InversAttributeProtocol.DEBUG_UUID == characteristic.uuid) {
            inversDebugStatus = InversDebugStatus.fromByteArray(value)
        }
        // trySend does not suspend inside the callback. If the channel rejects the value, the
        // failure is only logged and that notification is lost to any waiter. The status is always
        // recorded as 0.
        val result = changesChannel.trySend(
            BluetoothResult(
                characteristic.uuid,
                value,
                0,
            )
        )
        result.onFailure {
            Timber.e(it, "onCharacteristicChanged ${it?.message}")
        }
    }

    @SuppressLint("MissingPermission")
    suspend fun sendCommand(
        serviceUuid: UUID,
        characteristicUuid: UUID,
        byteArray: ByteArray,
        statusValidator: (BluetoothResult) -> Boolean,
        sign: Boolean = true
    ): BluetoothResult {
        Timber.v("sendCommand $characteristicUuid")
        val uuidCharacteristic = gatt
            .getService(serviceUuid)
            .getCharacteristic(characteristicUuid)
        // Signing runs before the write and performs its own read of the challenge characteristic.
        // A signed command therefore costs an extra round trip.
        val value = if (sign) signData(this, byteArray) else byteArray
        writeCharacteristicCompat(gatt, uuidCharacteristic, value)
        return waitForCommandResult(serviceUuid, characteristicUuid, statusValidator)
    }

    @SuppressLint("MissingPermission")
    suspend fun readCharacteristic(
        serviceUuid: UUID,
        characteristicUuid: UUID,
        statusValidator: ((BluetoothResult) -> Boolean)?,
    ): BluetoothResult {
        val uuidCharacteristic = gatt
            .getService(serviceUuid)
            .getCharacteristic(characteristicUuid)
        gatt.readCharacteristic(uuidCharacteristic)
        // With a validator, the read is awaited like a command result. Without one, it goes to
        // waitForResult, which takes no validator.
        return if (statusValidator != null) {
            waitForCommandResult(serviceUuid, characteristicUuid, statusValidator)
        } else {
            waitForResult(characteristicUuid)
        }
    }

    suspend fun waitForTokenValidation(
        serviceUuid: UUID,
        characteristicUuid: UUID,
        statusValidator: (BluetoothResult) -> Boolean
    ) {
        Timber.v(
            "waitForTokenValidation $characteristicUuid " +
                    "inversDebugStatus=$inversDebugStatus " +
                    "isNoError=${inversDebugStatus?.isNoError()}"
        )
        val lastStatus = inversDebugStatus
        // If the cached debug status already reports no error, the method returns at once without
        // touching the car. Otherwise it reads once, returns if that result passes the validator,
        // and else waits for a matching notification, which may throw.
        if (lastStatus == null || !lastStatus.isNoError()) {
            val result = readCharacteristic(serviceUuid, characteristicUuid)
            if (isExpectedCommandResult(result, statusValidator)) return
            waitForCommandResult(serviceUuid, characteristicUuid, statusValidator)
        }
    }

    private suspend fun waitForCommandResult(
        serviceUuid: UUID,
        characteristicUuid: UUID,
        statusValidator: (BluetoothResult) -> Boolean
    ): BluetoothResult {
        Timber.v("waitForCommandResult $characteristicUuid")
        // Both phases share one SHORT_TIMEOUT. First, read/write events are drained until one
        // arrives for this characteristic, confirming the write. Then notifications are taken
        // until one passes the validator. Non-matching events in either phase are discarded.
        val result = withTimeoutOrNull(BluetoothTimeout.SHORT_TIMEOUT) {
            Timber.v("Wait for command to be sent…")
            do {
                val receivingResult = readWriteChannel.receive()
            } while (receivingResult.uuid != characteristicUuid)

            Timber.v("Wait for action to be done…")
            var receivingResult = changesChannel.receive()
            while (!isExpectedCommandResult(receivingResult, statusValidator)) {
                Timber.v("> Not expected result")
                receivingResult = changesChannel.receive()
            }

            receivingResult
        }
        if (result != null) return result

        // On timeout, the characteristic is read directly once as a last chance. If that read also
        // fails validation, the exception carries the name of the last debug status, or null if
        // none was seen.
        Timber.v("waitForCommandResult $characteristicUuid Fallback")
        val fb = readCharacteristic(serviceUuid, characteristicUuid).let {
            BluetoothResult(it.uuid, it.value, it.status)
        }
        if (isExpectedCommandResult(fb, statusValidator)) return fb

        throw BluetoothCommandException(getLastErrorCode(), characteristicUuid)
    }

    override suspend fun signData(bluetoothGatt: SuspendBluetoothGatt, byteArray: ByteArray): ByteArray {
        Timber.v("signData ${BytesUtils.contentToHexString(byteArray)}")
        // If the challenge read yields a null value, the command is returned unsigned, and no
        // exception is raised.
        val challenge = bluetoothGatt.readCharacteristic(
            InversAttributeProtocol.CAR_INFORMATION_SERVICE_UUID,
            InversAttributeProtocol.COMMAND_CHALLENGE_UUID,
        ).value ?: run {
            Timber.w("Null challenge while signing data.")
            return byteArray
        }
        return generateSafeCommand(byteArray, challenge, carToken.sessionKeyAsByteArray)
    }

    override fun getLastErrorCode(): String? {
        return inversDebugStatus?.name
    }

    /**
     * Whether the last debug status reports a token authentication error.
     */
    override fun isLastErrorAuth(): Boolean {
        return when (inversDebugStatus) {
            InversDebugStatus.TOKEN_ERROR_TIME_WINDOW,
            InversDebugStatus.TOKEN_ERROR_HMAC,
            InversDebugStatus.TOKEN_ERROR_ACCESS_LEVEL,
            InversDebugStatus.TOKEN_BLACKLISTED -> true

            else -> false
        }
    }

    /**
     * The command must be at most 10 bytes, since a larger one gives a negative padding size. For
     * example, a 3-byte command gets 7 zero bytes to fill the 10-byte block. HMAC-SHA1 is computed
     * over that block plus the challenge, and its first 10 bytes are appended to give a 20-byte
     * signed command.
     */
    private fun generateSafeCommand(
        commandBuffer: ByteArray,
        challenge: ByteArray,
        Kop: ByteArray
    ): ByteArray {
        // padding
        val paddingSize = 10 - commandBuffer.size
        val paddingBuffer = ByteArray(paddingSize)

        val metaBuffer = ByteBuffer.allocate(10)
            .put(commandBuffer)
            .put(paddingBuffer)
            .array()

        val metaAndChallengeBuffer = ByteBuffer.allocate(
            metaBuffer.size + challenge.size
        ).put(metaBuffer)
            .put(challenge)
            .array()
        val hmac = hmacSha1(metaAndChallengeBuffer, Kop)
        // HMAC-SHA1 yields 20 bytes, and only the first 10 are kept so the output fits the fixed
        // 20-byte frame.
        val extractedHmac = hmac.copyOfRange(0, 10)

        return ByteBuffer.allocate(20)
            .put(metaBuffer)
            .put(extractedHmac)
            .array()
    }

    /**
     * A new Mac instance is created and keyed on each call, so no MAC state is shared between
     * commands.
     */
    private fun hmacSha1(value: ByteArray, key: ByteArray): ByteArray {
        val keySpec = SecretKeySpec(key, "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(keySpec)
        return mac.doFinal(value)
    }
}
