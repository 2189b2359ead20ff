/*
 * Tags a URL with utm_campaign, utm_medium and utm_source, each set to "syvafen-android". A URL
 * that already contains utm_campaign anywhere is returned unchanged.
 */
package com.syvafen.android.utils

import androidx.core.net.toUri

object UtmsUtils {
    @JvmStatic
    fun appendUtms(url: String): String {
        if (url.contains("utm_campaign")) {
            return url
        } else {
            return url.toUri().buildUpon()
                .appendQueryParameter("utm_campaign", "syvafen-android")
                .appendQueryParameter("utm_medium", "syvafen-android")
                .appendQueryParameter("utm_source", "syvafen-android")
                .build().toString()
        }
    }
}
