/*
 * Shows a card-entry screen in a window marked secure and hands the entered card back to the
 * caller as the activity result. onCreate must read the intent extras before setContent, because
 * the screen takes the driver name and check-label flag as they stand at that moment. The payment
 * id, type and order section read there are kept in fields that every analytics event reads later.
 * A form-view event is sent from onStart, and a validate event is sent just before the result is
 * set and the activity finishes.
 */
package com.syvafen.android.presentation.payment.card

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.os.bundleOf
import com.syvafen.android.data.model.payment.CardInfo
import com.syvafen.android.data.model.payment.OrderSection
import com.syvafen.android.data.model.payment.PaymentAnalyticsEvent
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.utils.upOrFinish
import com.raltatia.timber.Timber

class PaymentCardActivity : ComponentActivity() {

    companion object {
        /**
         * Keys are prefixed with the class name so they do not clash with other extras in the same
         * intent or result.
         */
        private const val PAYMENT_ID = "PaymentCardActivity.PAYMENT_ID"
        private const val PAYMENT_TYPE = "PaymentCardActivity.PAYMENT_TYPE"
        private const val CARD_INFO = "PaymentCardActivity.CARD_INFO"
        private const val SAVE_CREDIT_CARD = "PaymentCardActivity.SAVE_CREDIT_CARD"
        private const val DRIVER_FULL_NAME = "PaymentCardActivity.DRIVER_FULL_NAME"
        private const val ORDER_SECTION = "PaymentCardActivity.ORDER_SECTION"
        private const val SHOW_CREDIT_CARD_CHECK_LABEL = "PaymentCardActivity.SHOW_CREDIT_CARD_CHECK_LABEL"

        /**
         * A null orderId is stored as a null extra, and it is read back below as a null payment id.
         */
        fun create(
                context: Context,
                cardInfo: CardInfo?,
                driverFullName: String?,
                orderId: Long?,
                orderType: String?,
                orderSection: OrderSection?,
                showCreditCardCheckLabel: Boolean
        ): Intent =
                Intent(context, PaymentCardActivity::class.java)
                        .putExtras(
                                bundleOf(
                                        CARD_INFO to cardInfo,
                                        DRIVER_FULL_NAME to driverFullName,
                                        PAYMENT_TYPE to orderType,
                                        PAYMENT_ID to orderId,
                                        ORDER_SECTION to orderSection,
                                        SHOW_CREDIT_CARD_CHECK_LABEL to showCreditCardCheckLabel
                                )
                        )
    }

    /**
     * This initial value is kept when the extra is absent, because onCreate passes it as the
     * getString default.
     */
    var driverFullName = ""
    var showCreditCardCheckLabel = false

    private var paymentId: Long? = null
    private var paymentType: String? = null
    private var orderSection: OrderSection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots and hides the card form in the recent-apps preview; it is
        // set before any content is shown.
        window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        )

        intent?.extras?.let { extras ->
            paymentId = extras.get(PAYMENT_ID) as? Long
            paymentType = extras.getString(PAYMENT_TYPE)
            // Ends as null when the extra is missing or is not an OrderSection, so every analytics
            // field taken from it is then null too.
            orderSection =
                    try {
                        // The typed getParcelable overload exists only from API 33; older devices
                        // use the deprecated untyped one with a cast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            extras.getParcelable(ORDER_SECTION, OrderSection::class.java)
                        } else {
                            extras.getParcelable(ORDER_SECTION) as? OrderSection
                        }
                    } catch (e: Throwable) {
                        // Fall back to the older getter if the typed one fails
                        Timber.e(e, "Error while trying to use new getParcelable method")
                        extras.getParcelable(ORDER_SECTION) as? OrderSection
                    }

            driverFullName = extras.getString(DRIVER_FULL_NAME, driverFullName)
            // A missing extra reads as false, so the label stays hidden unless the caller asks for
            // it.
            showCreditCardCheckLabel = extras.getBoolean(SHOW_CREDIT_CARD_CHECK_LABEL)
        }

        setContent {
            CobaltTheme {
                // The arguments are positional: label flag, driver name, back action, then the
                // submit callback that receives the save choice and the card parameters.
                PaymentCardScreen(
                        showCreditCardCheckLabel,
                        driverFullName,
                        { upOrFinish() },
                        { saveCardPayment, cardParams ->
                            sendAnalyticsPaymentView("/booking/payment_methods/credit_card/validate")
                            // The card parameters and save choice are returned under the same key
                            // names as the intent keys; the validate event is sent before
                            // finishing so it still carries this activity's payment fields.
                            setResult(
                                    RESULT_OK,
                                    Intent()
                                            .putExtra(CARD_INFO, cardParams)
                                            .putExtra(SAVE_CREDIT_CARD, saveCardPayment)
                            )
                            finish()
                        }
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, so the form-view event can be sent
        // more than once, for example after returning from the background.
        sendAnalyticsPaymentView("/booking/payment_methods/credit_card/form")
    }

    /**
     * Builds the event from the fields set in onCreate; cdwLevel is always sent as null from this
     * screen.
     */
    fun sendAnalyticsPaymentView(screenName: String) {
        PaymentAnalyticsEvent()
                .apply {
                    this.screenName = screenName
                    type = paymentType
                    objectId = paymentId
                    cdwLevel = null
                    orderId = orderSection?.orderId
                    open = orderSection?.isOpen
                    instantBookable = orderSection?.isInstantBookable
                }
                .send()
    }
}
