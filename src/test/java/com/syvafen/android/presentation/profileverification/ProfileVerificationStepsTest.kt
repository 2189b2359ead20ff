package com.syvafen.android.presentation.profileverification

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import backend.AppEndpointSetting
import backend.BackendServer
import com.syvafen.android.config.Env
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.profileverification.steps.GreetingsProfileVerificationFragment
import com.syvafen.android.presentation.profileverification.steps.LicenseProfileVerificationFragment
import com.zalnorex.voiturelib.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J24 profile verification: the screen asks the server for a verification and shows the step the
 * server names; the greetings' action reads the verification again and moves on to the driving
 * licence step.
 */
// The plain Application hosts the screen (DRApplication's start needs the SDKs' merged manifests).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileVerificationStepsTest {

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
    fun greetingsThenTheStepTheServerNames() {
        val activity = Robolectric.buildActivity(
            ProfileVerificationActivity::class.java,
            Intent(context, ProfileVerificationActivity::class.java)
        ).setup().get()
        val step = { activity.supportFragmentManager.fragments.firstOrNull() }

        await("the greetings step") { step() is GreetingsProfileVerificationFragment }
        activity.findViewById<View>(R.id.bottom_bar_next)!!.performClick()
        await("the licence step") { step() is LicenseProfileVerificationFragment }

        assertTrue(server.received().any { it.method == "GET" && it.path.endsWith("/profile_verifications/new") })
        assertTrue(server.received().any { it.method == "GET" && it.path.endsWith("/profile_verifications/1") })
    }
}
