package com.syvafen.android.domain.rental.bluetooth

/**
 * No car box advertising under the device id was found during the scan.
 */
class BluetoothDeviceNotFoundException(val deviceId: String) : Exception("Bluetooth device $deviceId not found.")
