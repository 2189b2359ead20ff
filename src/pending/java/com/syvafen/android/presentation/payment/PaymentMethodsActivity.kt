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
import androidx.compose.runtime.SideEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.AnalyticsUtilsPayment
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.OrderSection
import com.syvafen.android.data.repository.CreditCardRepository
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.domain.payment.PaymentMethodsViewModel
import com.syvafen.android.domain.payment.PaymentMethodsViewModelFactory
import com.syvafen.android.presentation.payment.card.PaymentCardActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.getDisplayExpirationDate
import com.syvafen.android.utils.toCardInfo
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.timber.Timber
import com.stripe.android.model.CardParams

class PaymentMethodsActivity : ComponentActivity(), PaymentMethodsViewModel.DeleteCreditCardCallback {

    private var isFromMoreMenu = false
    private var cardsList: ArrayList<CreditCard> = ArrayList()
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
        val bundle = intent.extras
        if (bundle != null) {
            isFromMoreMenu = bundle.getBoolean("PaymentMethodsFragment.FROM_MORE_MENU", false)

            // The typed overload exists from TIRAMISU on. A missing list becomes empty in both
            // branches.
            cardsList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableArrayList("PaymentMethodsFragment.CARDS_LIST", CreditCard::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelableArrayList("PaymentMethodsFragment.CARDS_LIST")
            } ?: ArrayList()

            paymentType = bundle.getString("PaymentMethodsFragment.PAYMENT_TYPE")
            // When the key is absent, as from the more menu, getLong returns 0 here, not null.
            paymentId = bundle.getLong("PaymentMethodsFragment.PAYMENT_ID")
            paymentMethodSelected = bundle.getParcelable("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED")
            paymentMethods = bundle.getParcelableArrayList("PaymentMethodsFragment.PAYMENT_METHODS") ?: ArrayList()
            // A throw from the typed read falls back to the untyped one. In both paths anything
            // that is not an OrderSection becomes null.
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

            showCreditCardCheckLabel = bundle.getBoolean("PaymentMethodsFragment.SHOW_CREDIT_CARD_CHECK_LABEL")
            businessAccountName = bundle.getString("PaymentMethodsFragment.BUSINESS_ACCOUNT_NAME")
            isBusinessTrip = bundle.getBoolean("PaymentMethodsFragment.IS_BUSINESS_TRIP")
        }

