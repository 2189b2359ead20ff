package com.syvafen.android.domain.rental.bluetooth

/**
 * A failure talking to a car box: what went wrong ([code]), the box's own cause code and the GATT
 * status where there are any.
 */
open class BluetoothException(
    val code: Code,
    message: String? = null,
    val causeCode: String? = null,
    val status: Int? = null,
    cause: Throwable? = null
) : Exception(message, cause) {

    enum class Code {
        BLUETOOTH_AUTH_ERROR
    }
}
