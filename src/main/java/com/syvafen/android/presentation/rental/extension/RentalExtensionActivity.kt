/*
 * Hosts the rental date-change flow in Compose with two routes, picker and preview. Each route is
 * driven by its own view model, built for the rental id from the intent. A priced preview from the
 * picker's flow is handed to the preview view model and moves navigation to the preview. Card
 * choices come back from two card activities and feed the preview view model. When that view model
 * asks for a payment action, the activity builds a Stripe client and starts authentication, whose
 * answer comes back through onActivityResult. Success in the preview state sets RESULT_OK and
 * finishes.
 */
package com.syvafen.android.presentation.rental.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.rental.extension.composable.payment.RentalExtensionCardNewActivity
import com.syvafen.android.presentation.rental.extension.composable.payment.picker.RentalExtensionCardPickerActivity
import com.syvafen.android.presentation.rental.extension.composable.picker.RentalExtensionPickerFooter
import com.syvafen.android.presentation.rental.extension.composable.picker.RentalExtensionPickerScreen
import com.syvafen.android.presentation.rental.extension.composable.picker.RentalExtensionPickerViewModel
import com.syvafen.android.presentation.rental.extension.composable.preview.RentalExtensionPreviewScreen
import com.syvafen.android.presentation.rental.extension.composable.preview.RentalExtensionPreviewViewModel
import com.syvafen.android.utils.consume
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.timber.Timber
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult

/**
 * Moves a rental's dates: the date picker, then the priced preview with the card that pays
 * it (picked among the user's cards or added), then the confirmation. A confirmed change finishes
 * with RESULT_OK, so the rental page that opened it reloads.
 */
class RentalExtensionActivity : BaseActivity() {

    /**
     * Both are set in onCreate before setContent, so the composables can read them.
     */
    private lateinit var pickerViewModel: RentalExtensionPickerViewModel
    private lateinit var previewViewModel: RentalExtensionPreviewViewModel

    /**
     * The Stripe client and its key stay null until a payment action is needed; the key is saved,
     * so the client can be rebuilt after recreation.
     */
    private var stripe: Stripe? = null
    private var publishableKey: String? = null

