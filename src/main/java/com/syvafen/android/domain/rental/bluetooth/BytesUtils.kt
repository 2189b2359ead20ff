package com.syvafen.android.domain.rental.bluetooth

/**
 * Hex forms of the bytes exchanged with a car box.
 */
object BytesUtils {

    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    /**
     * Two lower-case hex digits per byte: [0x00, 0x1f, 0xff] gives "001fff"; null gives "null".
     */
    @JvmStatic
    fun contentToHexString(bytes: ByteArray?): String {
        if (bytes == null) return "null"
        val chars = CharArray(bytes.size * 2)
        bytes.forEachIndexed { index, byte ->
            val value = byte.toInt() and 0xFF
            chars[index * 2] = HEX_DIGITS[value ushr 4]
            chars[index * 2 + 1] = HEX_DIGITS[value and 0x0F]
        }
        return String(chars)
    }

    @JvmName("contentToHexStringOf")
    fun ByteArray.contentToHexString(): String = contentToHexString(this)

    /**
     * The bytes of a hex string of even length, two digits a byte: "03e8" gives [0x03, 0xe8].
     */
    @JvmStatic
    fun hexStringToByteArray(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "Hex string of odd length: $hex" }
        return ByteArray(hex.length / 2) { index ->
            ((Character.digit(hex[index * 2], 16) shl 4) + Character.digit(hex[index * 2 + 1], 16)).toByte()
        }
    }
}
