package com.raltatia.cobalt.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Urls of places: a geo: url that map apps open at a point with a label.
 */
object URLUtils {

    /**
     * e.g. `geo:48.8699,2.3637?q=48.8699,2.3637(Clio)`; without a car title the label is empty.
     */
    fun getGeoUrl(latitude: Number, longitude: Number, carTitle: String?): String =
        "geo:$latitude,$longitude?q=$latitude,$longitude(${carTitle ?: ""})"

    /**
     * Opens the point in a map app, or in the browser's maps page when no app handles geo: urls.
     */
    fun openLocation(context: Context, latitude: Number, longitude: Number, label: String?) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getGeoUrl(latitude, longitude, label))))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=$latitude,$longitude"))
            )
        }
    }
}
