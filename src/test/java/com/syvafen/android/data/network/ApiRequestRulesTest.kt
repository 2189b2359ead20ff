/*
 * Runs real repository calls against a MockWebServer to check the headers every request carries
 * and how a JSON error answer reaches the caller. setUp points the app at the mock server through
 * the developer tunnel preference and EndpointManager.initEndpoint, then clears the session.
 * signIn writes or clears the stored session and re-initialises SessionManager so that the next
 * request sees it. The preference must be written before initEndpoint, and tearDown signs out and
 * clears the tunnel so later tests don't inherit either. The last test runs ServerErrorInterceptor
 * alone on a plain OkHttpClient.
 */
package com.syvafen.android.data.network

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.config.Env
import com.syvafen.android.data.repository.AppUpdateRepository
import com.syvafen.android.exception.ServerException
import com.syvafen.android.interceptor.ServerErrorInterceptor
import com.syvafen.android.manager.SessionManager
import com.zalnorex.voiturelib.BuildConfig
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * What every API request of the repositories carries (the app's token and version, the signature,
 * the user's token once signed in) and how an error answer of the server reaches the caller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiRequestRulesTest {

    /**
     * Answers are served in the order they are enqueued, and each takeRequest returns the next
     * recorded request.
     */
    private val server = MockWebServer()
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Written before initEndpoint so that it picks up the mock server's URL.
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(Env.PREF_SERVER_TUNNEL, server.url("/").toString()).commit()
        EndpointManager.initEndpoint(context)
        // Every test starts signed out.
        signIn(null)
    }

    @After
    fun tearDown() {
        signIn(null)
        // Undoes the tunnel that setUp pointed at the mock server.
        Env.setTunnel(null)
        server.shutdown()
    }

    @Test
    fun requestsCarryTheAppHeadersAndTheUserTokenOnlyOnceSignedIn() {
        // One answer per call; the bodies only let each call finish.
        server.enqueue(MockResponse().setBody("""{"priority": 1}"""))
        server.enqueue(MockResponse().setBody("""{"priority": 2}"""))

        runBlocking { AppUpdateRepository(context).getUpdatePriority() }
        // Taking the request right after each call ties it to the session state at that moment.
        val signedOut = server.takeRequest()
        // A new repository is built after signing in, and its request must carry the token abc.
        signIn("abc")
        runBlocking { AppUpdateRepository(context).getUpdatePriority() }
        val signedIn = server.takeRequest()

        assertEquals(BuildConfig.SYVAFEN_API_TOKEN, signedOut.getHeader("X-VL-Authorization"))
        assertEquals("9.71.0", signedOut.getHeader("Syvafen-App-Version"))
        // For the signature only its presence is checked.
        assertNotNull(signedOut.getHeader(SyvafenHttpClientBuilder.SIGNATURE_HEADER))
        assertNull(signedOut.getHeader("Authorization"))
        assertEquals("Token token=\"abc\"", signedIn.getHeader("Authorization"))
    }

    @Test
    fun aJsonErrorAnswerIsThrownAsTheServersFirstError() {
        // A 422 with a JSON body holding two errors; the caller must receive the first one,
        // car_unavailable, as a ServerException.
        server.enqueue(
            MockResponse().setResponseCode(422)
                .setHeader("Content-Type", "application/json")
                .setBody("""{"errors": [{"code": "car_unavailable", "localized_description": "The car is taken"}, {"code": "other"}]}""")
        )

        try {
            runBlocking { AppUpdateRepository(context).getUpdatePriority() }
            // Reached only if nothing was thrown; fail throws an AssertionError, which the
            // ServerException catch does not swallow.
            fail("a server error must be thrown")
        } catch (e: ServerException) {
            assertEquals("car_unavailable", e.code)
        }
    }

    @Test
    fun theOlderInterceptorPassesOnAnErrorBodyItDoesNotTurnIntoAnError() {
        // A 502 with a plain-text body and a 422 with an empty errors array; in both cases the
        // interceptor is expected to pass the body through unchanged.
        server.enqueue(MockResponse().setResponseCode(502).setBody("Bad gateway"))
        server.enqueue(MockResponse().setResponseCode(422).setHeader("Content-Type", "application/json").setBody("""{"errors": []}"""))
        val client = OkHttpClient.Builder().addInterceptor(ServerErrorInterceptor(Gson())).build()

        for (body in listOf("Bad gateway", """{"errors": []}""")) {
            // The loop takes the two enqueued answers in order, and use closes each response after
            // its body is read.
            client.newCall(Request.Builder().url(server.url("/")).build()).execute().use { assertEquals(body, it.body!!.string()) }
        }
    }

    private fun signIn(apiToken: String?) {
        val session = context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
        // The session preference holds a JSON object with user id 7 and the given api_token; null
        // clears it instead.
        if (apiToken == null) session.clear() else session.putString("session", """{"id": 7, "api_token": "$apiToken"}""")
        session.commit()
        // Re-initialised so that SessionManager reads the session just committed.
        SessionManager.getInstance().init(context)
    }
}
