/*
 * Shows the payment methods a user can pick or delete, either as a booking step or as a standalone
 * screen opened from the more menu, and returns the outcome to the caller as an activity result.
 * The companion builds the launching intent, and onCreate unpacks its extras into fields.
 * setContent then seeds the view model from those fields, or loads cards in more-menu mode, before
 * the composables render its uiState. Picking a method, back, up, deleting a card, or returning
 * from the card form with RESULT_OK each reach setResult. setResult copies the view model's
 * current card list and selected method into the result intent. The composables below mostly read
 * state and forward clicks to the view model or to callbacks supplied by the activity.
 */
package com.syvafen.android.presentation.payment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.AnalyticsUtilsPayment
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.OrderSection
import com.syvafen.android.data.repository.CreditCardRepository
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel as PaymentMethodsViewModel
import com.syvafen.android.domain.payment.PaymentMethodsViewModelFactory
import com.syvafen.android.presentation.payment.card.PaymentCardActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.getDisplayExpirationDate
import com.syvafen.android.utils.toCardInfo
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.timber.Timber
import com.stripe.android.model.CardParams
import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel.PaymentMethodViewState
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.presentation.payment.composable.PaymentMethod
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.AlertAction
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Acts as the view model's delete callback; setContent registers it, and the view model then calls
 * onDeleteCreditCard.
 */
class PaymentMethodsActivity : ComponentActivity(), PaymentMethodsViewModel.DeleteCreditCardCallback {

    /**
     * Chooses between the two modes. More-menu mode loads cards through the view model and sends
     * "/more" analytics. Booking mode seeds the view model from the extras and sends payment
     * analytics.
     */
    private var isFromMoreMenu = false
    /**
     * The card list received at launch. It is handed to the view model once, and after that it is
     * only read when the card form is cancelled. Cards added or deleted later are not reflected
     * here.
     */
    private var cardsList: ArrayList<CreditCard> = ArrayList()
    /**
     * Kept nullable so that an absent key stays distinct from an id of 0.
     */
    private var paymentId: Long? = null
    private var paymentType: String? = null
    private var paymentMethods: ArrayList<PaymentMethodType> = ArrayList()
    private var paymentMethodSelected: PaymentMethodType? = null
    private var orderSection: OrderSection? = null
    private var showCreditCardCheckLabel: Boolean = false
    private var businessAccountName: String? = null
    private var isBusinessTrip = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras at all, every field keeps its default. That means booking mode with empty
        // lists, so the single-method auto-launch below does not fire.
        val bundle = intent.extras
        if (bundle != null) {
            isFromMoreMenu = bundle.getBoolean("PaymentMethodsFragment.FROM_MORE_MENU", false)

            // From API 33 the typed getter is used, and older releases fall back to the untyped
            // one. A missing key, or a null list passed to create, ends up as an empty list.
            cardsList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableArrayList("PaymentMethodsFragment.CARDS_LIST", CreditCard::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelableArrayList("PaymentMethodsFragment.CARDS_LIST")
            } ?: ArrayList()

            paymentType = bundle.getString("PaymentMethodsFragment.PAYMENT_TYPE")
            // The key is absent from the more menu, so paymentId stays null there.
            if (bundle.containsKey("PaymentMethodsFragment.PAYMENT_ID")) paymentId = bundle.getLong("PaymentMethodsFragment.PAYMENT_ID")
            paymentMethodSelected = bundle.getParcelable("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED")
            paymentMethods = bundle.getParcelableArrayList("PaymentMethodsFragment.PAYMENT_METHODS") ?: ArrayList()
            // The typed read is wrapped so that any Throwable it raises is logged and the untyped
            // read is retried. In both paths the safe cast yields null when the stored value is
            // not an OrderSection.
            orderSection = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable("PaymentMethodsFragment.ORDER_SECTION", OrderSection::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>("PaymentMethodsFragment.ORDER_SECTION") as? OrderSection
                }
            } catch (t: Throwable) {
                Timber.e(t, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>("PaymentMethodsFragment.ORDER_SECTION") as? OrderSection
            }

            // getBoolean returns false when the key is absent, which is the case in more-menu
            // mode.
            showCreditCardCheckLabel = bundle.getBoolean("PaymentMethodsFragment.SHOW_CREDIT_CARD_CHECK_LABEL")
            businessAccountName = bundle.getString("PaymentMethodsFragment.BUSINESS_ACCOUNT_NAME")
            isBusinessTrip = bundle.getBoolean("PaymentMethodsFragment.IS_BUSINESS_TRIP")
        }