        setContent {
            val viewModel = viewModel<PaymentMethodsViewModel>(
                factory = PaymentMethodsViewModelFactory(
                    CreditCardRepository(this)
                )
            )

            val paymentCardActivityForResult = buildResultLauncher(viewModel)

            viewModel.setDeleteCreditCardCallback(this)
            if (isFromMoreMenu) {
                viewModel.setIsFromMoreMenu(true)
                // Unit as key runs the fetch once while this content stays in composition, not on
                // every recomposition.
                LaunchedEffect(Unit) {
                    viewModel.getCardList()
                }
            } else {
                // The intent values go into the view model only outside the more-menu flow. There
                // the list comes from getCardList instead.
                viewModel.setCreditCard(cardsList)
                viewModel.setIsBusinessTrip(isBusinessTrip)
                viewModel.setPaymentMethodSelected(paymentMethodSelected)
                viewModel.setIsOpen(orderSection?.isOpen ?: false)
                viewModel.setPaymentMethods(paymentMethods)
                viewModel.setBusinessAccountName(businessAccountName)
            }

            PaymentMethods(
                onClickPaymentMethodsItem = viewModel,
                uiState = viewModel.uiState,
                context = this@PaymentMethodsActivity,
                action = ActionType.ClickableAction.Override {
                    launchPaymentCard(paymentCardActivityForResult)
                },
                onBackPressed = {
                    setResult(viewModel)
                },
            )

            // With no saved personal card and a single payment method, open the card form directly
            if (!viewModel.hasPersonalCreditCards() &&
                !isBusinessTrip &&
                paymentMethods.size == 1 &&
                savedInstanceState == null
            ) {
                // SideEffect runs after the composition is applied, by which time the launcher
                // from buildResultLauncher is registered.
                SideEffect {
                    launchPaymentCard(paymentCardActivityForResult)
                }
            }
            bindOnBackPress(viewModel = viewModel)
        }
    }

    /**
     * The result is refreshed at once, so a caller sees the shorter list however the screen is
     * later left.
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
     * onStart fires on each return to the foreground, including coming back from
     * PaymentCardActivity, so the index view is sent each time.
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
     * form gets null values or 0 for them.
     */
    fun launchPaymentCard(
        paymentCardActivityForResult: ActivityResultLauncher<Intent>
    ) {
        paymentCardActivityForResult.launch(
            PaymentCardActivity.create(
                context = this@PaymentMethodsActivity,
                nonDefaultName = null,
                driverFullName = orderSection?.driverFullName,
                paymentId = paymentId,
                paymentType = paymentType,
                orderSection = orderSection,
                showCreditCardCheckLabel = showCreditCardCheckLabel
            )
        )
    }

    /**
     * Both back and the explicit onBackPressed hook publish the current state, so leaving never
     * drops a change.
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

    @Composable
    private fun buildResultLauncher(viewModel: PaymentMethodsViewModel): ManagedActivityResultLauncher<Intent, ActivityResult> {
        // Only RESULT_OK carries a new card. Any other result, with no cards passed in and no
        // business trip, also closes this screen, since nothing is left to choose from. That
        // includes every entry from the more menu, where cardsList stays empty.
        return rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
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
                // A missing result intent or extra counts as not saving the card.
                val saveCreditCard = result.data?.getBooleanExtra("PaymentCardActivity.SAVE_CREDIT_CARD", false) ?: false

                // Order matters: the card is added to the view model before setResult copies
                // uiState, so the caller gets the new card in the returned list.
                addCreditCard(cardParams, saveCreditCard, viewModel)
                setResult(viewModel)
                finish()
            } else if (!isBusinessTrip && cardsList.isEmpty()) {
                finish()
            }
        }
    }

    /**
     * Always RESULT_OK, even when nothing changed. The caller reads it with getCreditCardList and
     * getPaymentMethodSelected.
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
     * A null CardParams, such as a missing or mistyped extra, adds nothing.
     */
    private fun addCreditCard(cardInfo: CardParams?, saveCard: Boolean, viewModel: PaymentMethodsViewModel) {
        if (cardInfo == null) {
            return
        }
        val expirationDate = cardInfo.getDisplayExpirationDate(this@PaymentMethodsActivity)
        // The expiry text is built once and used both in the card_list_expiry label and as the raw
        // date field. A null card name becomes an empty string.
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
            expirationDate,
            cardInfo = cardInfo.toCardInfo(),
            saveCard = saveCard
        )

        viewModel.addCreditCard(card)
    }

    private fun sendAnalyticsPaymentView(path: String) {
        AnalyticsUtilsPayment.sendPaymentView(
            path = path,
            paymentType = paymentType,
            paymentId = paymentId,
            paymentDapi = null,
            orderId = orderSection?.orderId,
            isOpen = orderSection?.isOpen,
            isInstantBookable = orderSection?.isInstantBookable
        )
    }

    companion object {
        /**
         * Returns null when the result carried no list.
         */
        fun getCreditCardList(data: Intent): ArrayList<CreditCard>? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelableArrayListExtra("PaymentMethodsFragment.CARDS_LIST", CreditCard::class.java)
            } else {
                @Suppress("DEPRECATION")
                data.getParcelableArrayListExtra("PaymentMethodsFragment.CARDS_LIST")
            }
        }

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

        fun createFromMoreMenu(context: Context): Intent {
            val intent = Intent(context, PaymentMethodsActivity::class.java)
            intent.putExtras(createArgs(fromMoreMenu = true))
            return intent
        }

        /**
         * Only the flag is written. Every other key is absent, so onCreate reads its defaults.
         */
        fun createArgs(fromMoreMenu: Boolean): Bundle {
            return Bundle().apply {
                putBoolean("PaymentMethodsFragment.FROM_MORE_MENU", fromMoreMenu)
            }
        }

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
                // Written explicitly so this bundle always opens the booking flow.
                putBoolean("PaymentMethodsFragment.FROM_MORE_MENU", false)
                putLong("PaymentMethodsFragment.PAYMENT_ID", paymentId)
                putString("PaymentMethodsFragment.PAYMENT_TYPE", paymentType)
                putParcelableArrayList("PaymentMethodsFragment.PAYMENT_METHODS", paymentMethods)
                putParcelable("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED", paymentMethodSelected)
                putParcelable("PaymentMethodsFragment.ORDER_SECTION", orderSection)
                putBoolean("PaymentMethodsFragment.SHOW_CREDIT_CARD_CHECK_LABEL", showCreditCardCheckLabel)
                // The key is left out when null. A reader gets null either way.
                if (businessAccountName != null) putString("PaymentMethodsFragment.BUSINESS_ACCOUNT_NAME", businessAccountName)
                putBoolean("PaymentMethodsFragment.IS_BUSINESS_TRIP", isBusinessTrip)
            }
        }

        fun getPaymentMethodSelected(data: Intent): PaymentMethodType? {
            return data.getParcelableExtra("PaymentMethodsFragment.PAYMENT_METHOD_SELECTED")
        }
    }
}
