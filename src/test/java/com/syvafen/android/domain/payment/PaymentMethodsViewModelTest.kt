/*
 * Builds a PaymentMethodsViewModel opened from the payment page with a personal card and a
 * business card, and checks its uiState after each action. setUp starts a BackendServer and points
 * the app at it before EndpointManager.initEndpoint, so the real card and payment repositories the
 * model holds reach that server. tearDown clears the tunnel and stops the server. model() fixes
 * country FR, the CREDIT_CARD and PAYPAL methods and a named business account, leaving the card
 * list, isOpen and isBusinessTrip for each test to vary.
 */
package com.syvafen.android.domain.payment

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.AppEndpointSetting
import backend.BackendServer
import com.syvafen.android.config.Env
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.CreditCardRepository
import com.syvafen.android.data.repository.PaymentRepository
import com.syvafen.android.presentation.payment.paymentmethods.PaymentMethodsFragment.OpenFrom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Rules of the payment-method picker (PaymentMethodsViewModel) opened from the payment page,
 * where it works on the cards the page passed in: which method a choice stands for, removing a card
 * (and edit mode ending with the last personal card), and when the business account may pay.
 */
// A plain Application hosts the view model.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentMethodsViewModelTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Started before each test and stopped after it.
     */
    private val server = BackendServer()

    /**
     * Ids 1 and 2, with titles ending in 4241 and 4242; only isBusiness differs between the two
     * cards.
     */
    private val personal = card(1L, isBusiness = false)
    private val business = card(2L, isBusiness = true)

    @Before
    fun setUp() {
        server.start()
        // Must come before initEndpoint so the endpoint is taken from this setting.
        AppEndpointSetting.pointAppAt(context, server)
        EndpointManager.initEndpoint(context)
    }

    @After
    fun tearDown() {
        Env.setTunnel(null)
        server.stop()
    }

    private fun card(id: Long, isBusiness: Boolean) = CreditCard(
        brand = "VISA", title = "•••• 424$id", isExpired = false, holderName = "Dana Driver",
        id = id, isDefault = false, isBusiness = isBusiness
    )

    /**
     * The defaults describe an open business trip, the case in which the business account may pay;
     * tests turn off one flag at a time.
     */
    private fun model(
        cards: List<CreditCard>,
        isOpen: Boolean = true,
        isBusinessTrip: Boolean = true,
    ) = PaymentMethodsViewModel(
        cardRepository = CreditCardRepository(context),
        paymentRepository = PaymentRepository(context),
        openFrom = OpenFrom.PAYMENT_PAGE,
        isOpen = isOpen,
        countryCode = "FR",
        cardsList = cards,
        paymentMethods = arrayListOf(PaymentMethodType.CREDIT_CARD, PaymentMethodType.PAYPAL),
        isBusinessTrip = isBusinessTrip,
        businessAccountName = "Acme",
    )

    @Test
    fun aChoiceOtherThanPaypalIsACardAndSelectsOnlyThatCard() {
        val model = model(listOf(personal, business))

        // PayPal is kept as the chosen method as it is.
        model.setPaymentMethodSelected(PaymentMethodType.PAYPAL)
        assertEquals(PaymentMethodType.PAYPAL, model.uiState.paymentMethodSelected)

        // BUSINESS with a card counts as CREDIT_CARD, and only that card is marked selected:
        // [false, true] for personal, business.
        model.setPaymentMethodSelected(PaymentMethodType.BUSINESS, business)
        assertEquals(PaymentMethodType.CREDIT_CARD, model.uiState.paymentMethodSelected)
        assertEquals(listOf(false, true), model.uiState.cardsList!!.map { it.isSelected })
    }

    @Test
    fun removingTheLastPersonalCardEndsEditModeAndACancelledRemovalKeepsTheCard() {
        val model = model(listOf(personal, business))
        // Edit mode is turned on so the test can see it end.
        model.setEditMode(true)

        // A request only raises the confirmation alert; the card is not removed yet.
        model.onDeleteCardRequest(personal)
        assertTrue(model.uiState.showDeleteCardAlert)
        model.dismissDeleteCardAlert()
        assertFalse(model.uiState.showDeleteCardAlert)
        // Dismissing the alert cancels the removal, so both cards remain.
        assertEquals(2, model.uiState.cardsList!!.size)

        model.onDeleteCardRequest(personal)
        model.onDeleteCardConfirm()
        // Idles the main looper so work the confirmation posted there finishes before uiState is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the business card is left, so hasPersonalCards is false and edit mode has ended.
        assertEquals(listOf(business), model.uiState.cardsList)
        assertFalse(model.uiState.hasPersonalCards)
        assertFalse(model.uiState.isEditMode)
    }

    @Test
    fun theBusinessAccountPaysOnlyOpenBusinessTripsWithABusinessCardOutsideEditMode() {
        // Open business trip with a business card: the business account may pay.
        assertTrue(model(listOf(personal, business)).uiState.isBusinessPaymentMethodEnabled)
        // No business card, so the business account is disabled.
        assertFalse(model(listOf(personal)).uiState.isBusinessPaymentMethodEnabled)
        // A closed state or a non-business trip each disable it on its own.
        assertFalse(model(listOf(personal, business), isOpen = false).uiState.isBusinessPaymentMethodEnabled)
        assertFalse(model(listOf(personal, business), isBusinessTrip = false).uiState.isBusinessPaymentMethodEnabled)

        val model = model(listOf(personal, business))
        model.setEditMode(true)
        // Edit mode alone disables it too.
        assertFalse(model.uiState.isBusinessPaymentMethodEnabled)
    }
}
