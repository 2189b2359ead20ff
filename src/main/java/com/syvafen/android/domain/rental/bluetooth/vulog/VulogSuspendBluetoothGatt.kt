/*
 * Sends encrypted requests over a GATT connection and waits for matching replies. Outgoing data is
 * encrypted, split into frames and written to one fixed write characteristic. Each frame except
 * the last must be acknowledged before the next is sent. Incoming 20-byte notifications are
 * buffered in receivedFrames until the last frame arrives; they are then joined, decrypted and
 * pushed to changesChannel, while notifications of any other size are pushed unchanged.
 * waitForCommandResult then consumes readWriteChannel until the write confirmation arrives, then
 * reads changesChannel, answering challenge requests along the way, until the caller's predicate
 * accepts a result.
 */
package com.syvafen.android.domain.rental.bluetooth.vulog

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.syvafen.android.data.model.rental.bluetooth.BluetoothResult
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.model.rental.bluetooth.vulog.VulogFrame
import com.syvafen.android.data.model.rental.bluetooth.vulog.VulogPayload
import com.syvafen.android.domain.rental.bluetooth.BluetoothCommandException
import com.syvafen.android.domain.rental.bluetooth.BluetoothTimeout
import com.syvafen.android.domain.rental.bluetooth.BytesUtils
import com.syvafen.android.domain.rental.bluetooth.SuspendBluetoothGatt
import com.raltatia.timber.Timber
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Each instance keeps its own framing buffer and a cipher built from the token's session key and
 * lowercased device id, and opens the base connection with high connection priority.
 */
