package com.syvafen.android.presentation.car

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.AppEndpointSetting
import backend.BackendServer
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J15, an owner's car dashboard (opened from the cars tab's row, /dashboard/cars/{id}) against the
 * backend stand-in: the car's address, and its main actions under their header.
 */
// DRApplication does not build yet: the plain Application hosts the screen.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarDashboardJobTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = BackendServer()

    @Before
    fun setUp() {
        server.start()
        AppEndpointSetting.pointAppAt(context, server)
        EndpointManager.initEndpoint(context)
        SessionManager.getInstance().init(context)
        var signedIn = false
        SessionManager.getInstance().logIn(context, "olivier@example.test", "owner-password").subscribe({ signedIn = true }, { throw it })
        waitFor { signedIn }
    }

    @After
    fun tearDown() {
        SessionManager.getInstance().logOut(context)
        Env.setTunnel(null)
        server.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun theDashboardShowsTheCarsAddressAndActions() {
        ActivityScenario.launch<CarDashboardActivity>(CarDashboardActivity.create(context, 101L, "Renault Clio")).use { scenario ->
            var activity: CarDashboardActivity? = null
            scenario.onActivity { activity = it }
            waitFor { activity!!.findViewById<View>(R.id.scroll_view)?.visibility == View.VISIBLE }

            val dashboard = activity!!
            assertEquals("Manage your car", dashboard.findViewById<TextView>(R.id.car_dashboard_main_action_header).text.toString())
            assertEquals(4, dashboard.findViewById<LinearLayout>(R.id.car_dashboard_main_action).childCount)
            assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.car_dashboard_address).visibility)
            assertTrue(server.received().any { it.method == "GET" && it.path.endsWith("dashboard/cars/101") })
        }
    }
}
