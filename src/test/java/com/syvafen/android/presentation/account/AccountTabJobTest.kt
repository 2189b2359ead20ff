package com.syvafen.android.presentation.account

import android.content.Intent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.MainActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The account tab: a logged-in user's menus (profile, payments, help centre, rate the app, log
 * out); rate the app opens the store's listing; log out asks first, then the tab shows the
 * logged-out card. The top bar's About shows the app's rows; an owner's referral shows the
 * stand-in's invitation and shares it with the owner's code, and the role switch turns the owner's
 * tabs into the driver's.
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

    @Test
    fun aboutShowsTheAppsRows() {
        AppStart.returningUser()
        val main = AppStart.start(MainActivity.create(AppStart.app, "https://www.carshare.example/account"))

        // The top bar's overflow opens a popup whose animation never lets the looper idle.
        Taps.tapUnlabelled(main.window.decorView, settle = false)
        Taps.tap("About", settle = false)
        val about = AppStart.follow()
        assertTrue(AppStart.texts(about).toString(), AppStart.texts(about).containsAll(listOf("9.71.0", "Terms and conditions")))
    }

    @Test
    fun referralAndTheRoleSwitch() {
        AppStart.returningUser()
        AppStart.logIn("camille@example.test", "owner-password")
        val main = AppStart.start() as MainActivity
        main.findViewById<View>(R.id.navigation_more).performClick()
        AppStart.settle()

        Taps.tap("Invite friends")
        val referral = AppStart.follow()
        assertTrue(AppStart.texts(referral).toString(), AppStart.texts(referral).contains("Invite your friends"))
        // The invitation shared carries the user's own code, and the sign-up page's link with it.
        Taps.tap("Share my code")
        val shared = shadowOf(AppStart.app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared, "code CAMILLE3" in shared && "${AppStart.backend.webBaseUrl()}/users/sign_up?referral_code=CAMILLE3" in shared)

        // The switch goes through MainActivity's role shortcut, which Android hands to the one on top.
        Taps.tap("Switch to driver mode")
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(AppStart.app).nextStartedActivity)
        AppStart.settle()
        val menu = main.bottomNavigationView.menu
        assertTrue(menu.findItem(R.id.navigation_search) != null && menu.findItem(R.id.navigation_your_cars) == null)
        assertTrue(AppStart.texts(main).toString(), AppStart.texts(main).contains("Switch to owner mode"))
    }
}
