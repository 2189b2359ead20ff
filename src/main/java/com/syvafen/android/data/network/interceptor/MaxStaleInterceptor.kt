package com.syvafen.android.data.network.interceptor

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Response

/** Interceptor that checks whether the cached response exceeds maxStale, and replaces it with a
 * 504 "Outdated cache" response in that case. It takes into account both max-age and max-stale
 * to decide whether the response is stale. */
@Suppress("KDocUnresolvedReference")
class MaxStaleInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        checkCacheMaxStale(chain)

    private fun checkCacheMaxStale(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        val cacheResponse = response.cacheResponse

        // Only responses that involve the cache are checked; pure network responses pass through.
        cacheResponse?.let {
            val maxStale = getMaxStaleDate(it)
            // Example: Date 12:00:00 GMT, max-age=60, max-stale=300 gives a deadline of 12:06:00.
            // From 12:06:01 the 504 is returned.
            if (maxStale != null && maxStale.time < System.currentTimeMillis()) {
                // Only the code and message change; the headers and body of the response are kept.
                response = response.newBuilder()
                    .code(504)
                    .message("Outdated cache")
                    .build()
            }
        }
        return response
    }

    private fun getMaxStaleDate(response: Response): Date? {
        val cacheControl = response.cacheControl
        val dateHeader = response.header("Date") ?: return null

        // cache durations
        val sMaxAge = cacheControl.maxAgeSeconds.toLong()
        // OkHttp reports -1 when max-stale is absent, and the next check then skips the expiry
        // test.
        val sMaxStale = cacheControl.maxStaleSeconds.toLong()

        // disregarded
        if (sMaxStale < 0) return null

        // calendar from date header
        val dateHeaderDate = formatDateHeader(dateHeader) ?: return null
        val okHttpFormat = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        okHttpFormat.time = dateHeaderDate

        // increment time according to cache durations
        okHttpFormat.timeInMillis += TimeUnit.SECONDS.toMillis(sMaxAge)
        okHttpFormat.timeInMillis += TimeUnit.SECONDS.toMillis(sMaxStale)

        return okHttpFormat.time
    }

    private fun formatDateHeader(dateHeader: String): Date? {
        return synchronized(format) { format.parse(dateHeader, ParsePosition(0)) }
    }

    companion object {
        /**
         * English locale lets day and month names parse whatever the device locale. GMT matches
         * the literal zone in the pattern.
         */
        private val format: SimpleDateFormat =
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH).apply {
                timeZone = TimeZone.getTimeZone("GMT")
            }
    }
}
