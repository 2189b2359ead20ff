package com.syvafen.android.presentation.help

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.help.home.HelpHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Help: the account tab's help centre opens the help home, whose "Contact us" opens the
 * contact page the server gives, and its call button calls; a rental's roadside assistance link
 * opens its contact page, where calling once the user is safe sends the assistance request. A rental's
 * help home (its fuel page's help) offers its driver the owner, and its owner the driver.
 */
@RunWith(RobolectricTestRunner::class)
class HelpJobTest {

    @Test
    fun theHelpCentreLeadsToAContactAndRoadsideAssistanceIsAskedFor() {
        // The device's phone app, which takes the calls (tel: links)
        val phone = ComponentName("org.example.phone", "org.example.phone.Dialer")
        shadowOf(AppStart.app.packageManager).addActivityIfNotPresent(phone)
        shadowOf(AppStart.app.packageManager).addIntentFilterForActivity(phone, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("tel")
        })
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        AppStart.start(MainActivity.create(AppStart.app, "https://www.carshare.example/account"))

        Taps.tap("Help centre")
        assertTrue(AppStart.follow() is HelpHomeActivity)
        shows("Contact us")
        // Roadside assistance and the rental's driver and owner are offered for a rental only.
        assertFalse(Taps.texts().any { it in listOf("Roadside assistance", "Contact the driver", "Contact the owner") })

        Taps.tap("Contact us")
        assertTrue(AppStart.follow() is HelpContactActivity)
        shows("Our team answers every day from 8am to 8pm.")
        Taps.tap("Call us")
        val call = shadowOf(AppStart.app).nextStartedActivity
        assertEquals("tel:+33100000000", (call.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: call).dataString)

        AppStart.start("syvafen://dashboard/rentals/1001/help/roadside_assistance_requests/new")
        shows("Breakdown, accident or flat tyre: assistance comes to you.")
        Taps.tap("I am in a safe place")
        Taps.tap("Call roadside assistance")
        AppStart.waitFor {
            AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("rentals/1001/help/roadside_assistance_requests") }
        }
    }

    @Test
    fun aRentalsHelpOffersEachUserTheOtherParty() {
        AppStart.returningUser()
        for ((email, password, other, self) in listOf(
            listOf("lucas@example.test", "driver-password", "Contact the owner", "Contact the driver"),
            listOf("olivier@example.test", "owner-password", "Contact the driver", "Contact the owner"),
        )) {
            AppStart.logIn(email, password)
            // the help of rental 1001's fuel page
            AppStart.start("syvafen://dashboard/rentals/1001/fuel")
            Taps.tap("HELP")
            val help = AppStart.follow()
            assertTrue("$help", help is HelpHomeActivity)
            AppStart.waitFor {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                other in AppStart.texts(help)
            }
            assertFalse(AppStart.texts(help).toString(), self in AppStart.texts(help))
        }
    }

    /** Waits until a window of the app shows [text] (Compose draws on the looper's frames). */
    private fun shows(text: String) = runCatching {
        AppStart.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            text in Taps.texts()
        }
    }.onFailure { throw AssertionError("\"$text\" not shown: ${Taps.texts()}") }
}
