/*
 * Sends the lock command through `postLockAction` and then polls `getLockAction` until the status
 * is neither null nor `"processing"`, waiting `getDelayDuration(count)` between polls. A final
 * result is reported through `onCommandSuccess` and `bindCarResult` with `ConnectionMethod.OTA`,
 * and any thrown error goes to `onCommandError`. When Bluetooth fails again, this same command
 * path runs.
 */
package com.syvafen.android.presentation.rental.agreement.common

import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.domain.rental.ConnectionMethod
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber
import kotlinx.coroutines.delay

abstract class AbstractOtaAgreementFragment : AbstractBluetoothAgreementFragment() {

    protected abstract suspend fun postLockAction(): CarResult
    protected abstract suspend fun getLockAction(commandId: Long): CarResult

    override fun executeFallbackCommand() {
        logI("otaLock")
        onCommandProcessing(true)

        execute({
            var result = postLockAction()

            // Polling happens only when the first result carries a command id; otherwise the first
            // result is returned unchanged.
            result.commandId?.toLong()?.let { commandId ->
                var count = 0

                // Poll until the command is no longer processing.
                while (result.status == null || result.status == "processing") {
                    // `count` starts at 0 and grows by one per poll, so the first wait uses
                    // `getDelayDuration(0)`, the next `getDelayDuration(1)`, and so on.
                    val delay = getDelayDuration(count++)
                    delay(delay)
                    result = getLockAction(commandId)
                }
            }

            return@execute result
        }, { carLock ->
            Timber.d("onOtaLockSuccess $carLock")
            onCommandSuccess(carLock, ConnectionMethod.OTA)
            bindCarResult(carLock)
        }, { throwable ->
            Timber.w("onOtaLockError ${throwable.message}")
            onCommandError(throwable, ConnectionMethod.OTA)
        })
    }

    override fun onBluetoothFailedAgain(e: Throwable, token: CarToken?) {
        executeFallbackCommand()
    }
}
