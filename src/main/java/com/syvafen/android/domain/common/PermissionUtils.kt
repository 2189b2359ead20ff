/*
 * Requests, checks and classifies runtime permissions for location, Bluetooth scan and connect,
 * camera, and posting notifications. Each location or Bluetooth request also records in private
 * preferences that the first permission of its pair was asked. The blocked checks combine that
 * flag with the grant state and the rationale flag to spot a permission the system will no longer
 * prompt for. getApplicationDetailsSettingsIntent opens the app's settings screen, where such a
 * permission can still be granted by hand.
 */
package com.syvafen.android.domain.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtils {

    /**
     * Only the fine location key is recorded, and isLocationPermissionBlocked reads that same key.
     * The flag is set when the request is sent, not when the user answers.
     */
    @JvmStatic
    fun requestLocationPermission(fragment: Fragment, requestCode: Int) {
        fragment.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            requestCode
        )
        setPermissionAsked(fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * The result arrives through the callback the launcher was registered with; the asked flag is
     * written immediately.
     */
    @JvmStatic
    fun requestLocationPermission(context: Context, locationPermissionActivityLauncher: ActivityResultLauncher<Array<String>>) {
        locationPermissionActivityLauncher.launch(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        )
        setPermissionAsked(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Asks for scan and connect together but records only BLUETOOTH_SCAN as asked, the key
     * isBluetoothPermissionBlocked reads.
     */
    fun requestBluetoothPermission(context: Context, locationPermissionActivityLauncher: ActivityResultLauncher<Array<String>>) {
        locationPermissionActivityLauncher.launch(
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        )
        setPermissionAsked(context, Manifest.permission.BLUETOOTH_SCAN)
    }

    @JvmStatic
    fun requestLocationPermission(activity: Activity, requestCode: Int) {
        activity.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            requestCode
        )
        setPermissionAsked(activity, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Below Android 13 notifications need no runtime grant, so nothing is requested and no flag is
     * stored.
     */
    fun requestNotificationPermissions(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestCode)
        }
    }

    @JvmStatic
    fun checkCameraPermission(context: Context): Boolean {
        return checkPermission(context, Manifest.permission.CAMERA)
    }

    @JvmStatic
    fun checkLocationPermission(context: Context): Boolean {
        // True only when both fine and coarse are granted; coarse alone gives false.
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    fun checkBluetoothPermission(context: Context): Boolean {
        return checkPermission(context, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /**
     * True only when both are denied, so it is not the negation of checkLocationPermission: fine
     * denied with coarse granted makes both checks false.
     */
    @JvmStatic
    fun checkLocationPermissionDenied(context: Context): Boolean {
        return checkPermissionDenied(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Reports true below Android 13, where posting needs no runtime grant.
     */
    fun checkNotificationPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermission(context, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            true
        }
    }

    /**
     * Blocked means not fully granted, asked at least once, and no rationale to show. A user who
     * was never asked is not blocked, because the asked flag is still false even though no
     * rationale is shown either.
     */
    @JvmStatic
    fun isLocationPermissionBlocked(activity: Activity): Boolean {
        val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        val locationPermissionGranted = checkLocationPermission(activity)
        val permissionAlreadyAsked = isPermissionAlreadyAsked(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        return !locationPermissionGranted && permissionAlreadyAsked && !shouldShowRequestPermissionRationale
    }

    fun isBluetoothPermissionBlocked(activity: Activity): Boolean {
        val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.BLUETOOTH_SCAN
        )

        val bluetoothSearchPermissionGranted = checkBluetoothPermission(activity)
        val permissionAlreadyAsked = isPermissionAlreadyAsked(
            activity,
            Manifest.permission.BLUETOOTH_SCAN
        )

        return !bluetoothSearchPermissionGranted && permissionAlreadyAsked && !shouldShowRequestPermissionRationale
    }

    @JvmStatic
    fun getApplicationDetailsSettingsIntent(context: Context): Intent {
        return Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", context.packageName, null)
        }
    }

    /**
     * Stops at the first permission not granted; an empty list yields true.
     */
    private fun checkPermission(context: Context, vararg permissions: String): Boolean {

        permissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    private fun checkPermissionDenied(context: Context, vararg permissions: String): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_DENIED) return false
        }
        return true
    }

    /**
     * Flags are stored in the com.syvafen.permissions file, keyed by permission name, and are only
     * ever set to true, so a permission revoked later still counts as asked.
     */
    private fun setPermissionAsked(context: Context, permission: String) {
        context.getSharedPreferences("com.syvafen.permissions", Context.MODE_PRIVATE)
            .edit()
            .putBoolean(permission, true)
            .apply()
    }

    private fun isPermissionAlreadyAsked(context: Context, permission: String): Boolean {
        return context.getSharedPreferences("com.syvafen.permissions", Context.MODE_PRIVATE)
            .getBoolean(permission, false)
    }
}
