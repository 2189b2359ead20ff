/*
 * An activity that collects a new credit card on a Compose screen and returns it to the caller in
 * a result intent. When the view model emits a Stripe action, the activity sets up Stripe with the
 * given key and starts the payment's next action. The outcome comes back through onActivityResult
 * and is reported to the view model. The publishable key is kept in saved state so Stripe can be
 * rebuilt after recreation before that result arrives. Once the screen reports the card as added,
 * setResultAndFinish closes the activity with it.
 */
package com.syvafen.android.presentation.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.repository.CreditCardRepository
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.utils.consume
import com.raltatia.cobalt.presentation.theme.ScreenCobaltTheme
import com.raltatia.cobalt.utils.upOrFinish
import com.raltatia.timber.Timber
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult

class CardNewActivity : BaseActivity()  {
    companion object {
        private const val EXTRA_COUNTRY_CODE = "CardNewActivity.COUNTRY_CODE"
        private const val EXTRA_CREDIT_CARD = "CardNewActivity.CREDIT_CARD"
        private const val EXTRA_CAN_SAVE_CREDIT_CARD = "CardNewActivity.CAN_SAVE_CREDIT_CARD"
        private const val EXTRA_PUBLISHABLE_KEY = "CardNewActivity.PUBLISHABLE_KEY"

        /**
         * The country code is required: onCreate throws if this extra is missing.
         */
        fun create(context: Context, countryCode: String): Intent {
            return Intent(context, CardNewActivity::class.java)
                .putExtra(EXTRA_COUNTRY_CODE, countryCode)
        }

        /**
         * Get the credit card from the result intent.
         */
        fun getCreditCard(data: Intent): CreditCard? {
            // From API 33 the typed lookup is used; below that, an untyped lookup with a safe
            // cast. Either way the result is null if the extra is absent or is not a CreditCard.
            // Any throwable from the typed call leads to a retry with the untyped lookup.
            try {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra(EXTRA_CREDIT_CARD, CreditCard::class.java)
                } else {
                    data.getParcelableExtra<Parcelable>(EXTRA_CREDIT_CARD) as? CreditCard
                }
            } catch (ex: Throwable) {
                // Fall back to the deprecated lookup if the typed one fails
                Timber.e(ex, "Error while trying to use new getParcelable method")
                return data.getParcelableExtra<Parcelable>(EXTRA_CREDIT_CARD) as? CreditCard
            }
        }
    }

    /**
     * Assigned inside setContent and read in onActivityResult, so it must be set before a Stripe
     * result is delivered.
     */
    internal lateinit var cardNewViewModel: CardNewViewModel

    /**
     * Set only by initStripe, and each call replaces the previous instance.
     */
    private var stripe: Stripe? = null
    private var publishableKey: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Secure flag blocks screenshots and screen recording while card details are on screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        val countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE)
            ?: throw IllegalArgumentException("You must provide a country code")
        // Restoring the key here rebuilds stripe after recreation, so onActivityResult has an
        // instance to hand the result to.
        publishableKey = savedInstanceState?.getString(EXTRA_PUBLISHABLE_KEY)
        if (publishableKey != null) {
            initStripe(publishableKey!!)
        }
        setContent {
            val creditCardRepository = CreditCardRepository(this@CardNewActivity)
            // ViewModelProvider returns the existing view model for this activity when there is
            // one, so the factory and its repository are only used on first creation.
            cardNewViewModel = ViewModelProvider(
                this@CardNewActivity,
                CardNewViewModel.CardNewViewModelFactory(
                    application = application,
                    savedStateRegistryOwner = this@CardNewActivity,
                    countryCode = countryCode,
                    creditCardRepository = creditCardRepository
                )
            )[CardNewViewModel::class.java]
            // Each Stripe action the view model emits is passed to onRequireStripeAction, which
            // starts Stripe's next-action flow.
            lifecycleScope.consume(cardNewViewModel.stripeActionFlow, { _, stripeAction ->
                onRequireStripeAction(stripeAction.stripePublishableKey, stripeAction.clientSecret)
            })

            ScreenCobaltTheme {
                CardNewScreen(
                    uiState = cardNewViewModel.uiState,
                    onUpNavigationClick = { upOrFinish() },
                    onCreateCreditCardClick = cardNewViewModel::onCreateCreditCardClick,
                    onCreditCardAdded = { canSave, creditCard -> setResultAndFinish(canSave, creditCard) },
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key may be null here; onCreate then skips Stripe setup.
        outState.putString(EXTRA_PUBLISHABLE_KEY, publishableKey)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.i("onActivityResult requestCode=$requestCode resultCode=$resultCode data=$data")
        // Handle the result of stripe.handleNextActionForPayment
        if (requestCode == 50000) {
            stripe!!.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
                override fun onSuccess(result: PaymentIntentResult) {
                    Timber.i("onPaymentResultSuccess result=$result")
                    // Only an UNKNOWN outcome is reported as an error; every other outcome is
                    // passed on as a success.
                    if (result.outcome == StripeIntentResult.Outcome.UNKNOWN) {
                        cardNewViewModel.onPaymentResultError(
                            IllegalStateException("Unsupported Stripe Outcome: $result")
                        )
                    } else {
                        cardNewViewModel.onStripeActionResultSuccess()
                    }
                }

                override fun onError(e: Exception) {
                    cardNewViewModel.onPaymentResultError(e)
                }
            })
        }
    }

    internal fun onRequireStripeAction(stripePublishableKey: String, clientSecret: String) {
        Timber.i("onRequireStripeAction")
        // Stored before Stripe starts, so the key is saved if the activity is recreated while the
        // next-action screen is open.
        publishableKey = stripePublishableKey
        initStripe(stripePublishableKey)
            .handleNextActionForPayment(this@CardNewActivity, clientSecret)
    }

    internal fun setResultAndFinish(canSaveCreditCard: Boolean, creditCard: CreditCard) {
        Timber.d("setResultAndFinish canSaveCreditCard=$canSaveCreditCard creditCard=$creditCard")

        // The result intent carries the card and the save flag under the companion's extra keys;
        // getCreditCard reads the card back.
        setResult(
            Activity.RESULT_OK, Intent()
                .putExtra(EXTRA_CREDIT_CARD, creditCard)
                .putExtra(EXTRA_CAN_SAVE_CREDIT_CARD, canSaveCreditCard)
        )
        finish()
    }

    private fun initStripe(publishableKey: String): Stripe {
        // Sets the global payment configuration to this key before building the Stripe instance,
        // which is stored in stripe and returned.
        PaymentConfiguration.init(this, publishableKey)
        return Stripe(this, publishableKey).also {
            stripe = it
        }
    }
}
