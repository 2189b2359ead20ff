package com.syvafen.android.presentation

import com.syvafen.android.AppStart
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start's links, apart from MainActivityStartTest since the owner survey the app offers
 * once per process outlives a test: the app's web URLs open through the router into the main screen's
 * tab, and a secondary driver's invitation link opens its accept dialog over the rentals tab.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityLinksTest {

    @Test
    fun theRentalsLinksOpenTheRentalsTabAndTheInvitationDialog() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")

        val rentals = AppStart.start("https://www.carshare.example/dashboard/rentals") as MainActivity
        assertEquals(R.id.navigation_rentals, rentals.bottomNavigationView.selectedItemId)

        val invitation = AppStart.start(
            "https://www.carshare.example/mobile?rental_id=1001&secondary_driver_request_id=1&title=Drive%20with%20Lucas" +
                "&message=Lucas%20adds%20you%20as%20a%20driver&positive_button_title=Accept&negative_button_title=Decline" +
                "#secondary_driver_request_accept"
        ) as MainActivity
        assertEquals(R.id.navigation_rentals, invitation.bottomNavigationView.selectedItemId)
        assertTrue(invitation.supportFragmentManager.findFragmentByTag("SecondaryDriverAcceptDialogFragment") != null)
    }
}
