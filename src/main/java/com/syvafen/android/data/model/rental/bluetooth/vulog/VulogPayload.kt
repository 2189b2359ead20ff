/*
 * Builds and parses framed byte payloads laid out as category byte, frame byte, sequence byte, a
 * two-byte data length, the data, then padding. Every instance takes its sequence byte from one
 * counter shared by the whole process, whether it comes from the constructor, fromCommand or
 * create. read then overwrites that byte with the one found in its input. toByteArray joins the
 * parts in that same order.
 */
package com.syvafen.android.data.model.rental.bluetooth.vulog

import com.syvafen.android.domain.rental.bluetooth.vulog.VulogBytesUtils
import com.syvafen.android.domain.rental.bluetooth.vulog.VulogCommand
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

class VulogPayload(
    val categoryId: Byte,
    val frameId: Byte,
    private val dataLength: Short,
    val data: ByteArray,
    private val padding: ByteArray
) {

    /**
     * toByte keeps only the low 8 bits, so the sequence wraps: counter 255 gives -1 and 256 gives
     * 0.
     */
    private var increment: Byte = counter.getAndIncrement().toByte()

    fun toByteArray(): ByteArray {
        val headerBytes = byteArrayOf(categoryId, frameId, increment)
        val dataLengthBytes = dataLength.toByteArray()
        return headerBytes + dataLengthBytes + data + padding
    }

    /**
     * ByteBuffer writes big-endian, so a length of 5 becomes [0, 5].
     */
    private fun Short.toByteArray(): ByteArray = ByteBuffer.allocate(2).putShort(this).array()

    override fun toString(): String {
        return "VulogPayload(categoryId=$categoryId, frameId=$frameId, dataLength=$dataLength, data=${data.contentToString()}, padding=${padding.contentToString()}, increment=$increment)"
    }

    companion object {

        private val counter = AtomicInteger(0)

        fun fromCommand(
            command: VulogCommand
        ): VulogPayload = VulogPayload(
            categoryId = command.categoryId,
            frameId = command.frameId,
            dataLength = 0,
            data = byteArrayOf(),
            padding = byteArrayOf()
        )

        fun create(categoryId: Byte, frameId: Byte, data: ByteArray): VulogPayload = VulogPayload(
            categoryId = categoryId,
            frameId = frameId,
            dataLength = data.size.toShort(),
            data = data,
            padding = byteArrayOf()
        )

        /**
         * Input needs at least 5 bytes. With length 2, data is indices 5 and 6 and padding starts
         * at 7. copyOfRange throws if the input is shorter than 5 plus the length.
         */
        fun read(bytes: ByteArray): VulogPayload {
            val dataLength = VulogBytesUtils.toShort(
                    bytes[3].toUByte(),
                    bytes[4].toUByte()
                )
            val end = 5 + dataLength
            val payload = VulogPayload(
                categoryId = bytes[0],
                frameId = bytes[1],
                dataLength = dataLength,
                data = bytes.copyOfRange(5, end),
                padding = bytes.copyOfRange(end, bytes.size)
            )
            // Keeps the received sequence byte; building the payload still used up one counter
            // value.
            payload.increment = bytes[2]
            return payload
        }

    }
}
