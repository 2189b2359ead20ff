package com.syvafen.android.data.model.rental.bluetooth.invers

/**
 * What the box reports on its debug characteristic: the first byte is the code of its last
 * event (the codes are the ones the app and a stand-in box share). The token errors are what
 * `InversSuspendBluetoothGatt.isLastErrorAuth` reads as an authentication failure.
 */
enum class InversDebugStatus(val code: Int) {
    NO_ERROR(0x00),
    TOKEN_VALIDATED(0x01),
    TOKEN_ERROR_TIME_WINDOW(0x10),
    TOKEN_ERROR_HMAC(0x11),
    TOKEN_ERROR_ACCESS_LEVEL(0x12),
    TOKEN_BLACKLISTED(0x13),
    NO_TOKEN(0x14),
    COMMAND_ERROR_SIGNATURE(0x20),
    COMMAND_ERROR_IGNITION_ON(0x21),
    COMMAND_ERROR_DOOR_OPEN(0x22),
    UNKNOWN(-1);

    /**
     * The box has accepted the token and the last command raised no error.
     */
    fun isNoError(): Boolean = this == NO_ERROR || this == TOKEN_VALIDATED

    companion object {
        fun fromByteArray(bytes: ByteArray): InversDebugStatus {
            val code = bytes.firstOrNull()?.toInt()?.and(0xFF) ?: return UNKNOWN
            return values().firstOrNull { it.code == code } ?: UNKNOWN
        }
    }
}
