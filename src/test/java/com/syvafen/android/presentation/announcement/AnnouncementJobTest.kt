package com.syvafen.android.presentation.announcement

import android.view.View
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.OneTimeTokenActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Announcements: on start the app asks for the user's announcement; a full-screen one (new
 * terms) opens over the main screen, its box's link opens its page, its accept button waits for the
 * required box, and accepting sends the validation with the boxes' values, then closes it. A dialog
 * announcement answered once is not shown again.
 */
@RunWith(RobolectricTestRunner::class)
class AnnouncementJobTest {

    @Test
    fun theStartShowsTheUsersAnnouncementUntilItIsAccepted() {
        AppStart.returningUser()
        AppStart.logIn("eva@example.test", "driver-password")
        val top = AppStart.start()
        // The announcement is asked for once the user's metadata has come.
        val announcement = if (top is AnnouncementActivity) top else AppStart.follow()
        assertTrue(announcement is AnnouncementActivity)
        assertTrue(AppStart.texts(announcement).toString(), "Our terms of service change" in AppStart.texts(announcement))
        // One action, so no second button.
        assertFalse(announcement.findViewById<View>(android.R.id.button2).isShown)
        // The box's link, a page of the app's own site that no screen takes, opens with a one-time token.
        AppStart.browserInstalled()
        announcement.findViewById<View>(R.id.checkbox_info_button).performClick()
        assertTrue(AppStart.follow() is OneTimeTokenActivity)
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("/profile/tott") })

        val accept = AppStart.viewWithText(announcement, "Accept")
        assertFalse(accept.isEnabled)
        AppStart.viewWithText(announcement, "I accept the new terms of service").performClick()
        assertTrue(accept.isEnabled)
        accept.performClick()

        AppStart.waitFor { announcement.isFinishing }
        val validation = AppStart.backend.received().single { it.method == "PATCH" && it.path.endsWith("/announcement_validation") }
        assertTrue(validation.body, validation.body.contains("\"tos\":true") && validation.body.contains("terms_of_service"))
    }

    @Test
    fun anAnnouncementDialogAnsweredOnceIsNotShownAgain() {
        AppStart.returningUser()
        AppStart.logIn("hugo@example.test", "driver-password")
        AppStart.start()
        AppStart.waitFor { "Electric cars near you" in Taps.texts() }
        Taps.tap("Got it")
        assertFalse("Electric cars near you" in Taps.texts())

        // The next start gets the same announcement from the server, and does not show it again.
        AppStart.start()
        AppStart.waitFor { AppStart.backend.received().count { it.path.endsWith("/announcement") } == 2 }
        AppStart.settle(1000)
        assertFalse("Electric cars near you" in Taps.texts())
    }
}
