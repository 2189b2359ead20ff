package com.syvafen.android.presentation

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.data.repository.OnboardingRepository
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.search.SearchFragment
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (issue S): the app as Android starts it (the manifest's application, whose test
 * version runs the backend stand-in), then the launcher activity: its bottom navigation follows the
 * user's role, and a deep link opens its tab.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        OnboardingRepository(app).setAppOnboardingShown()
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        return activity
    }

    /** Runs the main looper while the app's requests to the stand-in answer. */
    private fun settle(millis: Long = 3000) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun tabs(activity: MainActivity): Set<Int> {
        val menu = activity.bottomNavigationView.menu
        return (0 until menu.size()).map { menu.getItem(it).itemId }.toSet()
    }


    @Test
    fun loggedOutTheAppOpensOnTheSearchTabWithoutOwnerTabs() {
        val activity = start()

        val tabs = tabs(activity)
        assertTrue(R.id.navigation_search in tabs)
        assertTrue(R.id.navigation_more in tabs)
        assertFalse(R.id.navigation_your_cars in tabs)
        assertFalse(R.id.navigation_performance in tabs)
        assertEquals(R.id.navigation_search, activity.bottomNavigationView.selectedItemId)
        val search = activity.supportFragmentManager.findFragmentByTag(SearchFragment::class.java.name)
        assertTrue(search != null && search.isVisible)
    }

    @Test
    fun anOwnerGetsTheOwnerTabsOnceTheServerSaysSo() {
        SessionManager.getInstance().init(app)
        var loggedIn = false
        SessionManager.getInstance().logIn(app, "olivier@example.test", "owner-password")
            .subscribe({ loggedIn = true }, { throw AssertionError(it) })
        val end = System.currentTimeMillis() + 5000
        while (!loggedIn && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(loggedIn)

        val activity = start()

        val tabs = tabs(activity)
        assertTrue(R.id.navigation_your_cars in tabs)
        assertTrue(R.id.navigation_performance in tabs)
    }

    @Test
    fun aDeepLinkOpensItsTab() {
        val activity = start(MainActivity.create(app, "https://www.carshare.example/account"))

        assertEquals(R.id.navigation_more, activity.bottomNavigationView.selectedItemId)
    }
}
