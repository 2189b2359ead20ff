package com.syvafen.android.utils

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.raltatia.timber.Timber
import java.security.MessageDigest

/**
 * Facts that tell a genuine install from a repackaged one: the signing certificate and the store
 * the app was installed from.
 */
object AppSecurityHelper {

    /**
     * The SHA-1 of the app's first signing certificate, as colon-separated hex
     * (AB:CD:...), or null when it can't be read.
     */
    @JvmStatic
    fun getPackageSignature(context: Context): String? {
        return try {
            val signature = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager
                    .getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners?.firstOrNull()
            } else {
                @Suppress("DEPRECATION")
                context.packageManager
                    .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                    .signatures?.firstOrNull()
            } ?: return null
            MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
                .joinToString(":") { "%02X".format(it) }
        } catch (e: Exception) {
            Timber.w(e, "Unable to read the package signature")
            null
        }
    }

    /**
     * Logs which installer (store) put the app on the device; null for a side-loaded app.
     */
    @JvmStatic
    fun logInstallSource(application: Application) {
        val installer = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                application.packageManager.getInstallSourceInfo(application.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getInstallerPackageName(application.packageName)
            }
        } catch (e: Exception) {
            Timber.w(e, "Unable to read the install source")
            null
        }
        Timber.i("Install source: $installer", mapOf("installer" to installer))
    }
}
