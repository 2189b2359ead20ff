package com.syvafen.android.presentation.card

import androidx.lifecycle.SavedStateHandle
import backend.Billing
import com.stripe.android.model.CardParams
import com.syvafen.android.AppStart
import com.syvafen.android.data.repository.CreditCardRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A new card is saved only once the card processor has made a payment method of it: a card
 * it declines shows the processor's refusal and reaches no card list; an accepted one is saved at the
 * backend under its payment method.
 */
@RunWith(RobolectricTestRunner::class)
class CardNewViewModelTest {

    @After
    fun declineCardsAgain() = Billing.reset()

    private fun addCard(): CardNewViewState {
        val model = CardNewViewModel(AppStart.app, SavedStateHandle(), "FR", CreditCardRepository(AppStart.app))
        model.onCreateCreditCardClick(true, CardParams("4000000000000002", 12, 2030, "123"))
        AppStart.waitFor { !model.uiState.isLoading }
        return model.uiState
    }

    private fun savedCards() = AppStart.backend.received().count { it.method == "POST" && it.path.endsWith("credit_cards") }

    @Test
    fun aDeclinedCardIsNotSavedAndAnAcceptedOneIs() {
        AppStart.logIn("dana@example.test", "driver-password")

        val declined = addCard()
        assertEquals("Your card was declined.", declined.error?.message)
        assertNull(declined.creditCardAddedEvent)
        assertEquals(0, savedCards())

        Billing.acceptCards(true)
        val accepted = addCard()
        assertNull(accepted.error)
        assertNotNull(accepted.creditCardAddedEvent)
        assertEquals(1, savedCards())
    }
}
