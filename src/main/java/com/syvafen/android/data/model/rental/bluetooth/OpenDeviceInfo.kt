/*
 * Pairs a firmware version string with a software version string.
 */
package com.syvafen.android.data.model.rental.bluetooth

data class OpenDeviceInfo(val firmwareVersion: String, val softwareVersion: String)
