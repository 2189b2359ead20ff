package com.syvafen.android.domain.rental.bluetooth.vulog

import com.syvafen.android.data.model.rental.bluetooth.BluetoothResult
import com.syvafen.android.data.model.rental.bluetooth.vulog.VulogPayload

/**
 * Tells whether a decrypted answer of the Vulog box is the one to a command: the box answers
 * with the command's category and frame ids.
 */
object VulogCommandValidator {

    fun isCommandResponse(result: BluetoothResult, command: VulogCommand): Boolean {
        val value = result.value ?: return false
        val payload = VulogPayload.read(value)
        return payload.categoryId == command.categoryId && payload.frameId == command.frameId
    }
}
