/*
 * Finds the car box by matching each scan result's advertised name, or its address, against the
 * device id, ignoring case. A low-latency scan with no filters feeds a deferred that the first
 * match completes, and the caller waits on it for up to MEDIUM_TIMEOUT (30 s). A scan failure
 * surfaces as BluetoothCommandException with "SCAN_FAILED_" and the error code, and a timeout
 * surfaces as BluetoothDeviceNotFoundException. The scan is stopped on every way out.
 */
package com.syvafen.android.domain.rental.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Finds the car box that advertises under its device id (as its name or its address).
 */
@SuppressLint("MissingPermission")
class BluetoothDeviceScanner(private val bluetoothAdapter: BluetoothAdapter) {

    suspend fun scan(deviceId: String): BluetoothDevice {
        // When the adapter gives no LE scanner, the scan cannot start at all.
        val scanner = bluetoothAdapter.bluetoothLeScanner ?: throw BluetoothNotAvailableException()
        val found = CompletableDeferred<BluetoothDevice>()
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val device = result.device ?: return
                // The name in the advertisement's scan record comes first; the device's own name
                // is the fallback when the record has none.
                val name = result.scanRecord?.deviceName ?: device.name
                if (deviceId.equals(name, ignoreCase = true) || deviceId.equals(device.address, ignoreCase = true)) {
                    // Only the first call to complete has any effect, so later advertisements from
                    // the same box or another match are ignored.
                    found.complete(device)
                }
            }

            override fun onScanFailed(errorCode: Int) {
                found.completeExceptionally(BluetoothCommandException("SCAN_FAILED_$errorCode"))
            }
        }
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        scanner.startScan(null, settings, callback)
        try {
            // A timeout gives null, which becomes the not-found error. A failure passed to
            // completeExceptionally is rethrown by await.
            return withTimeoutOrNull(BluetoothTimeout.MEDIUM_TIMEOUT) { found.await() }
                ?: throw BluetoothDeviceNotFoundException(deviceId)
        } finally {
            // This runs after a match, a timeout, a scan failure or a cancellation, so the
            // callback never outlives the call.
            scanner.stopScan(callback)
        }
    }
}
