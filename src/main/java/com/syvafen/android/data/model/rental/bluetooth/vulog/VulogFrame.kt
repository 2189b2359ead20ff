package com.syvafen.android.data.model.rental.bluetooth.vulog

/**
 * One 20-byte write to or notification from the Vulog box: a 2-byte [Header] then up to 18 bytes
 * of an encrypted payload, zero-filled to 20 bytes. A payload longer than 18 bytes is cut into
 * frames numbered from the first index given; the last one carries the last-frame flag. (The box
 * itself can't be had here: this is the layout the app and a stand-in box share.)
 */
class VulogFrame(
    val header: Header,
    val payload: ByteArray,
) {

    /**
     * The frame's index (byte 0) and, in byte 1, the last-frame flag (bit 7) and the number of
     * payload bytes (bits 0 to 4).
     */
    data class Header(
        val currentFrameIndex: Byte,
        val isLast: Boolean,
        val payloadLength: Int,
    ) {
        fun asByteArray(): ByteArray = byteArrayOf(
            currentFrameIndex,
            ((if (isLast) 0x80 else 0) or (payloadLength and 0x1F)).toByte(),
        )
    }

    fun isLastFrame(): Boolean = header.isLast

    fun asByteArray(): ByteArray = (header.asByteArray() + payload).copyOf(FRAME_SIZE)

    override fun toString(): String =
        "VulogFrame(index=${header.currentFrameIndex}, last=${header.isLast}, length=${header.payloadLength})"

    companion object {
        const val FRAME_SIZE = 20
        const val MAX_PAYLOAD_SIZE = FRAME_SIZE - 2

        fun fromPayload(payload: ByteArray, firstIndex: Int): List<VulogFrame> {
            val chunks = if (payload.isEmpty()) listOf(payload) else payload.toList().chunked(MAX_PAYLOAD_SIZE).map { it.toByteArray() }
            return chunks.mapIndexed { index, chunk ->
                VulogFrame(
                    Header((firstIndex + index).toByte(), index == chunks.lastIndex, chunk.size),
                    chunk,
                )
            }
        }

        fun fromByteArray(bytes: ByteArray): VulogFrame {
            require(bytes.size >= 2) { "Frame too short: ${bytes.size}" }
            val flags = bytes[1].toInt() and 0xFF
            val length = minOf(flags and 0x1F, bytes.size - 2)
            return VulogFrame(
                Header(bytes[0], (flags and 0x80) != 0, length),
                bytes.copyOfRange(2, 2 + length),
            )
        }
    }
}
