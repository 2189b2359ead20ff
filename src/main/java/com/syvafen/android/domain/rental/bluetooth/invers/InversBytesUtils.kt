package com.syvafen.android.domain.rental.bluetooth.invers

/**
 * Byte forms of what is written to the Invers box.
 */
object InversBytesUtils {

    /** The most a single write to the box carries. */
    private const val MAX_WRITE_SIZE = 20

    /**
     * A command: its code, then its parameters, one byte each (0x08, 0x02 gives [0x08, 0x02]).
     */
    fun generateCommand(vararg bytes: Int): ByteArray = ByteArray(bytes.size) { bytes[it].toByte() }

    /**
     * Cuts bytes into writes of at most 20 bytes, in order; the last may be shorter.
     */
    fun divideArray(bytes: ByteArray): List<ByteArray> =
        (bytes.indices step MAX_WRITE_SIZE).map { start ->
            bytes.copyOfRange(start, minOf(start + MAX_WRITE_SIZE, bytes.size))
        }
}
