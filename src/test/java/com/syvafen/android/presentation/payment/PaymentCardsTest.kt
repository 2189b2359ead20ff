package com.syvafen.android.presentation.payment

import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.presentation.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From the start: the account tab's "Payment methods" opens the driver's payment cards; the
 * stand-in's card is listed (its holder); in edit mode a tap on it asks for a confirmation, and
 * confirming deletes it at the stand-in and from the list, which then shows the empty state. An
 * expired card's row shows its expiry as such, on a screen with its own top bar only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PaymentCardsTest {

    @Test
    fun theCardIsListedAndDeletedAfterConfirmation() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        AppStart.start(MainActivity.create(AppStart.app, "https://www.carshare.example/account"))
        Taps.tap("Payment methods")
        val cards = AppStart.follow()
        assertTrue(Taps.texts().toString(), Taps.texts().any { it.contains("Dana Martin") })

        // The top bar's edit action (an icon without text), then the card, then the confirmation.
        Taps.tapUnlabelled(cards.window.decorView)
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Delete a card"))
        Taps.tap(Taps.texts().first { it.contains("Dana Martin") })
        assertTrue(Taps.texts().toString(), Taps.texts().contains("Delete this card?"))
        Taps.tap("Delete")

        assertTrue(AppStart.backend.received().any { it.method == "DELETE" && it.path.endsWith("credit_cards/1") })
        val left = Taps.texts()
        assertFalse(left.toString(), left.any { it.contains("Dana Martin") })
        assertTrue(left.toString(), left.any { it.contains("You have no saved card yet.") })
    }

    @Test
    fun anExpiredCardShowsItsExpiryUnderTheScreensOwnBar() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        AppStart.backend.state().get("credit_cards", 1).apply {
            addProperty("is_expired", true)
            addProperty("expiration_date", "01/24")
        }
        AppStart.start(MainActivity.create(AppStart.app, "https://www.carshare.example/account"))
        Taps.tap("Payment methods")
        val cards = AppStart.follow()
        assertNull(cards.actionBar)
        AppStart.waitFor { "Expired 01/24" in Taps.texts() }
    }
}
