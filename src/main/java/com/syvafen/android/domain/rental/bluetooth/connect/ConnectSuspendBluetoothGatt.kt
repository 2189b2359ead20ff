/*
 * Sends JSON commands to a vehicle over Bluetooth LE and waits for a reply the caller accepts. On
 * the way out, a payload is serialized with Gson, encrypted and signed by ConnectCipher, and
 * wrapped in a ConnectSession. The session is serialized as a one-element list, split into packets
 * and written one packet at a time. Incoming notifications go to ConnectPacketFactory, which calls
 * onPacketReceived. That method decrypts each session and pushes the result into changesChannel,
 * where waitForCommandResult reads it. Any parse or decrypt error closes changesChannel, which
 * ends every pending wait.
 */
package com.syvafen.android.domain.rental.bluetooth.connect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.util.Base64

import com.syvafen.android.data.model.rental.bluetooth.BluetoothResult
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectErrorResponse
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectPayload
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectResponse
import com.syvafen.android.data.model.rental.bluetooth.connect.ConnectSession
import com.syvafen.android.data.model.rental.bluetooth.connect.ConsecutiveMultiConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.FirstMultiConnectPacket
import com.syvafen.android.data.model.rental.bluetooth.connect.SingleConnectPacket
import com.syvafen.android.domain.rental.bluetooth.BluetoothCommandException
import com.syvafen.android.domain.rental.bluetooth.BluetoothTimeout
import com.syvafen.android.domain.rental.bluetooth.BytesUtils.contentToHexString
import com.syvafen.android.domain.rental.bluetooth.SuspendBluetoothGatt
import com.raltatia.timber.Timber
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Specialized [SuspendBluetoothGatt] for Connect vehicles. Uses a session key and a token to encrypt all commands.
 */