        // This lambda re-runs on every recomposition, which is why the one-time work below is
        // wrapped in remember or LaunchedEffect.
        setContent {
            // viewModel() returns the instance held by this activity's ViewModelStore, so the
            // factory and the repository it wraps are only used when that instance is first
            // created.
            val viewModel = viewModel<PaymentMethodsViewModel>(
                factory = PaymentMethodsViewModelFactory(
                    CreditCardRepository(this)
                )
            )

            // The launcher is built before any code that may launch the card form, and it is
            // remembered across recompositions.
            val paymentCardActivityForResult = buildResultLauncher(viewModel)

            // Runs on every recomposition and passes this activity each time. After a recreation,
            // the surviving view model therefore receives the new instance.
            viewModel.setDeleteCreditCardCallback(this)
            if (isFromMoreMenu) {
                viewModel.setIsFromMoreMenu(true)
                // The load starts once when this composition is entered, not on each
                // recomposition.
                LaunchedEffect(Unit) {
                    viewModel.getCardList()
                }
            } else {
                // remember runs these setters only on the first composition. Later recompositions
                // therefore do not overwrite the state the user has changed since.
                remember {
                    viewModel.setCreditCard(cardsList)
                    viewModel.setIsBusinessTrip(isBusinessTrip)
                    viewModel.setPaymentMethodSelected(paymentMethodSelected)
                    // A missing order section counts as not open.
                    viewModel.setIsOpen(orderSection?.isOpen ?: false)
                    viewModel.setPaymentMethods(paymentMethods)
                    viewModel.setBusinessAccountName(businessAccountName)
                }
            }

            // The add-card action opens the card form, and both up navigation and picking a method
            // write the result through saveResult.
            PaymentMethods(
                viewModel = viewModel,
                state = viewModel.uiState,
                activity = this@PaymentMethodsActivity,
                type = ActionType.ClickableAction.Override {
                    launchPaymentCard(paymentCardActivityForResult)
                },
                saveResult = {
                    setResult(viewModel)
                },
            )

            // With no saved personal card and a single payment method, open the card form directly
            if (!viewModel.hasPersonalCreditCards() &&
                !isBusinessTrip &&
                paymentMethods.size == 1 &&
                savedInstanceState == null
            ) {
                // LaunchedEffect runs after the composition is applied, by which time the launcher
                // from buildResultLauncher is registered.
                LaunchedEffect(Unit) {
                    // The savedInstanceState check above keeps a recreated activity from opening a
                    // second card form. If the user backs out of that form, the launcher callback
                    // finishes this screen when it was opened with no cards and not for a business
                    // trip.
                    launchPaymentCard(paymentCardActivityForResult)
                }
            }
            // remember makes sure the callback is added only once for this composition. Because it
            // is tied to this activity as lifecycle owner, the dispatcher drops it when the
            // activity is destroyed.
            remember {
                bindOnBackPress(viewModel = viewModel)
            }
        }
    }

    /**
     * The result is written immediately, so the caller receives the shortened card list however
     * the user leaves the screen afterwards. The toast text embeds the deleted card's title.
     */
    override fun onDeleteCreditCard(creditCard: CreditCard, paymentMethodsViewModel: PaymentMethodsViewModel) {
        val text: String = getString(R.string.card_list_delete_confirm, creditCard.title)
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        setResult(paymentMethodsViewModel)
        if (isFromMoreMenu) {
            AnalyticsUtils.sendView("/more/payment_methods/credit_card/deleted")
        } else {
            sendAnalyticsPaymentView("/booking/payment_methods/credit_card/deleted")
        }
    }

    /**
     * Fires on every start, including when the user comes back from the card form. As a result,
     * the index view can be logged more than once per visit.
     */
    override fun onStart() {
        super.onStart()
        if (isFromMoreMenu) {
            AnalyticsUtils.sendView("/more/payment_methods/index")
        } else {
            sendAnalyticsPaymentView("/booking/payment_methods/index")
        }
    }

    /**
     * From the more menu orderSection, paymentType and paymentId were never passed, so the card
     * form gets null values for them.
     */
    fun launchPaymentCard(
        paymentCardActivityForResult: ActivityResultLauncher<Intent>
    ) {
        // A null cardInfo asks the card form for a new, empty card. orderSection supplies the
        // driver name when it is present.
        paymentCardActivityForResult.launch(
            PaymentCardActivity.create(
                context = this@PaymentMethodsActivity,
                cardInfo = null,
                driverFullName = orderSection?.driverFullName,
                orderId = paymentId,
                orderType = paymentType,
                orderSection = orderSection,
                showCreditCardCheckLabel = showCreditCardCheckLabel
            )
        )
    }

    /**
     * Passing true enables the callback at once, so back always writes RESULT_OK with the current
     * state before finishing. Without it, the caller would get RESULT_CANCELED and lose any
     * changes.
     */
    private fun bindOnBackPress(viewModel: PaymentMethodsViewModel) {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    setResult(viewModel)
                    finish()
                }
            }
        )
    }

    /**
     * The callback handles what the card form returns. It must be created during composition,
     * which is why it takes the view model as a parameter.
     */
    @Composable
    private fun buildResultLauncher(viewModel: PaymentMethodsViewModel): ManagedActivityResultLauncher<Intent, ActivityResult> {
        return rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                // This uses the same API 33 typed read with an untyped fallback as onCreate.
                // Missing data or a value that is not a CardParams ends up as null, and
                // addCreditCard then ignores it.
                val cardParams = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        result.data?.getParcelableExtra<CardParams>("PaymentCardActivity.CARD_INFO", CardParams::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        result.data?.getParcelableExtra<Parcelable>("PaymentCardActivity.CARD_INFO") as? CardParams
                    }
                } catch (t: Throwable) {
                    Timber.e(t, "Error while trying to use new getParcelable method")
                    @Suppress("DEPRECATION")
                    result.data?.getParcelableExtra<Parcelable>("PaymentCardActivity.CARD_INFO") as? CardParams
                }
                // No result data, or no flag, is treated as not saving the card.
                val saveCreditCard = result.data?.getBooleanExtra("PaymentCardActivity.SAVE_CREDIT_CARD", false) ?: false

                addCreditCard(cardParams, saveCreditCard, viewModel)
                setResult(viewModel)
                finish()
            } else if (!isBusinessTrip && cardsList.isEmpty()) {
                finish()
            }
        }
    }

    /**
     * Writes under the same keys that getCreditCardList and getPaymentMethodSelected read back
     * from the returned intent.
     */
    private fun setResult(viewModel: PaymentMethodsViewModel) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putParcelableArrayList("PaymentMethodsFragment.CARDS_LIST", viewModel.uiState.cardsList)
        bundle.putParcelable("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED", viewModel.uiState.paymentMethodSelected)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
    }

    /**
     * Builds a CreditCard from the card form's CardParams and adds it to the view model. A null
     * input is dropped silently.
     */
    private fun addCreditCard(cardInfo: CardParams?, saveCard: Boolean, viewModel: PaymentMethodsViewModel) {
        if (cardInfo == null) {
            return
        }
        // The formatted expiry is used twice: once inside the card_list_expiry string for the
        // title, and once as displayExpirationDate.
        val expirationDate = cardInfo.getDisplayExpirationDate(this@PaymentMethodsActivity)
        val card = CreditCard(
            cardInfo.brand.code,
            cardInfo.last4,
            getString(R.string.card_list_expiry, expirationDate),
            false,
            cardInfo.name ?: "",
            null,
            true,
            null,
            null,
            displayExpirationDate = expirationDate,
            cardInfo = cardInfo.toCardInfo(),
            isSaved = saveCard
        )

        viewModel.addCreditCard(card)
    }

    /**
     * Reports a booking-mode view with the order details received at launch. cdwLevel is always
     * sent as null, and fields from a missing order section are sent as null.
     */
    private fun sendAnalyticsPaymentView(path: String) {
        AnalyticsUtilsPayment.sendPaymentView(
            screenName = path,
            type = paymentType,
            objectId = paymentId,
            cdwLevel = null,
            orderId = orderSection?.orderId,
            isOpen = orderSection?.isOpen,
            isInstantBookable = orderSection?.isInstantBookable
        )
    }

    companion object {
        /**
         * Reads the list written by setResult. Returns null when the result intent has no such
         * key.
         */
        fun getCreditCardList(data: Intent): ArrayList<CreditCard>? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelableArrayListExtra("PaymentMethodsFragment.CARDS_LIST", CreditCard::class.java)
            } else {
                @Suppress("DEPRECATION")
                data.getParcelableArrayListExtra("PaymentMethodsFragment.CARDS_LIST")
            }
        }

        /**
         * Builds the booking-mode intent. FROM_MORE_MENU is stored as false, and PAYMENT_ID is
         * always present, so onCreate reads it as non-null.
         */
        fun create(
            context: Context,
            cardsList: ArrayList<CreditCard>?,
            paymentId: Long,
            paymentType: String,
            paymentMethods: ArrayList<PaymentMethodType>,
            paymentMethodSelected: PaymentMethodType?,
            orderSection: OrderSection,
            showCreditCardCheckLabel: Boolean,
            businessAccountName: String?,
            isBusinessTrip: Boolean,
        ): Intent {
            val intent = Intent(context, PaymentMethodsActivity::class.java)
            intent.putExtras(
                createArgs(
                    cardsList = cardsList,
                    paymentId = paymentId,
                    paymentType = paymentType,
                    paymentMethods = paymentMethods,
                    paymentMethodSelected = paymentMethodSelected,
                    orderSection = orderSection,
                    showCreditCardCheckLabel = showCreditCardCheckLabel,
                    businessAccountName = businessAccountName,
                    isBusinessTrip = isBusinessTrip,
                )
            )
            return intent
        }

        /**
         * Carries only the mode flag. Every other field then keeps its default in onCreate.
         */
        fun createFromMoreMenu(context: Context): Intent {
            val intent = Intent(context, PaymentMethodsActivity::class.java)
            intent.putExtras(createArgs(fromMoreMenu = true))
            return intent
        }

        /**
         * Called with false, this yields booking mode with no cards, methods or order data.
         */
        fun createArgs(fromMoreMenu: Boolean): Bundle {
            return Bundle().apply {
                putBoolean("PaymentMethodsFragment.FROM_MORE_MENU", fromMoreMenu)
            }
        }

        /**
         * Bundles every booking input under the keys that onCreate reads back.
         */
        fun createArgs(
            cardsList: ArrayList<CreditCard>?,
            paymentId: Long,
            paymentType: String,
            paymentMethods: ArrayList<PaymentMethodType>,
            paymentMethodSelected: PaymentMethodType?,
            orderSection: OrderSection,
            showCreditCardCheckLabel: Boolean,
            businessAccountName: String?,
            isBusinessTrip: Boolean,
        ): Bundle {
            return Bundle().apply {
                putParcelableArrayList("PaymentMethodsFragment.CARDS_LIST", cardsList)
                putBoolean("PaymentMethodsFragment.FROM_MORE_MENU", false)
                putLong("PaymentMethodsFragment.PAYMENT_ID", paymentId)
                putString("PaymentMethodsFragment.PAYMENT_TYPE", paymentType)
                putParcelableArrayList("PaymentMethodsFragment.PAYMENT_METHODS", paymentMethods)
                putParcelable("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED", paymentMethodSelected)
                putParcelable("PaymentMethodsFragment.ORDER_SECTION", orderSection)
                putBoolean("PaymentMethodsFragment.SHOW_CREDIT_CARD_CHECK_LABEL", showCreditCardCheckLabel)
                // A null name is skipped. getString then returns null for it, which hides the
                // business section.
                if (businessAccountName != null) putString("PaymentMethodsFragment.BUSINESS_ACCOUNT_NAME", businessAccountName)
                putBoolean("PaymentMethodsFragment.IS_BUSINESS_TRIP", isBusinessTrip)
            }
        }

        /**
         * Reads the selected method written by setResult. Returns null when none was selected.
         */
        fun getPaymentMethodSelected(data: Intent): PaymentMethodType? {
            return data.getParcelableExtra("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED")
        }
    }
}


