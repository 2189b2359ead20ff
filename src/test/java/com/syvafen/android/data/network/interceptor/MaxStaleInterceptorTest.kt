/*
 * Checks MaxStaleInterceptor on an OkHttpClient with a real disk cache in a temporary folder.
 * cachedCodeFor serves one page with a backdated Date header and the given Cache-Control. It
 * fetches the page once to store it, then asks again with FORCE_CACHE, so the second status code
 * shows whether the cached copy was served or refused.
 */
package com.syvafen.android.data.network.interceptor

import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** An answer read from the HTTP cache is refused (504) once its max-age plus max-stale have run out. */
class MaxStaleInterceptorTest {

    private val server = MockWebServer()
    /**
     * A fresh folder for each test instance, deleted again in tearDown.
     */
    private val cacheDir: File = Files.createTempDirectory("http-cache").toFile()
    private val client = OkHttpClient.Builder()
        .cache(Cache(cacheDir, 1024 * 1024))
        .addInterceptor(MaxStaleInterceptor())
        .build()

    @After
    fun tearDown() {
        server.shutdown()
        cacheDir.deleteRecursively()
    }

    private fun cachedCodeFor(path: String, ageSeconds: Long, cacheControl: String): Int {
        // HTTP date format in GMT; the Date header is set ageSeconds in the past, so the cache
        // judges the page to be that old.
        val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }
            .format(Date(System.currentTimeMillis() - ageSeconds * 1000))
        server.enqueue(MockResponse().setBody("page").setHeader("Date", date).setHeader("Cache-Control", cacheControl))
        val url = server.url(path)
        // The first call stores the page; the second one is answered from the cache only.
        client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        // FORCE_CACHE never goes to the network, and OkHttp itself answers 504 when no cached copy
        // may be used.
        return client.newCall(Request.Builder().url(url).cacheControl(CacheControl.FORCE_CACHE).build())
            .execute().use { it.code }
    }

    @Test
    fun cachedAnswerIsRefusedOnlyAfterMaxAgePlusMaxStale() {
        // 400 s old with max-age 60 and max-stale 300: 60 + 300 = 360 < 400, so the cached copy is
        // refused.
        assertEquals(504, cachedCodeFor("/old", ageSeconds = 400, cacheControl = "max-age=60, max-stale=300"))
        // 200 s old is within the 360 s limit, so the cached copy is served. Each case uses its
        // own path so the cache entries don't mix.
        assertEquals(200, cachedCodeFor("/recent", ageSeconds = 200, cacheControl = "max-age=60, max-stale=300"))
        // Without max-stale, even a page 4000 s old is expected to be served from the cache.
        assertEquals(200, cachedCodeFor("/no-max-stale", ageSeconds = 4000, cacheControl = "max-age=60"))
    }
}
