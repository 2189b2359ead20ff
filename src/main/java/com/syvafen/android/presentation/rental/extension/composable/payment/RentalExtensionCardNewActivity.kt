/*
 * Hosts a Compose screen for adding a new credit card during a rental extension and returns the
 * added card to the caller. onCreate requires a country code, builds the view model and collects
 * its stripeActionFlow. Each emitted action makes the activity build a Stripe client from the
 * action's publishable key and hand it the client secret to run the next payment step. Results
 * reaching onActivityResult with AUTHENTICATE_REQUEST_CODE are passed to that client, and the
 * outcome goes back to the view model. The publishable key is kept in saved state so the client
 * can be rebuilt after the activity is recreated.
 */
package com.syvafen.android.presentation.rental.extension.composable.payment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager.LayoutParams.FLAG_SECURE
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

class RentalExtensionCardNewActivity : BaseActivity() {

    private var stripe: Stripe? = null
    private var publishableKey: String? = null

    lateinit var rentalExtensionCardNewViewModel: RentalExtensionCardNewViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window out of screenshots and recent-apps previews while card
        // details are on screen.
        window.setFlags(FLAG_SECURE, FLAG_SECURE)

        // Launching without the extra that create adds makes the activity throw at once.
        val countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE)
            ?: throw IllegalArgumentException("You must provide a country code")

        // Only set on recreation: rebuilding the Stripe client from the saved key lets
        // onActivityResult use stripe even if the activity was recreated while the payment step
        // was running.
        publishableKey = savedInstanceState?.getString(EXTRA_PUBLISHABLE_KEY)
            ?.also {
                initStripe(it)
            }

        setContent {
            val viewModelFactory =
                RentalExtensionCardNewViewModel.RentalExtensionCardNewViewModelFactory(
                    application,
                    this,
                    countryCode,
                    CreditCardRepository(this@RentalExtensionCardNewActivity)
                )
            // The lookup sits inside setContent and may run again on recomposition, but the
            // provider hands back the existing instance, so view-model state survives.
            rentalExtensionCardNewViewModel = ViewModelProvider(
                this,
                viewModelFactory
            )[RentalExtensionCardNewViewModel::class.java]

            // Each Stripe action the view model emits is forwarded with its key and client secret,
            // which starts the external payment step.
            consume(lifecycleScope, rentalExtensionCardNewViewModel.stripeActionFlow) { _, action ->
                onRequireStripeAction(
                    publishableKey = action.stripePublishableKey,
                    clientSecret = action.clientSecret
                )
            }
            ScreenCobaltTheme {
                with(rentalExtensionCardNewViewModel) {
                    RentalExtensionCardNewScreen(
                        uiState = uiState,
                        onUpNavigationClick = this@RentalExtensionCardNewActivity::upOrFinish,
                        onCreateCreditCardClick = ::onCreateCreditCardClick,
                        onCreditCardAdded = this@RentalExtensionCardNewActivity::setResultAndFinish
                    )
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_PUBLISHABLE_KEY, publishableKey)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Timber.i("onActivityResult requestCode=$requestCode resultCode=$resultCode data=$data")
        // Results with any other request code get no handling here beyond super.
        if (requestCode == AUTHENTICATE_REQUEST_CODE) {
            // Requires a Stripe client, created either by onRequireStripeAction or by the restore
            // step in onCreate.
            stripe!!.onPaymentResult(
                requestCode,
                data,
                object : ApiResultCallback<PaymentIntentResult> {

                    override fun onSuccess(result: PaymentIntentResult) {
                        Timber.i("onPaymentResultSuccess result=$result")
                        // An UNKNOWN outcome is reported as an error, and any other outcome is treated
                        // as success.
                        when (result.outcome) {
                            StripeIntentResult.Outcome.UNKNOWN -> rentalExtensionCardNewViewModel.onPaymentResultError(
                                IllegalStateException("Unsupported Stripe Outcome: $result")
                            )

                            else -> rentalExtensionCardNewViewModel.onStripeActionResultSuccess()
                        }
                    }

                    // Stripe errors use the same view-model handler as an UNKNOWN outcome.
                    override fun onError(e: Exception) {
                        rentalExtensionCardNewViewModel.onPaymentResultError(e)
                    }
                }
            )
        }
    }

    /**
     * The key is stored before the client is built so onSaveInstanceState can persist it. A fresh
     * client replaces any earlier one before the next action for clientSecret runs.
     */
    internal fun onRequireStripeAction(publishableKey: String, clientSecret: String) {
        Timber.i("onRequireStripeAction")
        this.publishableKey = publishableKey
        val stripe = initStripe(publishableKey)
        stripe.handleNextActionForPayment(this, clientSecret)
    }

    /**
     * Callers read the card back through getCreditCard. The boolean travels under its own extra.
     */
    internal fun setResultAndFinish(canSaveCreditCard: Boolean, creditCard: CreditCard) {
        Timber.d("setResultAndFinish canSaveCreditCard=$canSaveCreditCard creditCard=${creditCard}")
        val intent = Intent()
            .putExtra(EXTRA_CREDIT_CARD, creditCard)
            .putExtra(EXTRA_CAN_SAVE_CREDIT_CARD, canSaveCreditCard)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Sets the global PaymentConfiguration to this key and stores the new client in the stripe
     * field before returning it.
     */
    private fun initStripe(publishableKey: String) = run {
        PaymentConfiguration.init(this, publishableKey)
        Stripe(this, publishableKey).also {
            stripe = it
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out Stripe results.
         */
        private const val AUTHENTICATE_REQUEST_CODE = 50_000
        private const val EXTRA_PUBLISHABLE_KEY = "RentalExtensionCardNewActivity.PUBLISHABLE_KEY"
        private const val EXTRA_COUNTRY_CODE = "RentalExtensionCardNewActivity.COUNTRY_CODE"
        private const val EXTRA_CREDIT_CARD = "RentalExtensionCardNewActivity.CREDIT_CARD"
        private const val EXTRA_CAN_SAVE_CREDIT_CARD = "RentalExtensionCardNewActivity.CAN_SAVE_CREDIT_CARD"

        /**
         * Returns null when the extra is missing or is not a CreditCard. On API 33 and later the
         * typed lookup is tried first. If it throws, the catch falls back to the untyped lookup
         * with a safe cast.
         */
        fun getCreditCard(data: Intent): CreditCard? {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra(
                        EXTRA_CREDIT_CARD,
                        CreditCard::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    data.getParcelableExtra(
                        EXTRA_CREDIT_CARD
                    ) as? CreditCard
                }
            } catch (t: Throwable) {
                Timber.e(t, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                data.getParcelableExtra(EXTRA_CREDIT_CARD) as? CreditCard
            }
        }

        /**
         * Builds the only launch intent that supplies the country code onCreate requires.
         */
        fun create(context: Context, countryCode: String) =
            Intent(context, RentalExtensionCardNewActivity::class.java)
                .putExtra(EXTRA_COUNTRY_CODE, countryCode)
    }
}
