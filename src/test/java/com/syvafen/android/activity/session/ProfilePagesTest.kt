package com.syvafen.android.activity.session

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import backend.AppEndpointSetting
import backend.BackendServer
import com.syvafen.android.activity.user.UserShowActivity
import com.syvafen.android.config.Env
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.manager.SessionManager
import com.zalnorex.voiturelib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J26: the own profile page shows the logged-in user as the server holds them; another user's page
 * shows the name others see and asks for their reviews.
 */
// The plain Application hosts the screens (DRApplication's start needs the SDKs' merged manifests).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfilePagesTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = BackendServer()

    @Before
    fun setUp() {
        server.start()
        AppEndpointSetting.pointAppAt(context, server)
        EndpointManager.initEndpoint(context)
        SessionManager.getInstance().init(context)
        var signedIn = false
        SessionManager.getInstance().logIn(context, "dana@example.test", "driver-password").subscribe({ signedIn = true }, { throw it })
        await("the log in") { signedIn }
    }

    @After
    fun tearDown() {
        SessionManager.getInstance().logOut(context)
        Env.setTunnel(null)
        server.stop()
    }

    private fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "never happened: $what" }
            Thread.sleep(10)
        }
    }

    @Test
    fun ownProfileShowsTheLoggedInUser() {
        val activity = Robolectric.buildActivity(ProfileShowActivity::class.java).setup().get()
        val fullName = { activity.findViewById<TextView>(R.id.tv_fullname)?.text?.toString().orEmpty() }

        await("the profile") { fullName().isNotEmpty() }
        assertEquals("Dana Martin", fullName())
    }

    @Test
    fun anotherUsersPageShowsThePublicNameAndAsksForTheReviews() {
        val activity = Robolectric.buildActivity(UserShowActivity::class.java, UserShowActivity.create(context, 2L)).setup().get()
        val name = { activity.findViewById<TextView>(R.id.user_name)?.text?.toString().orEmpty() }

        await("the user's card") { name().isNotEmpty() }
        assertEquals("Olivier B.", name())
        assertTrue(server.received().any { it.method == "GET" && it.path.endsWith("/users/2/reviews") })
    }
}
