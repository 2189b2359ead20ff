/*
 * Lets the user view, pick, add and delete payment methods inside a hosting activity, and hands
 * the final choice back through the activity result. A Bundle built by createArgs feeds onCreate,
 * which reads every value and passes most of them to a PaymentMethodsViewModel factory. The
 * Compose screen reads the view model's uiState, and the view model calls back into moveToNextStep
 * and onAddCardClick. Add-card screens report back through two result launchers, which must be
 * registered in onCreate. The host activity's result is written by setResult and read by
 * getCardList and getPaymentMethodSelected.
 */
package com.syvafen.android.presentation.payment.paymentmethods

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.AnalyticsUtilsPayment
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.OrderSection
import com.syvafen.android.data.repository.CreditCardRepository
import com.syvafen.android.data.repository.PaymentRepository
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.domain.payment.PaymentMethodsViewModel
import com.syvafen.android.domain.payment.PaymentMethodsViewState
import com.syvafen.android.presentation.BaseComposeFragment
import com.syvafen.android.presentation.card.CardNewActivity
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.presentation.payment.PaymentActivity
import com.syvafen.android.presentation.payment.card.BookingCardNewActivity
import com.syvafen.android.presentation.payment.paymentmethods.composable.PaymentMethodsDeleteCardAlert
import com.syvafen.android.presentation.payment.paymentmethods.composable.PaymentMethodsErrorAlert
import com.syvafen.android.presentation.payment.paymentmethods.composable.PaymentMethodsList
import com.syvafen.android.presentation.payment.paymentmethods.composable.PaymentMethodsTopAppBar
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.ScreenCobaltTheme
import com.raltatia.timber.Timber
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PaymentMethodsFragment : BaseComposeFragment() {

    /**
     * Sets which analytics paths are sent, what follows after a new card is added, and whether
     * choosing a method closes the screen. It travels in the arguments as its ordinal, so
     * reordering the entries changes how existing bundles are read.
     */
    enum class OpenFrom {
        ACCOUNT_MENU, PAYMENT_PAGE, PAYMENT_FLOW
    }

    /**
     * Created in onCreate, so every later callback relies on onCreate having run first.
     */
    private lateinit var paymentMethodsViewModel: PaymentMethodsViewModel

    private var paymentType: String? = null
    private var paymentId: Long? = null
    private var countryCode: String? = null
    private var orderSection: OrderSection? = null
    /**
     * Both launchers are assigned in buildResultLaunchers during onCreate. They must exist before
     * onAddCardClick can launch anything.
     */
    private lateinit var cardNewResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var bookingCardNewResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Only forwarded to the booking add-card screen; the fragment does not use it otherwise.
     */
    private var showCardCheckLabel = false
    /**
     * Chooses the add-card screen. When true, CardNewActivity is used and needs a country code.
     * When false, BookingCardNewActivity is used with the order data.
     */
    private var isPaymentSourceForPricingFlow = false
    private var isBusinessTrip = false
    internal lateinit var openFrom: OpenFrom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The original arguments are kept across recreation. Without them, the fragment
        // cannot be configured and creation fails.
        val args = arguments ?: throw IllegalStateException()
        paymentType = args.getString("PaymentMethodsFragment.PAYMENT_TYPE")
        // createArgs writes the id only for a non-null id, so an absent key means null.
        paymentId = if (args.containsKey("PaymentMethodsFragment.PAYMENT_ID")) {
            args.getLong("PaymentMethodsFragment.PAYMENT_ID")
        } else {
            null
        }
        countryCode = args.getString("PaymentMethodsFragment.COUNTRY_CODE")

        // On API 33 and above the typed lookup is tried first. If it throws, the untyped
        // deprecated lookup runs with a safe cast, so a value of another type becomes null instead
        // of failing.
        orderSection = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(
                    "PaymentMethodsFragment.ORDER_SECTION",
                    OrderSection::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>("PaymentMethodsFragment.ORDER_SECTION") as? OrderSection
            }
        } catch (throwable: Throwable) {
            Timber.e(throwable, "Error while trying to use new getParcelable method")
            @Suppress("DEPRECATION")
            args.getParcelable<Parcelable>("PaymentMethodsFragment.ORDER_SECTION") as? OrderSection
        }

        // Bundle.getBoolean returns false for a missing key, so every flag that createArgs left at
        // its default reads back as false.
        showCardCheckLabel =
            args.getBoolean("PaymentMethodsFragment.SHOW_CARD_CHECK_LABEL")

        isBusinessTrip =
            args.getBoolean("PaymentMethodsFragment.IS_BUSINESS_TRIP")

        isPaymentSourceForPricingFlow =
            args.getBoolean("PaymentMethodsFragment.IS_PAYMENT_SOURCE_FOR_PRICING_FLOW")

        // Bundle.getInt returns 0 for a missing key, so a bundle without this entry opens as
        // ACCOUNT_MENU. An ordinal outside the enum's range throws here.
        openFrom = OpenFrom.values()[args.getInt("PaymentMethodsFragment.OPEN_FROM")]

        // A missing list falls back to an empty list, so the view model never gets a null list
        // from here.
        val cards = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelableArrayList("PaymentMethodsFragment.CARDS_LIST", CreditCard::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelableArrayList<CreditCard>("PaymentMethodsFragment.CARDS_LIST")
        } ?: arrayListOf()

        val paymentMethodSelected = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(
                    "PaymentMethodsFragment.PAYMENT_METHOD_SELECTED",
                    PaymentMethodType::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED") as? PaymentMethodType
            }
        } catch (throwable: Throwable) {
            Timber.e(throwable, "Error while trying to use new getParcelable method")
            @Suppress("DEPRECATION")
            args.getParcelable<Parcelable>("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED") as? PaymentMethodType
        }

        val paymentMethods = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelableArrayList(
                "PaymentMethodsFragment.PAYMENT_METHODS", PaymentMethodType::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            args.getParcelableArrayList<PaymentMethodType>("PaymentMethodsFragment.PAYMENT_METHODS")
        } ?: arrayListOf()

        val accountName = args.getString("PaymentMethodsFragment.BUSINESS_ACCOUNT_NAME")

        val title = args.getString("PaymentMethodsFragment.TITLE")
        val note = args.getString("PaymentMethodsFragment.NOTE")
        val enableAddCreditCard = args.getBoolean("PaymentMethodsFragment.ENABLE_ADD_CREDIT_CARD")
        val showTopBar = args.getBoolean("PaymentMethodsFragment.SHOW_TOP_BAR")

        // The repositories are built fresh on each onCreate. The factory only uses them when the
        // ViewModelProvider holds no view model yet.
        val cardsRepository = CreditCardRepository(requireContext())
        val paymentRepository = PaymentRepository(requireContext())
        // The factory gets bound references to moveToNextStep and onAddCardClick, so the view
        // model can ask this fragment to navigate or open the add-card screen. The selected card
        // id is always passed as null.
        val paymentMethodsViewModelFactory = PaymentMethodsViewModel.PaymentMethodsViewModelFactory(
            savedStateRegistryOwner = this,
            cardRepository = cardsRepository,
            paymentRepository = paymentRepository,
            openFrom = openFrom,
            title = title,
            note = note,
            showTopBar = showTopBar,
            enableAddCreditCard = enableAddCreditCard,
            paymentId = paymentId,
            isOpen = orderSection?.isOpen ?: false,
            countryCode = countryCode,
            cardsList = cards,
            selectedCardId = null,
            paymentType = paymentType,
            paymentMethods = paymentMethods,
            paymentMethodSelected = paymentMethodSelected,
            isBusinessTrip = isBusinessTrip,
            businessAccountName = accountName,
            moveToNextStep = ::moveToNextStep,
            launchCardNewCallback = ::onAddCardClick
        )

        // registerForActivityResult must be called before the fragment reaches STARTED. Calling it
        // here, before the view model is fetched, meets that rule.
        buildResultLaunchers()

        // After recreation the provider returns the view model it already holds. The factory's
        // freshly read arguments then take effect only when no view model exists yet.
        paymentMethodsViewModel = ViewModelProvider(
            this,
            paymentMethodsViewModelFactory
        ).get(PaymentMethodsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The content reads uiState, so recomposition follows the view model's state changes.
        setContent {
            ScreenCobaltTheme {

                SystemUiController(paymentMethodsViewModel.uiState)

                Scaffold(
                    topBar = {
                        if (paymentMethodsViewModel.uiState.showTopBar) {
                            PaymentMethodsTopAppBar(
                                uiState = paymentMethodsViewModel.uiState,
                                configuration = ExtendedTopAppBarConfiguration().navigation(NavigationType.UP, activity),
                                onUpClick = {
                                    setResult(paymentMethodsViewModel.uiState)
                                    requireActivity().finish()
                                },
                                onActionClick = {
                                    paymentMethodsViewModel.setEditMode(!paymentMethodsViewModel.uiState.isEditMode)
                                }
                            )
                        }
                    },
                ) { padding ->
                    PaymentMethodsScreen(
                        modifier = Modifier.padding(padding),
                        model = paymentMethodsViewModel
                    )
                }
            }
            // Runs on every recomposition, so the host's next button stays in step with the card
            // list. For example, if no card has isSelected set, or cardsList is null, the button
            // is disabled.
            getPaymentActivity()?.nextButton?.isEnabled = paymentMethodsViewModel.uiState.cardsList?.any { it.isSelected } ?: false
        }
        // Both bindings do nothing if the host is not a PaymentActivity. The back callback,
        // however, is always added.
        bindNextButton()
        bindOnBackPress(paymentMethodsViewModel)

        // Events are collected in the view's lifecycle scope, so collection stops when the view is
        // destroyed. Only progress and delete events are handled; all other events are ignored.
        paymentMethodsViewModel.paymentMethodsEventFlow
            .onEach { event ->
                when (event) {
                    is PaymentMethodsViewModel.Event.ProgressButton.StartProgress -> {
                        getPaymentActivity()?.nextButton?.startProgress()
                    }
                    is PaymentMethodsViewModel.Event.ProgressButton.StopProgress -> {
                        getPaymentActivity()?.nextButton?.stopProgress()
                    }
                    is PaymentMethodsViewModel.Event.CardEvent.Delete -> {
                        onDeleteCard(event.card, event.paymentMethodsViewState)
                    }
                    else -> Unit
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Shows the first matching state: loading wins over error, and error wins over content. For
     * example, a state with isLoading true and an error set shows only the Loader.
     */
    @Composable
    fun PaymentMethodsScreen(
        modifier: Modifier = Modifier,
        model: PaymentMethodsViewModel
    ) {
        val state = model.uiState

        when {
            state.isLoading -> Loader()
            state.error != null -> {
                // The retry action reloads the credit cards through the view model.
                ErrorView(
                    error = state.error,
                    action = { model.loadCreditCards() },
                )
            }
            else -> {
                // The alerts are drawn over the list or the empty view, not in place of them.
                if (state.errorAlert != null) PaymentMethodsErrorAlert(model)
                if (state.showDeleteCardAlert) PaymentMethodsDeleteCardAlert(model)

                when {
                    state.hasPersonalCards || state.enableAddCreditCard -> {
                        // In the pricing flow the add action needs countryCode from createArgs; the
                        // !! throws if it was not passed. A selection updates the result at once, and from
                        // PAYMENT_PAGE it also closes the screen.
                        PaymentMethodsList(
                            uiState = state,
                            onAddCardClick = { onAddCardClick(countryCode) },
                            onDeleteCardRequest = model::onDeleteCardRequest,
                            onPaymentMethodClick = { method, card ->
                                model.setPaymentMethodSelected(method, card)
                                setResult(model.uiState)
                                if (openFrom == OpenFrom.PAYMENT_PAGE) requireActivity().finish()
                            }
                        )
                    }
                    else -> {
                        // Shown when there are no personal cards and adding a card is disabled.
                        // The message joins two string resources with a line break.
                        val description =
                            stringResource(R.string.card_list_footer) + "\n" +
                                stringResource(R.string.card_list_empty_message)
                        ErrorView(
                            imageResId = R.drawable.il_cobalt_hand_with_card,
                            message = description
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // PAYMENT_PAGE falls into the else branch, so it reports the booking "index" view, and
        // PAYMENT_FLOW reports the "page" view.
        when (openFrom) {
            OpenFrom.ACCOUNT_MENU -> {
                AnalyticsUtils.sendView("/more/payment_methods/index")
            }
            OpenFrom.PAYMENT_FLOW -> {
                sendAnalyticsPaymentView("/booking/payment_methods/page")
            }
            else -> {
                sendAnalyticsPaymentView("/booking/payment_methods/index")
            }
        }
    }

    /**
     * Colours the system bars to match the screen. Edit mode uses the neutral background; every
     * other mode uses the secondary background.
     */
    @Composable
    fun SystemUiController(state: PaymentMethodsViewState) {
        val systemUiController = rememberSystemUiController()

        if (state.isEditMode) {
            systemUiController.setSystemBarsColor(color = CobaltTheme.colors.backgroundNeutral)
        } else {
            systemUiController.setSystemBarsColor(color = CobaltTheme.colors.backgroundSecondary)
        }
    }

    /**
     * Confirms the deletion with a toast and writes the result right away. The card list therefore
     * stays current even if the screen is then closed without another update.
     */
    private fun onDeleteCard(card: CreditCard, state: PaymentMethodsViewState) {
        Toast.makeText(
            requireContext(),
            getString(R.string.card_list_delete_confirm, card.title),
            Toast.LENGTH_SHORT
        ).show()

        // Uses the state carried by the event, not the current uiState, so the result matches the
        // list as it was after the deletion.
        setResult(state)

        if (openFrom == OpenFrom.ACCOUNT_MENU) {
            AnalyticsUtils.sendView("/more/payment_methods/credit_card/deleted")
        } else {
            sendAnalyticsPaymentView("/booking/payment_methods/credit_card/deleted")
        }
    }

    private fun buildResultLaunchers() {
        cardNewResultLauncher = buildCardNewResultLauncher { intent ->
            CardNewActivity.getCreditCard(intent)
        }
        bookingCardNewResultLauncher = buildCardNewResultLauncher { intent ->
            BookingCardNewActivity.getCard(intent)
        }
    }

    /**
     * A result is used only when it has data, RESULT_OK, and a card the extractor can read. Any
     * other result, such as a cancel, leaves the list unchanged.
     */
    private fun buildCardNewResultLauncher(extractCard: (Intent) -> CreditCard?): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.let { data ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val creditCard = extractCard.invoke(data)
                    creditCard?.let { card ->
                        setResultCardNew(card)
                    }
                }
            }
        }
    }

    /**
     * The view model gets the card first, so the uiState written as the result already contains
     * it. From ACCOUNT_MENU the card is only added, and the screen stays open.
     */
    private fun setResultCardNew(card: CreditCard) {
        paymentMethodsViewModel.onAddCard(card)

        when (openFrom) {
            OpenFrom.PAYMENT_PAGE -> {
                setResult(paymentMethodsViewModel.uiState)
                requireActivity().finish()
            }
            OpenFrom.PAYMENT_FLOW -> {
                // In the payment flow the new card is submitted straight away, as a tap on the
                // next button would do.
                paymentMethodsViewModel.submitPaymentSourceForPricing()
            }
            else -> Unit
        }
    }

    /**
     * Public because the view model calls it through the factory callback and the list's add
     * action calls it too.
     */
    fun onAddCardClick(countryCode: String?) {
        if (isPaymentSourceForPricingFlow) {
            launchCardNewActivity(countryCode!!)
        } else {
            launchBookingCardNewActivity()
        }
    }

    private fun launchCardNewActivity(countryCode: String) {
        sendAnalyticsPaymentView("/booking/payment_methods/credit_card/form")

        // The new card returns through cardNewResultLauncher and is read with
        // CardNewActivity.getCreditCard.
        val intent = CardNewActivity.create(requireContext(), countryCode)
        cardNewResultLauncher.launch(intent)
    }

    private fun launchBookingCardNewActivity() {

        // Every order-related value is null when no order section was passed.
        val driverName = orderSection?.driverFullName
        val intent = BookingCardNewActivity.create(
            context = requireContext(),
            cardInfo = null,
            driverFullName = driverName,
            paymentId = paymentId,
            paymentType = paymentType,
            orderSection = orderSection,
            showCreditCardCheckLabel = showCardCheckLabel
        )
        bookingCardNewResultLauncher.launch(intent)
    }

    /**
     * Does nothing unless the host is a PaymentActivity.
     */
    fun moveToNextStep(deeplink: String) {
        getPaymentActivity()?.moveToNextStep(Uri.parse(deeplink))
    }

    private fun getPaymentActivity(): PaymentActivity? {
        return activity as? PaymentActivity
    }

    /**
     * The callback is tied to the view's lifecycle, so it is removed when the view is destroyed.
     * While it is active, back always stores the result before finishing.
     */
    private fun bindOnBackPress(paymentPaymentsViewModel: PaymentMethodsViewModel) {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    setResult(paymentPaymentsViewModel.uiState)
                    requireActivity().finish()
                }
            }
        )
    }

    /**
     * Writes the cards and the selected method under the same keys used for the arguments, and
     * getCardList and getPaymentMethodSelected read them back. RESULT_OK is set even when nothing
     * is selected.
     */
    internal fun setResult(state: PaymentMethodsViewState) {

        // The PayPal analytics view is sent each time the result is written with PayPal selected.
        // It can therefore fire more than once per visit, on selection, on delete and when
        // leaving.
        if (PaymentMethodType.PAYPAL == state.paymentMethodSelected) {
            sendAnalyticsPaymentView("/booking/payment_methods/paypal/selected")
        }

        val resultIntent = Intent()

        val bundle = Bundle()
        // The list is copied into an ArrayList because putParcelableArrayList needs that type. A
        // null cardsList is stored as null.
        bundle.putParcelableArrayList(
            "PaymentMethodsFragment.CARDS_LIST",
            state.cardsList?.let { ArrayList(it) }
        )
        bundle.putParcelable(
            "PaymentMethodsFragment.PAYMENT_METHOD_SELECTED",
            state.paymentMethodSelected
        )

        resultIntent.putExtras(bundle)

        requireActivity().setResult(Activity.RESULT_OK, resultIntent)
    }

    /**
     * The order fields come from the order section and are null without one. The cdw level is
     * always sent as null.
     */
    private fun sendAnalyticsPaymentView(viewName: String) {
        AnalyticsUtilsPayment.sendPaymentView(
            screenName = viewName,
            type = paymentType,
            objectId = paymentId,
            cdwLevel = null,
            orderId = orderSection?.orderId,
            isOpen = orderSection?.isOpen,
            isInstantBookable = orderSection?.isInstantBookable
        )
    }

    /**
     * Shows the host's next button and makes it submit the payment source through the view model.
     * The button's enabled state is set separately, during composition.
     */
    private fun bindNextButton() {
        getPaymentActivity()?.apply {
            showNextButton()
            nextButton.apply {
                text = requireContext().getString(R.string.shared_next)

                setOnClickListener {
                    paymentMethodsViewModel.submitPaymentSourceForPricing()
                }
            }
        }
    }

    companion object {

        /**
         * The arguments must be set before the fragment is created, because onCreate throws
         * without them.
         */
        fun create(arguments: Bundle) = PaymentMethodsFragment().apply {
            this.arguments = arguments
        }

        /**
         * Nullable values are written as null, except paymentId and businessAccountName, which are
         * left out when null. Both read back as null either way.
         */
        fun createArgs(
            cardsList: ArrayList<CreditCard>? = null,
            paymentId: Long? = null,
            paymentType: String? = null,
            isPaymentSourceForPricingFlow: Boolean = false,
            paymentMethods: ArrayList<PaymentMethodType>? = null,
            paymentMethodSelected: PaymentMethodType? = null,
            orderSection: OrderSection? = null,
            showCardCheckLabel: Boolean = false,
            businessAccountName: String? = null,
            openFrom: OpenFrom,
            isBusinessTrip: Boolean = false,
            countryCode: String? = null,
            title: String? = null,
            note: String? = null,
            enableAddCreditCard: Boolean = false,
            showTopBar: Boolean = false
        ) = Bundle().apply {
            putParcelableArrayList("PaymentMethodsFragment.CARDS_LIST", cardsList)
            putInt("PaymentMethodsFragment.OPEN_FROM", openFrom.ordinal)
            paymentId?.let { putLong("PaymentMethodsFragment.PAYMENT_ID", it) }
            putString("PaymentMethodsFragment.PAYMENT_TYPE", paymentType)
            putBoolean(
                "PaymentMethodsFragment.IS_PAYMENT_SOURCE_FOR_PRICING_FLOW",
                isPaymentSourceForPricingFlow
            )
            putParcelableArrayList("PaymentMethodsFragment.PAYMENT_METHODS", paymentMethods)
            putParcelable(
                "PaymentMethodsFragment.PAYMENT_METHOD_SELECTED",
                paymentMethodSelected
            )
            putParcelable("PaymentMethodsFragment.ORDER_SECTION", orderSection)
            putBoolean("PaymentMethodsFragment.SHOW_CARD_CHECK_LABEL", showCardCheckLabel)
            businessAccountName?.let { putString("PaymentMethodsFragment.BUSINESS_ACCOUNT_NAME", it) }
            putBoolean("PaymentMethodsFragment.IS_BUSINESS_TRIP", isBusinessTrip)
            putString("PaymentMethodsFragment.COUNTRY_CODE", countryCode)
            putString("PaymentMethodsFragment.TITLE", title)
            putString("PaymentMethodsFragment.NOTE", note)
            putBoolean("PaymentMethodsFragment.ENABLE_ADD_CREDIT_CARD", enableAddCreditCard)
            putBoolean("PaymentMethodsFragment.SHOW_TOP_BAR", showTopBar)
        }

        /**
         * Reads the card list that setResult wrote, from the Intent given to the caller's activity
         * result.
         */
        fun getCardList(data: Intent): ArrayList<CreditCard>? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelableArrayListExtra(
                    "PaymentMethodsFragment.CARDS_LIST",
                    CreditCard::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                data.getParcelableArrayListExtra("PaymentMethodsFragment.CARDS_LIST")
            }
        }

        /**
         * Uses the same fallback as onCreate: typed lookup on API 33 and above, then the
         * deprecated untyped lookup with a safe cast if that throws.
         */
        fun getPaymentMethodSelected(data: Intent): PaymentMethodType? {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra(
                        "PaymentMethodsFragment.PAYMENT_METHOD_SELECTED",
                        PaymentMethodType::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    data.getParcelableExtra<Parcelable>("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED") as? PaymentMethodType
                }
            } catch (throwable: Throwable) {
                Timber.e(throwable, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                data.getParcelableExtra<Parcelable>("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED") as? PaymentMethodType
            }
        }
    }
}
