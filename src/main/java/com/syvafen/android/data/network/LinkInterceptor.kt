package com.syvafen.android.data.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fetches the links of a page for the cache as the page itself would: each request names the
 * page's first referrer (the page that led to it) as its Referer.
 */
class LinkInterceptor(
    referrers: List<String>,
    private val siblings: List<String>?
) : Interceptor {

    private val referrer = referrers.firstOrNull()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.v(TAG, "Link ${request.url} (referrer $referrer, ${siblings?.size ?: 0} siblings)")
        return chain.proceed(
            if (referrer == null) request else request.newBuilder().header("Referer", referrer).build()
        )
    }

    /** A link to put in the cache; an optional one may fail without failing the whole caching. */
    data class Link(val url: String, val isOptional: Boolean)

    private companion object {
        const val TAG = "LinkInterceptor"
    }
}
