/*
 * The tests drive a SessionManager against a MockWebServer, which answers each request with the
 * next enqueued response in turn. setUp points Env's tunnel at that server before EndpointManager
 * is initialised. await turns an rx Single into a plain value by idling the main looper until it
 * emits or fails. The listener's "in" and "out" entries record what the manager reported and in
 * which order.
 */
package com.syvafen.android.manager

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.config.Env
import com.syvafen.android.data.model.session.Session
import com.syvafen.android.data.network.EndpointManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.Single

// The tests run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionManagerTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()
    private val events = mutableListOf<String>()
    private val listener = object : SessionManager.SessionListener {
        override fun onSessionLogIn() {
            events += "in"
        }

        override fun onSessionLogOut() {
            events += "out"
        }
    }

    @Before
    fun setUp() {
        server.start()
        Env.init(context)
        // The mock server's root URL, set as the tunnel, so the manager's requests go to the
        // enqueued responses.
        Env.setTunnel(server.url("/").toString())
        EndpointManager.initEndpoint(context)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Completion is read from result being non-null, so a Single emitting null is only noticed at
     * the 10 s deadline, where result!! throws.
     */
    private fun <T> await(single: Single<T>): T {
        var result: T? = null
        var error: Throwable? = null
        single.subscribe({ result = it }, { error = it })
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && error == null && System.currentTimeMillis() < deadline) {
            // Idling runs callbacks posted to the main looper, and the sleep gives background
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // An error from the Single is rethrown here, so the test fails with the request's own
        // cause.
        error?.let { throw it }
        return result!!
    }

    @Test
    fun logInAndLogOutAreToldToListenersAndKept() {
        // The first response answers the sessions request with the API token; the other two are
        // taken by the requests that follow, in the order sent.
        server.enqueue(MockResponse().setBody("""{"id": 42, "api_token": "api-token"}"""))
        server.enqueue(MockResponse().setBody("""{"id": 42, "first_name": "Ada"}"""))
        server.enqueue(MockResponse().setBody("""{"auth_token": "web-token"}"""))

        val manager = SessionManager().apply { init(context) }
        // Registering tells the current state at once.
        manager.registerListener(listener)
        assertEquals(listOf("out"), events)

        val session: Session = await(manager.logIn(context, "ada@example.com", "secret"))
        // A second idle, so listener calls posted after the Single emits have run before events is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("api-token", session.apiToken)
        assertEquals(listOf("out", "in"), events)
        assertTrue(manager.isLoggedIn)
        assertEquals(42L, manager.userId)
        assertEquals("web-token", manager.authToken)
        assertEquals("/api/v1/sessions", server.takeRequest().path)

        // The session outlives the manager: a new one restores it.
        val restored = SessionManager().apply { init(context) }
        assertTrue(restored.isLoggedIn)
        assertEquals("api-token", restored.apiToken)

        manager.logOut(context)
        // The second logOut finds no session, so only one "out" is recorded.
        manager.logOut(context)
        assertEquals(listOf("out", "in", "out"), events)
        assertFalse(manager.isLoggedIn)
        // A fresh manager stays logged out, so logOut also cleared the stored session.
        assertFalse(SessionManager().apply { init(context) }.isLoggedIn)
    }

    @Test
    fun aSessionWithoutTokenDoesNotLogIn() {
        // A new user (uid only) goes on to sign up: no session starts.
        server.enqueue(MockResponse().setBody("""{"uid": "facebook-uid", "provider": "facebook"}"""))

        val manager = SessionManager().apply { init(context) }
        // Passing false skips the immediate report registering otherwise gives, which keeps events
        // empty.
        manager.registerListener(listener, false)

        val session = await(manager.logInWithFacebook(context, "facebook-token"))

        assertTrue(session.isNewUser())
        assertTrue(events.isEmpty())
        assertFalse(manager.isLoggedIn)
        assertNull(manager.apiToken)
        // Only the first response is used: a reply without a token leads to no further requests.
        assertEquals(1, server.requestCount)
    }
}