/**
 * Maps the card's brand string to the PaymentMethodType constant with exactly the same name. A
 * brand with no matching constant falls back to CREDIT_CARD. In edit mode a tap asks to remove the
 * card; otherwise it selects the card.
 */
@Composable
private fun PaymentMethodCreditCard(
    card: CreditCard,
    state: PaymentMethodViewState,
    model: PaymentMethodsViewModel,
    onPaymentMethodClick: ((type: PaymentMethodType, card: CreditCard?) -> Unit)?,
) {
    val type = PaymentMethodType.values().find { it.name == card.brand } ?: PaymentMethodType.CREDIT_CARD

    PaymentMethod(
        paddingValues = PaddingValues(0.dp),
        type = type,
        cardTitle = card.title,
        cardHolder = card.holderName,
        displayExpirationDate = card.displayExpirationDate,
        isExpired = card.isExpired ?: false,
        isSelected = card.isSelected ?: false,
        isInEditMode = state.isEditMode,
        gatewayRegion = card.gatewayRegion,
        onClick = {
            if (state.isEditMode) {
                model.removeCardRequested(card)
            } else {
                onPaymentMethodClick?.invoke(type, card)
            }
        }
    )
}

/**
 * Wraps the screen in the theme and a scaffold, with the top bar above the content. A pick first
 * updates the selection, then writes the result, then finishes. That order makes the returned
 * intent carry the new choice.
 */