@SuppressLint("MissingPermission")
class VulogSuspendBluetoothGatt(
    device: BluetoothDevice,
    private val carToken: CarToken,
) : SuspendBluetoothGatt(device, BluetoothGatt.CONNECTION_PRIORITY_HIGH) {

    /**
     * Holds the frames of the incoming sequence currently being assembled. A frame is appended
     * only when its index is one past the previous one, and the list is emptied on a mismatch or
     * once the last frame is processed.
     */
    private val receivedFrames = mutableListOf<VulogFrame>()
    private val vulogCipher = VulogCipher(carToken.sessionKeyAsByteArray, carToken.deviceId.lowercase())
    /**
     * Counts active waits and is only used in log lines.
     */
    private val waitForCommandResultCounter = AtomicInteger(0)

    /**
     * The response predicate decodes each candidate result and accepts it only when its categoryId
     * and frameId both equal those of the request.
     */
    suspend fun sendPayload(payload: VulogPayload): BluetoothResult {
        Timber.d("sendPayload $payload")
        val encryptedPayload = vulogCipher.encrypt(payload.toByteArray())
        val frames = VulogFrame.fromPayload(encryptedPayload, 1)
        return sendFrames(frames) { result: BluetoothResult ->
            val vulogPayload = VulogPayload.read(result.value!!)
            vulogPayload.categoryId == payload.categoryId && vulogPayload.frameId == payload.frameId
        }
    }

    /**
     * Uses the same encrypt-and-frame path as sendPayload, but response matching is delegated to
     * VulogCommandValidator.
     */
    suspend fun sendCommand(command: VulogCommand): BluetoothResult {
        Timber.d("sendCommand $command")
        val payload = VulogPayload.fromCommand(command)
        val encryptedPayload = vulogCipher.encrypt(payload.toByteArray())
        val frames = VulogFrame.fromPayload(encryptedPayload, 1)
        return sendFrames(frames) {
            VulogCommandValidator.isCommandResponse(it, command)
        }
    }

    /**
     * With three frames the order is: write 1, wait for ack, write 2, wait for ack, write 3. The
     * confirmation for the last write is then consumed inside waitForCommandResult rather than
     * here.
     */
    suspend fun sendFrames(frames: List<VulogFrame>, block: (BluetoothResult) -> Boolean): BluetoothResult {
        Timber.d("sendFrames $frames")
        frames.forEachIndexed { index, frame ->
            val indexPlusOne = index + 1
            val characteristic =
                gatt.getService(VulogAttributeProtocol.WRITE_SERVICE_UUID)
                    .getCharacteristic(VulogAttributeProtocol.WRITE_CHARACTERISTIC_UUID)
            Timber.v("\t Sending frame $indexPlusOne/${frames.size}: ${BytesUtils.contentToHexString(frame.asByteArray())}")
            gatt.writeCharacteristicCompat(characteristic!!, frame.asByteArray())
            // Every frame but the last one must be acknowledged before sending the next one
            if (index < frames.size - 1) {
                waitForResult(characteristic.uuid)
            }
        }
        return waitForCommandResult(block)
    }

    /**
     * The bytes are written as a single write with no encryption or framing, so the caller must
     * pass data that is already in wire form.
     */
    suspend fun sendPayload(payload: ByteArray, block: (BluetoothResult) -> Boolean): BluetoothResult {
        Timber.d("sendPayload ${BytesUtils.contentToHexString(payload)} = ${payload.contentToString()}")
        val characteristic =
            gatt.getService(VulogAttributeProtocol.WRITE_SERVICE_UUID)
                .getCharacteristic(VulogAttributeProtocol.WRITE_CHARACTERISTIC_UUID)
        gatt.writeCharacteristicCompat(characteristic!!, payload)
        return waitForCommandResult(block)
    }

    /**
     * Parsing and buffering use the value parameter; the logged bytes come from
     * characteristic.value.
     */
    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        Timber.i("onCharacteristicChanged\t${BytesUtils.contentToHexString(characteristic.value)} ${characteristic.value.contentToString()}")
        try {
            when (value.size) {
                20 -> {
                    val receivedFrame = VulogFrame.fromByteArray(value)
                    Timber.v("receivedFrame: $receivedFrame")

                    val receivedFramesCount = receivedFrames.size
                    val previousReceivedFrame: VulogFrame? = receivedFrames.getOrNull(receivedFramesCount - 1)
                    // With an empty buffer the expected index is 1. After a frame with index 2, it
                    // is 3.
                    val expectedFrameIndex = (previousReceivedFrame?.header?.currentFrameIndex ?: 0) + 1

                    // Frames must arrive in order, otherwise the whole sequence is dropped
                    if (expectedFrameIndex.toByte() != receivedFrame.header.currentFrameIndex) {
                        receivedFrames.clear()
                        // error throws an IllegalStateException, which the outer catch turns into
                        // closing changesChannel.
                        error("Unexpected Frame Index (${receivedFrame.header}, previousReceivedFrame: $previousReceivedFrame, receivedFramesCount: $receivedFramesCount)")
                    }

                    receivedFrames.add(receivedFrame)
                    if (receivedFrame.isLastFrame()) {
                        // Decrypt errors thrown here still clear the buffer, then reach the catch,
                        // which closes the channel.
                        val result = try {
                            assembleBluetoothResult(characteristic, receivedFrames)
                        } finally {
                            receivedFrames.clear()
                        }
                        // trySend does not suspend; if the channel rejects the result, it is only
                        // logged and dropped.
                        changesChannel.trySend(result)
                            .onFailure {
                                Timber.e(it, "onCharacteristicChanged ${it?.message}")
                            }
                    }
                }
                else -> {
                    Timber.d("onCharacteristicChanged NotificationFrame : ${BytesUtils.contentToHexString(value)}")
                    // Values that are not 20 bytes long are treated as standalone notifications
                    // and forwarded undecrypted.
                    changesChannel.trySend(BluetoothResult(characteristic.uuid, value, 0))
                        .onFailure { Timber.e(it, "onCharacteristicChanged ${it?.message}") }
                }
            }
        } catch (error: Throwable) {
            // Closing with the cause makes any pending or later receive on changesChannel throw
            // it, so a waiting command fails with this error instead of timing out.
            changesChannel.close(error)
        }
    }

    @Throws(VulogDecryptException::class)
    private fun assembleBluetoothResult(
        characteristic: BluetoothGattCharacteristic,
        receivedFrames: MutableList<VulogFrame>,
    ): BluetoothResult {
        Timber.v("assembleBluetoothResult")
        // Payloads are concatenated in arrival order; for example, frames carrying p1 then p2 give
        // p1 followed by p2.
        val collectedFrames = receivedFrames.fold(byteArrayOf()) { acc, current -> acc + current.payload }
        // Any cipher failure is rethrown as VulogDecryptException with the hex of the ciphertext
        // and the original cause.
        val decryptedFrames = runCatching {
            vulogCipher.decrypt(collectedFrames)
        }.getOrElse { throw VulogDecryptException("Can't decrypt ${BytesUtils.contentToHexString(collectedFrames)}", it) }
        // Decrypted results shorter than 15 bytes are rejected as decrypt failures.
        if (decryptedFrames.size < MIN_DECRYPTED_FRAME_SIZE) {
            Timber.w("Unexpected Payload Length (${decryptedFrames.size})")
            throw VulogDecryptException(
                "Can't decrypt ${BytesUtils.contentToHexString(collectedFrames)}",
                IllegalStateException("Unexpected Payload Length (${decryptedFrames.size})"),
            )
        }

        return BluetoothResult(characteristic.uuid, decryptedFrames, 0).also {
            Timber.v("assembleBluetoothResult: $it")
        }
    }

    private suspend fun waitForCommandResult(
        block: (BluetoothResult) -> Boolean,
    ): BluetoothResult {
        val trackedId = UUID.randomUUID().toString()
        Timber.v("waitForCommandResult $trackedId ${waitForCommandResultCounter.incrementAndGet()}")

        // The whole wait, covering both the write confirmation and the response, shares one
        // SHORT_TIMEOUT. On timeout a BluetoothCommandException is thrown with getLastErrorCode(),
        // which is null in this class.
        val result = withTimeoutOrNull(BluetoothTimeout.SHORT_TIMEOUT) {
            Timber.v("Wait for command to be sent…")
            var bluetoothResult = readWriteChannel.receive()
            // Read/write results for other characteristics are discarded until the write
            // characteristic's confirmation arrives.
            while (bluetoothResult.uuid != VulogAttributeProtocol.WRITE_CHARACTERISTIC_UUID) {
                bluetoothResult = readWriteChannel.receive()
            }

            Timber.v("Wait for action to be done…")
            bluetoothResult = changesChannel.receive()
            while (true) {
                // A challenge reply goes through sendPayload, which runs a nested
                // waitForCommandResult. That nested wait consumes the reply's own confirmation and
                // response before this loop reads again.
                handleChallenge(bluetoothResult)
                // Results rejected by the predicate are dropped, not kept for later callers.
                if (isExpectedCommandResult(bluetoothResult, block)) {
                    break
                }
                bluetoothResult = changesChannel.receive()
            }

            bluetoothResult
        } ?: throw BluetoothCommandException(getLastErrorCode())

        Timber.v("waitForCommandResult $trackedId DONE ${waitForCommandResultCounter.decrementAndGet()} $result")
        return result
    }

    private suspend fun handleChallenge(bluetoothResult: BluetoothResult) {
        val value = bluetoothResult.value
        // Only values of at least 20 bytes are decoded as payloads, and only category 0x16 frame
        // 0x01 triggers a reply.
        if (value != null && value.size >= 20) {
            val vulogPayload = VulogPayload.read(value)
            // Category 0x16 / frame 0x01 is a challenge request, answered with frame 0x02
            if (vulogPayload.categoryId.toInt() == 0x16 && vulogPayload.frameId.toInt() == 0x01) {
                val challenge = vulogPayload.data
                val response = carToken.deviceId.lowercase(Locale.getDefault()).toByteArray()
                // The response is the challenge XOR-ed with the repeated device id bytes
                val responseXorEd = challenge.mapIndexed { index, byte ->
                    (byte.toInt() xor response[index % response.size].toInt()).toByte()
                }.toByteArray()
                Timber.i("handleChallenge ${BytesUtils.contentToHexString(responseXorEd)} ${responseXorEd.contentToString()}")
                sendPayload(
                    VulogPayload.create(
                        categoryId = 0x16,
                        frameId = 0x02,
                        data = responseXorEd,
                    ),
                )
            }
        }
    }

    /**
     * No error code is tracked, so timeout exceptions always carry null.
     */
    override fun getLastErrorCode(): String? = null

    /**
     * Signing is a pass-through that returns the payload unchanged.
     */
    override suspend fun signData(gatt: SuspendBluetoothGatt, payload: ByteArray): ByteArray = payload

    /**
     * Authentication errors are never reported for this connection.
     */
    override fun isLastErrorAuth(): Boolean = false

    companion object {
        private const val MIN_DECRYPTED_FRAME_SIZE = 15
    }
}