class ConnectSuspendBluetoothGatt(
    device: BluetoothDevice,
    carToken: CarToken,
) : SuspendBluetoothGatt(device, overwriteCommandPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH) {

    /**
     * The same Gson instance serializes outgoing payloads and sessions and parses incoming
     * sessions and responses.
     */
    private val gson: Gson = ConnectGsonFactory.createGson()

    /**
     * Built once from the car token, so encryption in sendCommand and decryption in
     * onPacketReceived use the same key and token.
     */
    private val connectCipher = ConnectCipher(
        secretKey = carToken.sessionKeyAsByteArray,
        token = carToken.tokenAsByteArray,
    )

    /**
     * The factory is handed onPacketReceived as its callback, so all decoding of incoming data
     * happens in that method.
     */
    private val connectPacketFactory = ConnectPacketFactory(onPacketReceived = ::onPacketReceived)

    /**
     * Both overrides are constant, so the timeout exception in waitForCommandResult carries a null
     * error code.
     */
    override fun getLastErrorCode(): String? = null
    override fun isLastErrorAuth(): Boolean = false

    override fun onCharacteristicChanged(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
    ) {
        Timber.d("onCharacteristicChanged\t ${String(value)}")
        connectPacketFactory.onCharacteristicChanged(characteristic, value)
    }

    /**
     * Expects a JSON array of sessions. Each session that decrypts becomes its own
     * BluetoothResult, tagged with the UUID of the characteristic that sent the notification.
     */
    private fun onPacketReceived(characteristic: BluetoothGattCharacteristic, bytes: ByteArray) {
        Timber.i("onPacketReceived\t ${String(bytes)}")
        try {
            val receivedJson = String(bytes)

            // A TypeToken is needed because the element type of List is erased at runtime.
            val type = object : TypeToken<List<ConnectSession>>() {}.type
            val sessions = gson.fromJson<List<ConnectSession>>(receivedJson, type)

            val decryptedSessions = mutableListOf<ByteArray>()
            // Sessions with a null user field are skipped silently.
            sessions.forEach { session ->
                session.user
                    ?.let { Base64.decode(it, Base64.DEFAULT) }
                    ?.let { byteArray -> connectCipher.decrypt(byteArray) }
                    ?.let { plain -> decryptedSessions.add(plain) }
            }

            decryptedSessions.forEach { plain ->
                val written = changesChannel.trySend(
                    element = BluetoothResult(
                        uuid = characteristic.uuid,
                        value = plain,
                        0,
                    )
                )
                // trySend fails when the channel is full or closed. The plaintext is then only
                // logged and dropped, while the remaining ones are still sent.
                written.onFailure {
                    Timber.e(it, "onPacketReceived ${it?.message}")
                }
            }
        } catch (t: Throwable) {
            // Terminate all bluetooth operations including waiting for new packets on any error
            changesChannel.close(t)
        }
    }

    /**
     * Returns the bytes unchanged, because sendCommand already signs through
     * connectCipher.encryptAndSign.
     */
    override suspend fun signData(gatt: SuspendBluetoothGatt, bytes: ByteArray) = bytes

    suspend fun sendCommand(
        payload: ConnectPayload,
        isResponseValid: (ConnectResponse) -> Boolean,
    ): ConnectResponse {
        Timber.i("sendCommand $payload")
        val jsonBytes = gson.toJson(payload).also { Timber.i("\t$it") }.toByteArray()
        val encrypted: ByteArray = connectCipher.encryptAndSign(jsonBytes)
        val session = ConnectSession(user = String(encrypted))
        return sendSession(session, isResponseValid)
    }

    /**
     * Can be called directly with a prebuilt session. Wrapping it in a list gives the same JSON
     * array shape that onPacketReceived parses.
     */
    suspend fun sendSession(
        session: ConnectSession,
        isResponseValid: (ConnectResponse) -> Boolean,
    ): ConnectResponse {
        Timber.i("sendSession $session")
        val jsonBytes = gson.toJson(listOf(session)).also { Timber.i("\t${it.toByteArray().contentToHexString()}") }.toByteArray()
        return sendPayload(jsonBytes, isResponseValid)
    }

    private suspend fun sendPayload(
        payload: ByteArray,
        isResponseValid: (ConnectResponse) -> Boolean,
    ): ConnectResponse {
        val characteristic = gatt
            .getService(ConnectAttributeProtocol.WRITE_SERVICE_UUID)
            .getCharacteristic(ConnectAttributeProtocol.WRITE_CHARACTERISTIC_UUID)

        val packets = mutableListOf<ConnectPacket>()
        // A payload fits in one packet when its size plus one byte is at most 0xf8. So 247 bytes
        // gives a single packet and 248 bytes gives several.
        if (payload.size + 1 <= 0xf8) {
            packets.add(SingleConnectPacket(payload))
        } else {
            // Example for 600 bytes: the first packet holds bytes 0 to 245 and records the total
            // size 600. Packet index 0 holds bytes 245 to 492 (247 bytes) and index 1 holds bytes
            // 492 to 600 (108 bytes).
            val multiPayloadSize = 0xf5 // Payload size of the first packet
            val consecutivePayloadSize = 0xf7 // Payload size of the following packets, the last one may be shorter
            val firstPayload = payload.copyOfRange(0, multiPayloadSize)
            packets.add(FirstMultiConnectPacket(packetsSize = payload.size, 1, firstPayload = firstPayload))
            for ((index, startIndex) in (multiPayloadSize until payload.size step consecutivePayloadSize).withIndex()) {
                val endIndex = minOf(startIndex.plus(consecutivePayloadSize), payload.size)
                val unsignedBytes = payload.copyOfRange(startIndex, endIndex)
                packets.add(ConsecutiveMultiConnectPacket(packetIndex = index, unsignedByteArray = unsignedBytes))
            }
        }

        Timber.i(
            "sendPayload ${payload.contentToHexString()} ${String(payload)}",
        )

        // Each write except the last waits for its result before the next one starts. The last
        // write's confirmation is consumed in waitForCommandResult.
        packets.forEachIndexed { index, packet ->
            Timber.i("\tSending packet ${index + 1}/${packets.size}: ${packet.bytes().contentToHexString()}")
            gatt.writeCharacteristicCompat(characteristic, packet.bytes())
            if (index < packets.size - 1) {
                // Wait for the result of this write before sending the next packet
                waitForResult(characteristic.uuid)
            }
        }

        return waitForCommandResult(isResponseValid)
    }

    private suspend fun waitForCommandResult(isResponseValid: (ConnectResponse) -> Boolean): ConnectResponse {
        Timber.i("waitForCommandResult")
        // One timeout covers both the write confirmation and the response. If it expires, the null
        // result becomes a BluetoothCommandException.
        return withTimeoutOrNull(BluetoothTimeout.MEDIUM_TIMEOUT) {
            Timber.i("\tWait for command to be sent\u2026")
            var result: BluetoothResult
            // Results for other characteristics are discarded until the write to the command
            // characteristic is confirmed.
            do {
                result = readWriteChannel.receive()
            } while (result.uuid != ConnectAttributeProtocol.WRITE_CHARACTERISTIC_UUID)

            Timber.i("\tWait for action to be done\u2026")
            result = changesChannel.receive()
            var connectResponse: ConnectResponse? = null
            // An error response throws at once. A response that fails the caller's check is
            // skipped and the next notification is read. The loop ends only on a valid response,
            // an exception or the timeout.
            while (connectResponse == null) {
                Timber.i("\tResponse: ${result.value?.let { String(it) }}")
                val response = result.toConnectResponse()
                if (response is ConnectErrorResponse) {
                    throw BluetoothCommandException(response.verboseError)
                } else if (result.isExpectedCommandResult { isResponseValid(response) }) {
                    Timber.i("\tAction done and validated")
                    connectResponse = response
                } else {
                    // Ignore other responses and wait for next connect notification
                    result = changesChannel.receive()
                }
            }

            connectResponse
        } ?: throw BluetoothCommandException(lastErrorCode = getLastErrorCode())
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun BluetoothResult.toConnectResponse(): ConnectResponse {
        // A null value makes requireNotNull throw, and that exception propagates out of
        // waitForCommandResult.
        val responseString = String(requireNotNull(value))
        return gson.fromJson(responseString, ConnectResponse::class.java)
    }
}
