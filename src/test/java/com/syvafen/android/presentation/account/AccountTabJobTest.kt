package com.syvafen.android.presentation.account

import android.content.Intent
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * J27 the account tab: a logged-in user's menus (profile, payments, help centre, rate the app, log
 * out); rate the app opens the store's listing; log out asks first, then the tab shows the
 * logged-out card.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTabJobTest {

    @Test
    fun theMenusRateTheAppAndLogOut() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        val main = AppStart.start(MainActivity.create(AppStart.app, "https://www.carshare.example/account"))
        val root = main.window.decorView

        val texts = AppStart.texts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("Account", "Profile", "Help centre", "Rate the app", "Log out")))
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/users/menu") })

        Taps.tap("Rate the app")
        val store = shadowOf(AppStart.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString, store.dataString!!.startsWith("market://details"))

        Taps.tap("Log out")
        assertTrue(SessionManager.getInstance().isLoggedIn)
        Taps.tap("Log out")

        assertFalse(SessionManager.getInstance().isLoggedIn)
        assertTrue(AppStart.texts(main).toString(), AppStart.texts(main).contains("You are not logged in. Check your connection and try again later."))
    }
}
