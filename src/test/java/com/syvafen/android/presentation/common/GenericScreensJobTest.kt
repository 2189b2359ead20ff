package com.syvafen.android.presentation.common

import android.os.Looper
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.cobalt.browser.CobaltBrowserActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The generic screens as the app opens them: a help article that is a server-driven page
 * (a cobalt:// link) opens in CobaltBrowserActivity with the page the server gives; a web page of
 * the account (payments) opens through OneTimeTokenActivity, which asks for a one-time token and
 * hands the page to the browser.
 */
@RunWith(RobolectricTestRunner::class)
class GenericScreensJobTest {

    private fun accountTab() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        AppStart.start(MainActivity.create(AppStart.app, "https://www.carshare.example/account"))
    }

    @Test
    fun aHelpArticleOpensItsServerDrivenPage() {
        accountTab()
        Taps.tap("Help centre")
        AppStart.follow()
        shows("Driving safely")
        Taps.tap("Driving safely")

        assertTrue(AppStart.follow() is CobaltBrowserActivity)
        shows("Check the tyres")
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/pages/safety") })
    }

    @Test
    fun anAccountWebPageOpensWithAOneTimeToken() {
        AppStart.browserInstalled()
        accountTab()
        Taps.tap("Payments")

        val tott = AppStart.follow()
        assertTrue(tott is OneTimeTokenActivity)
        // The token came and the page went to the browser, so the screen closed.
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/profile/tott") })
        assertTrue(tott.isFinishing)
    }

    /** Waits until a window of the app shows [text] (Compose draws on the looper's frames). */
    private fun shows(text: String) = runCatching {
        AppStart.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            text in Taps.texts()
        }
    }.onFailure { throw AssertionError("\"$text\" not shown: ${Taps.texts()}") }
}
