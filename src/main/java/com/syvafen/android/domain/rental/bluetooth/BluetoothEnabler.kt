/*
 * Turns Bluetooth on and suspends until the adapter reports STATE_ON, returning at once if it is
 * already on. The state-change receiver is registered before enable() is called, so a fast
 * STATE_ON broadcast cannot be missed. The wait lasts up to MEDIUM_TIMEOUT. A refusal or a timeout
 * throws BluetoothNotAvailableException, and the receiver is unregistered in every case.
 */
package com.syvafen.android.domain.rental.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Turns Bluetooth on, suspending until the adapter reports it is on.
 */
@SuppressLint("MissingPermission")
class BluetoothEnabler(
    private val context: Context,
    private val bluetoothAdapter: BluetoothAdapter
) {

    suspend fun enableBluetooth() {
        if (bluetoothAdapter.isEnabled) return

        val turnedOn = CompletableDeferred<Unit>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A broadcast without the extra reads as ERROR, which never matches STATE_ON.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                // Intermediate states such as turning on are ignored; only STATE_ON ends the wait.
                if (state == BluetoothAdapter.STATE_ON) turnedOn.complete(Unit)
            }
        }
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        try {
            @Suppress("DEPRECATION")
            if (!bluetoothAdapter.enable() && !bluetoothAdapter.isEnabled) throw BluetoothNotAvailableException()
            // The adapter may already be on by now; returning here skips the wait, and the finally
            // block still unregisters the receiver.
            if (bluetoothAdapter.isEnabled) return
            withTimeoutOrNull(BluetoothTimeout.MEDIUM_TIMEOUT) { turnedOn.await() }
                ?: throw BluetoothNotAvailableException()
        } finally {
            context.unregisterReceiver(receiver)
        }
    }
}