@Composable
fun PaymentMethods(
    viewModel: PaymentMethodsViewModel,
    state: PaymentMethodViewState,
    activity: Activity,
    type: ActionType = ActionType.Default,
    saveResult: () -> Unit,
) {
    CobaltTheme {
        Scaffold(
            topBar = {
                TopBar(
                    state = state,
                    model = viewModel,
                    activity = activity,
                    onUpClick = saveResult,
                )
            }
        ) { paddingValues ->
            PaymentMethodsContent(
                modifier = Modifier.padding(paddingValues),
                state = state,
                model = viewModel,
                type = type,
                onPaymentMethodClick = { paymentMethodType, card ->
                    viewModel.onPaymentMethodSelected(paymentMethodType, card)
                    saveResult()
                    activity.finish()
                }
            )
        }
    }
}

/**
 * The title and the pencil/check action switch with edit mode. The action is offered only while
 * there is a personal card to remove.
 */
@Composable
internal fun TopBar(
    modifier: Modifier = Modifier,
    state: PaymentMethodViewState,
    model: PaymentMethodsViewModel,
    activity: Activity,
    onUpClick: () -> Unit,
) {
    val title = stringResource(
        id = if (state.isEditMode) R.string.card_list_option_delete else R.string.payment_method_title
    )
    val configuration = ExtendedTopAppBarConfiguration()
        .navigation(NavigationType.UP, activity)
        .editMode(state.isEditMode)
    // A null list leaves the bar with no actions.
    val actions =
        if (model.hasPersonalCreditCards()) {
            listOf(
                ActionMenuItem.IconableMenuItem.ImplAlwaysShow(
                    R.drawable.ic_cobalt_check.takeIf { state.isEditMode }
                        ?: R.drawable.ic_cobalt_pencil,
                    onClick = { model.isEditMode = !state.isEditMode }
                )
            )
        } else null

    ExtendedTopAppBar(
        modifier = modifier,
        configuration = configuration,
        title = title,
        onUpClick = onUpClick,
        actions = actions,
    )

    // Edit mode makes no sense once there is no personal card left to remove
    if (!model.hasPersonalCreditCards()) {
        model.isEditMode = false
    }
}

