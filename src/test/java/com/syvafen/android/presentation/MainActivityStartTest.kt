package com.syvafen.android.presentation

import android.content.Intent
import com.syvafen.android.AppStart
import com.syvafen.android.presentation.search.SearchFragment
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: the app as Android starts it (the manifest's application, whose test
 * version runs the backend stand-in), then the launcher activity: its bottom navigation follows the
 * user's role, and a deep link opens its tab.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    /** The main screen the start opened (an owner with an open survey is offered it on top). */
    private fun start(intent: Intent? = null): MainActivity {
        AppStart.returningUser()
        val created = AppStart.createdFromNow()
        if (intent == null) AppStart.start() else AppStart.start(intent)
        return created.filterIsInstance<MainActivity>().last()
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
        assertTrue(AppStart.texts(activity).toString(), AppStart.texts(activity).containsAll(listOf("Rent a car nearby", "Search a car"))) // the home page's sheet
    }

    @Test
    fun anOwnerGetsTheOwnerTabsOnceTheServerSaysSo() {
        AppStart.logIn("olivier@example.test", "owner-password")

        val activity = start()

        val tabs = tabs(activity)
        assertTrue(R.id.navigation_your_cars in tabs)
        assertTrue(R.id.navigation_performance in tabs)
    }

    @Test
    fun aDeepLinkOpensItsTab() {
        val activity = start(MainActivity.create(AppStart.app, "https://www.carshare.example/account"))

        assertEquals(R.id.navigation_more, activity.bottomNavigationView.selectedItemId)
    }
}
