package com.syvafen.android.domain.rental.bluetooth

/**
 * The device has no Bluetooth adapter, or Bluetooth could not be turned on.
 */
class BluetoothNotAvailableException : Exception("Bluetooth is not available.")
