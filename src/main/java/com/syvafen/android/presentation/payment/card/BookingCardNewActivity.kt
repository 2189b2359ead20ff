/*
 * Hosts the add-card form for booking payment and hands the entered card back to the caller as an
 * activity result. A caller builds the launch intent with create, onCreate unpacks its extras into
 * fields, and those fields feed both the Compose screen and every analytics event. When the screen
 * submits card parameters, buildCard turns them into a CreditCard that goes into the result
 * intent, and the caller reads it back with getCard. Both extras readers try the typed API 33
 * lookup first and fall back to the deprecated untyped one.
 */
package com.syvafen.android.presentation.payment.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CardInfo
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.OrderSection
import com.syvafen.android.data.model.payment.PaymentAnalyticsEvent
import com.syvafen.android.utils.getDisplayExpirationDate
import com.syvafen.android.utils.toCardInfo
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.utils.upOrFinish
import com.raltatia.timber.Timber
import com.stripe.android.model.CardParams

class BookingCardNewActivity : ComponentActivity() {
    /**
     * Read with getLong, so a missing or null extra leaves 0 rather than null once any extras are
     * present; it stays null only when the intent has no extras at all.
     */
    private var paymentId: Long? = null
    private var paymentType: String? = null
    private var orderSection: OrderSection? = null
    private var driverFullName = ""
    private var showCreditCardCheckLabel: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the card form out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        intent?.getExtras()?.run {
            paymentId = getLong(PAYMENT_ID)
            paymentType = getString(PAYMENT_TYPE)
            // Resolves to null when the extra is absent or is not an OrderSection; the catch
            // repeats the untyped lookup if the typed call throws.
            orderSection =
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        getParcelable(
                            ORDER_SECTION,
                            OrderSection::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        getParcelable<Parcelable>(ORDER_SECTION) as? OrderSection
                    }
                } catch (t: Throwable) {
                    // Fall back to the deprecated lookup if the typed one fails
                    Timber.e(t, "Error while trying to use new getParcelable method")
                    @Suppress("DEPRECATION")
                    getParcelable<Parcelable>(ORDER_SECTION) as? OrderSection
                }
            // The current empty value is passed as the default, so a missing or null name leaves
            // driverFullName empty.
            this@BookingCardNewActivity.driverFullName =
                getString(DRIVER_FULL_NAME, driverFullName)
            showCreditCardCheckLabel =
                getBoolean(SHOW_CREDIT_CARD_CHECK_LABEL, false)
        }

        setContent {
            CobaltTheme(isInDarkTheme = false) {
                // On submit the validate event is sent first, then the card is stored under CARD
                // with RESULT_OK, and only then does finish close the screen so the caller
                // receives the result.
                PaymentCardScreen(
                    showCreditCardCheckLabel = showCreditCardCheckLabel,
                    driverFullName = driverFullName,
                    onUpNavigationClick = this@BookingCardNewActivity::upOrFinish,
                    onCreateCreditCardClick = { isDefault, cardParams ->
                        sendAnalyticsPaymentView(screenName = "/booking/payment_methods/credit_card/validate")
                        val card = buildCard(cardParams, isDefault)
                        setResult(Activity.RESULT_OK, Intent().putExtra(CARD, card))
                        finish()
                    },
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, so returning to the form from the background sends the form view
        // event again.
        sendAnalyticsPaymentView(screenName = "/booking/payment_methods/credit_card/form")
    }

    /**
     * Every built card is marked not expired and uses last4 as its title; the expiry text is
     * formatted once and reused for both subtitle and displayExpirationDate, and a null cardholder
     * name becomes an empty string.
     */
    private fun buildCard(cardParams: CardParams, isDefault: Boolean): CreditCard {
        val displayExpirationDate = cardParams.getDisplayExpirationDate(this)
        val cardInfo = cardParams.toCardInfo()

        return CreditCard(
            brand = cardParams.brand.code,
            title = cardParams.last4,
            subtitle = getString(R.string.card_list_expiry, displayExpirationDate),
            isExpired = false,
            holderName = cardParams.name.orEmpty(),
            displayExpirationDate = displayExpirationDate,
            cardInfo = cardInfo,
            isDefault = isDefault,
        )
    }

    private fun sendAnalyticsPaymentView(screenName: String) {
        // cdwLevel is always cleared, and the order fields stay null when no OrderSection was
        // passed.
        PaymentAnalyticsEvent().apply {
            this.screenName = screenName
            type = paymentType
            objectId = paymentId
            cdwLevel = null
            orderId = orderSection?.orderId
            open = orderSection?.isOpen
            instantBookable = orderSection?.isInstantBookable
        }.send()
    }

    companion object {
        /**
         * Reads the card stored under CARD by the submit handler in onCreate; yields null when
         * that extra is absent or holds another type.
         */
        fun getCard(data: Intent): CreditCard? =
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra(
                        CARD,
                        CreditCard::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    data.getParcelableExtra<Parcelable>(CARD) as? CreditCard
                }
            } catch (t: Throwable) {
                // Fall back to the deprecated lookup if the typed one fails
                Timber.e(t, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                data.getParcelableExtra<Parcelable>(CARD) as? CreditCard
            }

        /**
         * Null arguments are stored as null extras, which onCreate turns into the defaults of its
         * getters: 0 for the id, empty for the name and null for the rest.
         */
        fun create(
            context: Context,
            cardInfo: CardInfo?,
            driverFullName: String?,
            paymentId: Long?,
            paymentType: String?,
            orderSection: OrderSection?,
            showCreditCardCheckLabel: Boolean,
        ) = Intent(
            context,
            BookingCardNewActivity::class.java,
        ).putExtras(
            bundleOf(
                CARD to cardInfo,
                DRIVER_FULL_NAME to driverFullName,
                PAYMENT_TYPE to paymentType,
                PAYMENT_ID to paymentId,
                ORDER_SECTION to orderSection,
                SHOW_CREDIT_CARD_CHECK_LABEL to showCreditCardCheckLabel,
            )
        )

        /**
         * Each key carries the class name as a prefix so it does not clash with other extras on
         * the same intent; CARD is used for both the launch intent and the result intent.
         */
        private const val CARD = "BookingCardNewActivity.CARD"
        private const val DRIVER_FULL_NAME = "BookingCardNewActivity.DRIVER_FULL_NAME"
        private const val PAYMENT_TYPE = "BookingCardNewActivity.PAYMENT_TYPE"
        private const val PAYMENT_ID = "BookingCardNewActivity.PAYMENT_ID"
        private const val ORDER_SECTION = "BookingCardNewActivity.ORDER_SECTION"

        private const val SHOW_CREDIT_CARD_CHECK_LABEL =
            "BookingCardNewActivity.SHOW_CREDIT_CARD_CHECK_LABEL"
    }
}
