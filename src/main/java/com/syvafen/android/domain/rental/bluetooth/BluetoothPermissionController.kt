package com.syvafen.android.domain.rental.bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/**
 * What talking to a car box needs from the phone: the Bluetooth permissions (location before
 * Android 12), Bluetooth on, and location on where scanning needs it.
 */
object BluetoothPermissionController {

    private const val PREFERENCES = "BluetoothPermissionController"
    private const val REQUESTED = "requested"

    private val permissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }

    fun isPermissionGranted(context: Context): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Refused for good: asked before, still not granted, and the system no longer shows the
     * request (only the app's settings can grant it).
     */
    fun isPermissionBlocked(activity: Activity): Boolean {
        if (isPermissionGranted(activity)) return false
        val requested = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(REQUESTED, false)
        return requested && permissions.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
    }

    fun isBluetoothReady(context: Context): Boolean {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return manager?.adapter?.isEnabled == true
    }

    /**
     * Before Android 12, scanning for Bluetooth devices finds nothing while location is off.
     */
    fun isLocationReadyForScan(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return true
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    fun requestBluetoothActivation(launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }

    /**
     * Asks for the permissions, or opens the app's settings once they are blocked.
     */
    fun requestPermission(activity: Activity, launcher: ActivityResultLauncher<Array<String>>) {
        if (isPermissionBlocked(activity)) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
            return
        }
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(REQUESTED, true).apply()
        launcher.launch(permissions)
    }
}