/**
 * Recolors the system bars to match edit mode on every composition that reads this state.
 */
@Composable
private fun SystemUiController(
    state: PaymentMethodViewState
) {
    val systemUiController = rememberSystemUiController()
    if (state.isEditMode) {
        systemUiController.setSystemBarsColor(CobaltTheme.colors.backgroundNeutral)
    } else {
        systemUiController.setSystemBarsColor(CobaltTheme.colors.backgroundSecondary)
    }
}

/**
 * Dialogs come first, then either the loader, the empty more-menu view, or a scrolling list. That
 * list holds an optional business section followed by the personal methods and the add-card entry.
 */
@Composable
internal fun PaymentMethodsContent(
    modifier: Modifier = Modifier,
    state: PaymentMethodViewState,
    model: PaymentMethodsViewModel,
    type: ActionType = ActionType.Default,
    onPaymentMethodClick: ((type: PaymentMethodType, card: CreditCard?) -> Unit)? = null,
) {
    Surface(
        modifier = modifier
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SystemUiController(state)
            if (state.showDialog) AlertDeleteCard(model)
            if (state.showDialogError) AlertError(model = model)
            if (state.isLoading) {
                Loader()
            } else {
                // The empty illustration is shown only in more-menu mode. In booking mode the
                // list, with its add-card entry, is still shown even when there are no personal
                // cards.
                if (state.isFromMoreMenu && model.getPersonalCreditCards().isEmpty()) {
                    val footer = stringResource(R.string.card_list_footer)
                    val emptyMessage = stringResource(R.string.card_list_empty_message)
                    ErrorView(
                        imageResId = R.drawable.il_cobalt_hand_with_card,
                        message = "$footer\n$emptyMessage",
                    )
                } else {

                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The business section appears only when a business account name was
                        // supplied, and it is hidden in edit mode. The personal title sits outside
                        // the animation, so it stays visible in edit mode.
                        state.businessAccountName?.let { businessAccountName ->
                            AnimatedVisibility(visible = !state.isEditMode) {
                                Column(
                                    modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                                    verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
                                    horizontalAlignment = Alignment.Start,
                                ) {

                                    Title(title = stringResource(R.string.payment_method_business_title))

                                    // Only the first business card flagged as selected is shown.
                                    // If none is flagged the value is null, which disables the
                                    // item.
                                    val selectedBusinessCreditCard =
                                        model.businessCreditCards.firstOrNull { it.isSelected == true }

                                    BusinessPaymentMethod(
                                        businessAccountName = businessAccountName,
                                        state = state,
                                        card = selectedBusinessCreditCard,
                                        onPaymentMethodClick = onPaymentMethodClick
                                    )

                                    BusinessNote(model = model, businessAccountName = businessAccountName)
                                }
                            }
                            Title(title = stringResource(R.string.payment_method_personal_title))
                        }

                        Column(
                            modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                            verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // This entry shows only when PAYPAL is among the allowed methods, and
                            // never while cards are being edited.
                            AnimatedVisibility(visible = state.paymentMethods.contains(PaymentMethodType.PAYPAL) && !state.isEditMode) {
                                PaymentMethodItemContent(
                                    onPaymentMethodClick = onPaymentMethodClick,
                                    viewModel = model,
                                    state = state
                                )
                            }
                            // A card whose business flag is null counts as personal.
                            val personalCards = state.cardsList.filterNot { it.isBusiness ?: false }
                            personalCards.forEach { card ->
                                PaymentMethodCreditCard(card, state, model, onPaymentMethodClick)
                            }
                            // The add-card entry needs CREDIT_CARD among the allowed methods and
                            // stays hidden in edit mode.
                            AnimatedVisibility(visible = state.paymentMethods.contains(PaymentMethodType.CREDIT_CARD) && !state.isEditMode) {
                                AddCreditCardContent(onAddCreditCardClick = type)
                            }

                            if (state.isFromMoreMenu) {
                                val footer = stringResource(R.string.card_list_footer)
                                Note(paddingValues = PaddingValues(0.dp), text = footer)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The business item is enabled only for an open order on a business trip, outside edit mode, with
 * a selected business card. If any one of these is missing, it is disabled. When no click callback
 * is given, onClick is null.
 */
@Composable
internal fun BusinessPaymentMethod(
    modifier: Modifier = Modifier,
    businessAccountName: String,
    state: PaymentMethodViewState,
    card: CreditCard?,
    onPaymentMethodClick: ((type: PaymentMethodType, card: CreditCard?) -> Unit)?,
) {
    PaymentMethod(
        modifier = modifier,
        paddingValues = PaddingValues(
            horizontal = Dimens.Spacing.SIZE_200,
            vertical = Dimens.Spacing.SIZE_100
        ),
        type = PaymentMethodType.BUSINESS,
        cardHolder = businessAccountName,
        displayExpirationDate = null,
        isEnabled = (state.isOpen && state.isBusinessTrip && !state.isEditMode && card != null),
        isSelected = card?.isSelected ?: false,
        onClick = onPaymentMethodClick?.let { { it(PaymentMethodType.BUSINESS, card) } }
    )
}

@Composable
internal fun Title(modifier: Modifier = Modifier, title: String) {
    Text(
        modifier = modifier.padding(
            start = Dimens.Spacing.SIZE_200,
            top = Dimens.Spacing.SIZE_300,
            end = Dimens.Spacing.SIZE_200,
            bottom = Dimens.Spacing.SIZE_150
        ),
        text = title,
        style = CobaltTheme.typography.titleMedium,
    )
}

/**
 * Confirming passes control to onRemoveCardConfirmed. Cancelling or dismissing only closes the
 * dialog.
 */
@Composable
private fun AlertDeleteCard(model: PaymentMethodsViewModel) {
    val alert = Alert(
        title = stringResource(R.string.card_list_delete_info),
        message = null, imageUrl = null, identifier = null,
        positiveAction = AlertAction(
            title = stringResource(R.string.card_list_delete_button), url = null,
        ),
        negativeAction = AlertAction(
            title = stringResource(R.string.shared_cancel), url = null
        )
    )

    Alert(
        alert = alert,
        onDismiss = { model.dismissDialog() },
        onPositiveClick = ActionType.ClickableAction.Override { model.onRemoveCardConfirmed() },
        onNegativeClick = ActionType.ClickableAction.Override { model.dismissDialog() }
    )
}

/**
 * A single OK button clears the error flag. Dismissing the alert clears it in the same way.
 */
@Composable
private fun AlertError(model: PaymentMethodsViewModel) {
    val alert = Alert(
        title = stringResource(R.string.error_default),
        message = null, imageUrl = null, identifier = null,
        positiveAction = AlertAction(
            title = stringResource(R.string.shared_ok), url = null
        ),
        negativeAction = null
    )
    Alert(
        alert = alert,
        onDismiss = { model.dismissDialogError() },
        onPositiveClick = ActionType.ClickableAction.Override { model.dismissDialogError() }
    )
}

/**
 * The checks run in order and the first match wins: no business cards, then not a business trip,
 * then an order that is not open. For example, a business trip on an open order with at least one
 * business card gets no note. That stays true even if none of those cards is selected and
 * BusinessPaymentMethod is therefore disabled.
 */
@Composable
internal fun BusinessNote(
    modifier: Modifier = Modifier,
    model: PaymentMethodsViewModel,
    businessAccountName: String
) {
    val noteText = when {
        model.businessCreditCards.isEmpty() -> {
            stringResource(id = R.string.payment_method_business_note_no_card, businessAccountName)
        }
        model.uiState.isBusinessTrip.not() -> {
            stringResource(id = R.string.payment_method_business_note_cant_pay)
        }
        !model.uiState.isOpen -> {
            stringResource(id = R.string.payment_method_business_note_name_match)
        }
        else -> null
    }
    noteText?.let { text ->
        Note(
            modifier = modifier,
            paddingValues = PaddingValues(
                horizontal = Dimens.Spacing.SIZE_200,
                vertical = Dimens.Spacing.SIZE_100
            ),
            text = text,
        )
    }
}
