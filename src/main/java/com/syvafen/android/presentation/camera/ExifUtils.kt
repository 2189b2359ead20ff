/*
 * Stamps EXIF metadata onto an image file that is already saved: the app name as make, the device
 * and Android release as model, a software tag, the last known location, the current time and,
 * when nonzero, the orientation. writeExifToFile is the only public entry point. It gets the
 * location from getLastKnowLocation, formats the coordinates through GPS and maps rotation degrees
 * through getOrientationTag, then writes all the tags back with a single saveAttributes call.
 */
package com.syvafen.android.presentation.camera

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.common.PermissionUtils
import com.syvafen.android.util.BuildUtils
import com.raltatia.timber.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ExifUtils {
    fun writeExifToFile(
        context: Context,
        file: File,
        orientation: Int,
    ) {
        // Any failure, such as an unreadable file or an unsupported format, is logged through
        // Timber and swallowed, so the caller cannot tell whether the tags were written.
        try {
            file.absolutePath.let {
                val exifInterface = ExifInterface(it)
                exifInterface.setAttribute(ExifInterface.TAG_MAKE, context.getString(R.string.app_name))
                exifInterface.setAttribute(ExifInterface.TAG_MODEL,
                    "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})")
                // A production build gets a "prod" suffix, and any other build leaves an empty
                // slot after the space.
                exifInterface.setAttribute(
                    ExifInterface.TAG_SOFTWARE, "9.71.0 " +
                        "(14942) ${if (BuildUtils.isProductionBuild()) "prod" else "" }")
                // When there is no permission or no cached fix, the GPS tags are left out entirely
                // instead of being written empty.
                getLastKnowLocation(context)?.let { location ->
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GPS.convert(location.latitude))
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, GPS.latitudeRef(location.latitude))
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GPS.convert(location.longitude))
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, GPS.longitudeRef(location.longitude))
                }
                // The timestamp is the time of this call, not the moment of capture. It uses the
                // EXIF "yyyy:MM:dd HH:mm:ss" layout with a fixed locale so the digits stay ASCII.
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH).format(Date()))
                // A rotation of 0 writes no orientation tag, so the tag already in the file, if
                // any, is kept.
                if (orientation != 0) {
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, getOrientationTag(orientation))
                }
                exifInterface.saveAttributes()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun getOrientationTag(rotate: Int): String {
        // Only exact multiples of 90 are mapped, so any other value, such as 45, becomes
        // ORIENTATION_UNDEFINED.
        return when (rotate) {
            0 -> ExifInterface.ORIENTATION_NORMAL.toString()
            180 -> ExifInterface.ORIENTATION_ROTATE_180.toString()
            90 -> ExifInterface.ORIENTATION_ROTATE_90.toString()
            270 -> ExifInterface.ORIENTATION_ROTATE_270.toString()
            else -> ExifInterface.ORIENTATION_UNDEFINED.toString()
        }
    }

    private fun getLastKnowLocation(context: Context): Location? {
        // Returns null without touching LocationManager when the permission check fails.
        if (!PermissionUtils.checkLocationPermission(context))
            return null

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Tries the cached fixes from GPS, then network, then the passive provider, and returns
        // the first that is not null, or null if none of them has one.
        var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            }
        }
        return location
    }

    private object GPS {
        /**
         * Produces the EXIF rational form degrees/1,minutes/1,seconds/1000 from the absolute
         * value. For example, -10.5 gives degree 10, minute 30 and second 0, which is
         * "10/1,30/1,0/1000", and the sign is carried separately by the ref tag.
         */
        @Synchronized fun convert(latitude: Double): String {
            var latitude = latitude
            val sb = StringBuilder()
            latitude = Math.abs(latitude)
            val degree = latitude.toInt()
            latitude *= 60.0
            latitude -= degree * 60.0
            val minute = latitude.toInt()
            latitude *= 60.0
            latitude -= minute * 60.0
            // Seconds are kept in thousandths and truncated, not rounded, so the precision of the
            // stored value is one millisecond of arc.
            val second = (latitude * 1000.0).toInt()

            sb.append(degree)
                .append("/")
                .append(1)
                .append(",")
                .append(minute)
                .append("/")
                .append(1)
                .append(",")
                .append(second)
                .append("/")
                .append(1000)
            return sb.toString()
        }

        /**
         * 0.0 counts as N here, and longitudeRef below treats it as E in the same way.
         */
        fun latitudeRef(latitude: Double): String {
            return if (latitude < 0.0) "S" else "N"
        }

        fun longitudeRef(longitude: Double): String {
            return if (longitude < 0.0) "W" else "E"
        }
    }
}
