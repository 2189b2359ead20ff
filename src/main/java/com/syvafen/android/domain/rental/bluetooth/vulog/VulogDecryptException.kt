package com.syvafen.android.domain.rental.bluetooth.vulog

/**
 * Frames received from the Vulog box that could not be decrypted into a payload.
 */
class VulogDecryptException(message: String, cause: Throwable) : Exception(message, cause)
