package com.syvafen.android.presentation.owner.carkeys

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.AppEndpointSetting
import backend.BackendServer
import com.syvafen.android.config.Env
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.manager.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J17, the owner's car keys against the backend stand-in: only the connected car is listed, and
 * its Bluetooth token is fetched for the remote lock.
 */
// DRApplication does not build yet: the plain Application hosts the view model.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OwnerCarKeysJobTest {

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
    fun `the connected car is listed and its token fetched`() {
        val keys = OwnerCarKeysViewModel(OwnerCarsRepository(context))
        keys.load()
        waitFor { !keys.uiState.isLoading && keys.uiState.carKeyItems != null }

        assertNull(keys.uiState.error)
        assertEquals(listOf("Peugeot 308 SW"), keys.uiState.carKeyItems!!.map { it.title })
        waitFor { server.received().any { it.method == "POST" && it.path.endsWith("dashboard/cars/102/tokens") } }
    }
}