    /**
     * Registered as fields, before the activity starts, as the Activity Result API needs.
     */
    private val cardPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onCardResult)
    private val cardNewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onCardNewResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 marks a missing extra; require then throws IllegalArgumentException, so the activity
        // can't open without a rental.
        val rentalId = intent.getLongExtra(EXTRA_RENTAL_ID, -1L)
        require(rentalId != -1L) { "No rental id" }
        val rentalRepository = RentalRepository(this)

        // Scoped to this activity, so both view models and their state outlive configuration
        // changes; both factories get the same repository and rental id.
        pickerViewModel = ViewModelProvider(
            this,
            RentalExtensionPickerViewModel.RentalExtensionViewModelFactory(this, rentalRepository, rentalId)
        )[RentalExtensionPickerViewModel::class.java]
        previewViewModel = ViewModelProvider(
            this,
            RentalExtensionPreviewViewModel.RentalExtensionPreviewViewModelFactory(this, rentalRepository, rentalId)
        )[RentalExtensionPreviewViewModel::class.java]

        // Rebuilds the Stripe client from a saved key, so an authentication result delivered after
        // recreation is still handled.
        publishableKey = savedInstanceState?.getString(EXTRA_PUBLISHABLE_KEY)?.also { initStripe(it) }

        // Each payment action from the preview view model starts Stripe's next action with that
        // action's key and client secret.
        consume(lifecycleScope, previewViewModel.stripeActionFlow) { _, action ->
            onRequireStripeAction(action.stripePublishableKey, action.clientSecret)
        }

        setContent {
            CobaltTheme {
                val navHostController = rememberNavController()
                // A priced preview moves on to the preview step.
                LaunchedEffect(Unit) {
                    // Collected while the content is composed; every event, including a new one
                    // while the preview is already shown, updates the preview view model.
                    pickerViewModel.rentalExtensionPreviewFlow.collect { event ->
                        previewViewModel.onPreviewLoaded(event.rentalExtensionPreview, event.startDate, event.endDate)
                        // Navigates only from another route, so repeated previews don't stack
                        // copies of the preview on the back stack.
                        if (navHostController.currentDestination?.route != ROUTE_PREVIEW) {
                            navHostController.navigate(ROUTE_PREVIEW)
                        }
                    }
                }
                // A confirmed change closes the flow.
                LaunchedEffect(previewViewModel.uiState.isSuccess) {
                    // The effect restarts whenever isSuccess changes, and it finishes only once
                    // that flag has become true.
                    if (previewViewModel.uiState.isSuccess) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                Content(navHostController)
            }
        }
    }

    @Composable
    private fun Content(navHostController: NavHostController) {
        // Read as state, so the top bar and footer recompose when navigation changes the route; it
        // is null before the NavHost has a destination.
        val route = navHostController.currentBackStackEntryAsState().value?.destination?.route
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.dashboard_rental_show_extension_title)) },
                    backgroundColor = CobaltTheme.colors.backgroundPrimary,
                    navigationIcon = {
                        IconButton(onClick = { onUp(navHostController) }) {
                            Icon(painterResource(R.drawable.ic_cobalt_arrow_left), contentDescription = null)
                        }
                    },
                    actions = {
                        if (route == ROUTE_PICKER && pickerViewModel.uiState.isResetActionVisible) {
                            // The reset action shows only on the picker, and only when the picker
                            // state allows it.
                            TextButton(onClick = pickerViewModel::onResetClick) {
                                Text(stringResource(R.string.dashboard_rental_show_extension_picker_reset))
                            }
                        }
                    }
                )
            },
            bottomBar = {
                when (route) {
                    // The picker's footer confirms the dates, which leads to a priced preview on
                    // the flow collected above.
                    ROUTE_PICKER -> RentalExtensionPickerFooter(
                        footerButtonState = pickerViewModel.uiState.footerButtonState,
                        onClick = pickerViewModel::onConfirmClick
                    )
                    // No footer is drawn for any other route, such as the null route before the
                    // graph is set.
                    ROUTE_PREVIEW -> PreviewFooter()
                }
            }
        ) { padding ->
            Box(modifier = Modifier.padding(padding).fillMaxSize()) {
                // The picker is the start destination, so popping back from the preview lands on
                // it.
                NavHost(navController = navHostController, startDestination = ROUTE_PICKER) {
                    composable(ROUTE_PICKER) {
                        RentalExtensionPickerScreen(
                            uiState = pickerViewModel.uiState,
                            onStartChange = pickerViewModel::onStartChange,
                            onEndChange = pickerViewModel::onEndChange,
                            onSwitchToEndTab = pickerViewModel::onSwitchToEndTab,
                            onErrorActionClick = pickerViewModel::onErrorActionClick
                        )
                    }
                    composable(ROUTE_PREVIEW) {
                        // Card choices open separate activities, and their results come back to
                        // onCardResult and onCardNewResult.
                        RentalExtensionPreviewScreen(
                            uiState = previewViewModel.uiState,
                            onCreditCardClick = { creditCardId, countryCode ->
                                cardPickerLauncher.launch(
                                    RentalExtensionCardPickerActivity.create(this@RentalExtensionActivity, creditCardId, countryCode)
                                )
                            },
                            onAddCreditCardClick = { countryCode ->
                                cardNewLauncher.launch(RentalExtensionCardNewActivity.create(this@RentalExtensionActivity, countryCode))
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * The confirm button of the preview: labelled with the amount to pay when there is one, and
     * disabled while the confirmation runs.
     */
    @Composable
    private fun PreviewFooter() {
        val footer = previewViewModel.uiState.footerButtonState
        val amount = footer.displayDeltaAbsoluteAmount
        Column(modifier = Modifier.fillMaxWidth().padding(Dimens.Spacing.SIZE_200)) {
            // Enabled only when the footer state allows it and nothing is loading.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = footer.enabled && !previewViewModel.uiState.isLoading,
                onClick = previewViewModel::onConfirmClick
            ) {
                // Example: a positive deltaAmount with a display amount gives the pay label with
                // that amount; a zero, negative or missing delta, or no display amount, gives the
                // plain confirm label.
                Text(
                    if (amount != null && (footer.deltaAmount?.toDouble() ?: 0.0) > 0.0) {
                        stringResource(R.string.dashboard_rental_show_extension_preview_pay, amount)
                    } else {
                        stringResource(R.string.dashboard_rental_show_extension_preview_confirm)
                    }
                )
            }
        }
    }

    private fun onUp(navHostController: NavHostController) {
        // From the preview, up goes back to the picker; from the picker, it leaves the flow.
        if (!navHostController.popBackStack()) {
            // popBackStack returns false when only the start destination is left, which is when
            // the picker is shown.
            finish()
        }
    }

    private fun onCardResult(result: ActivityResult) {
        // Cancelled results and results without data change nothing, and neither does a null card
        // from getCreditCard.
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let(RentalExtensionCardPickerActivity::getCreditCard)?.let(previewViewModel::onCreditChange)
        }
    }

    private fun onCardNewResult(result: ActivityResult) {
        // Same handling for a newly added card, read through the new-card activity's own
        // getCreditCard.
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let(RentalExtensionCardNewActivity::getCreditCard)?.let(previewViewModel::onCreditChange)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null key is saved as null and restores no client.
        outState.putString(EXTRA_PUBLISHABLE_KEY, publishableKey)
    }

    @Deprecated("Stripe's authentication answers through onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Stripe's authentication of the payment, started by onRequireStripeAction.
        val stripe = stripe ?: return
        // Stripe reports through the callback only for results of the authentication it started;
        // other results pass through untouched.
        stripe.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                Timber.i("onPaymentResult $result")
                // Only SUCCEEDED counts; any other outcome, a cancelled authentication for
                // instance, goes to the view model as an error naming that outcome.
                when (result.outcome) {
                    StripeIntentResult.Outcome.SUCCEEDED -> previewViewModel.onPaymentResultSuccess()
                    else -> previewViewModel.onPaymentResultError(IllegalStateException("Payment not authenticated: outcome ${result.outcome}"))
                }
            }

            override fun onError(e: Exception) {
                // Failures to read the result take the same error path as an unsuccessful outcome.
                previewViewModel.onPaymentResultError(e)
            }
        })
    }

    private fun onRequireStripeAction(publishableKey: String, clientSecret: String) {
        Timber.i("onRequireStripeAction")
        // Stored before starting, so onSaveInstanceState keeps it if the activity is recreated
        // while authentication runs.
        this.publishableKey = publishableKey
        // Starts the authentication for the payment named by the client secret; its answer arrives
        // in onActivityResult.
        initStripe(publishableKey).handleNextActionForPayment(this, clientSecret)
    }

    private fun initStripe(publishableKey: String): Stripe {
        // Sets the key for the Stripe SDK as a whole, then creates the client that
        // onActivityResult uses.
        PaymentConfiguration.init(this, publishableKey)
        return Stripe(this, publishableKey).also { stripe = it }
    }

    companion object {
        /**
         * Routes of the NavHost, compared with the current destination to choose the footer and
         * the top bar actions.
         */
        private const val ROUTE_PICKER = "picker"
        private const val ROUTE_PREVIEW = "preview"
        private const val EXTRA_RENTAL_ID = "RentalExtensionActivity.RENTAL_ID"
        private const val EXTRA_PUBLISHABLE_KEY = "RentalExtensionActivity.PUBLISHABLE_KEY"

        /**
         * Builds the intent with the rental id that onCreate requires.
         */
        fun create(context: Context, rentalId: Long): Intent =
            Intent(context, RentalExtensionActivity::class.java).putExtra(EXTRA_RENTAL_ID, rentalId)
    }
}
