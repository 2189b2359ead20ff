/*
 * Points the developer server tunnel preference at a MockWebServer and re-runs
 * EndpointManager.initEndpoint. It checks that a repository request lands on that server under
 * /api/v1 and that both web base URLs become the server URL without its trailing slash. tearDown
 * clears the tunnel and stops the server.
 */
package com.syvafen.android.data.repository

import android.app.Application
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.config.Env
import com.syvafen.android.data.network.EndpointManager
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The developer-options server setting decides where the repositories send their requests and
 * where the web pages are.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EndpointSettingTest {

    private val server = MockWebServer()
    private val context: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        Env.setTunnel(null)
        server.shutdown()
    }

    @Test
    fun repositoriesCallTheServerOfTheDeveloperSetting() {
        // Must come before initEndpoint, which takes the base URLs from this setting.
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(Env.PREF_SERVER_TUNNEL, server.url("/").toString()).commit()
        EndpointManager.initEndpoint(context)
        server.enqueue(MockResponse().setBody("""{"priority": 3}"""))

        val update = runBlocking { AppUpdateRepository(context).getUpdatePriority() }

        // The priority 3 in the answer body comes back as update.priority.
        assertEquals(3, update.priority)
        assertEquals("/api/v1/app_status/update_priority", server.takeRequest().path)
        // server.url("/") ends with a slash, and the web URLs are expected without it.
        val web = server.url("/").toString().trimEnd('/')
        assertEquals(web, EndpointManager.webviewBaseUrl)
        // With the tunnel set, the web base URL asked for a given locale is expected to equal the
        // tunnel URL as well.
        assertEquals(web, EndpointManager.getWebBaseUrl(java.util.Locale.FRANCE))
    }
}
