/*
 * Agreement helpers that decide whether Bluetooth is needed and that remove inspection photos.
 */
package com.syvafen.android.utils

import android.content.Context
import android.content.pm.PackageManager
import com.syvafen.android.data.model.common.deletePhotos
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.raltatia.timber.Timber

fun Agreement?.isBluetoothRequired(context: Context): Boolean {
  // A null agreement never requires Bluetooth. Otherwise both the device's BLE feature and the
  // car's flag must be true.
  if (this == null) return false
  val hasBluetooth = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
  val carHasBluetooth = rental.car.isBluetoothEnabled == true
  return hasBluetooth && carHasBluetooth
}

internal fun Agreement.deletePhotos() {
  Timber.d("deletePhotos")
  // The check-in and check-out exterior inspections are each cleared only if present.
  checkin?.steps?.exteriorInspection?.let { deletePhotos(it) }
  checkout?.steps?.exteriorInspection?.let { deletePhotos(it) }
}
