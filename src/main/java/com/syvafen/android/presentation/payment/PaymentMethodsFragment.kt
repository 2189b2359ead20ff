/*
 * Lets the user pick or manage payment methods: saved cards in a list, plus buttons to add a card,
 * choose PayPal or choose Google Pay. A true FROM_MORE_MENU argument loads cards from
 * CreditCardRepository and hides the add buttons. Otherwise the cards, allowed methods and current
 * choice come from arguments, and choosing one ends the activity. cardsList, paymentMethodSelected
 * and isEditMode are shared by the list, the menu and setResult, which returns the list and the
 * choice through the activity result. Deleting goes dialog, then onActivityResult(DELETE),
 * deleteCard and removeCard; adding goes PaymentCardActivity, then addCreditCard and
 * onSetAsDefaultCardClick.
 */
package com.syvafen.android.presentation.payment

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.syvafen.android.R
import com.syvafen.android.data.model.payment.CardInfo
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.repository.CreditCardRepository
import com.syvafen.android.fragment.BaseFragment
import com.syvafen.android.fragment.dialog.MaterialDialogFragment
import com.syvafen.android.presentation.payment.card.PaymentCardActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.DateUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.syvafen.android.view.ErrorView
import com.syvafen.android.view.decoration.CustomDividerItemDecoration
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

import java.util.Calendar

import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PaymentMethodsFragment : BaseFragment(), CardAdapter.OnCardActionCallback {
    private val recyclerView by bind<RecyclerView>(android.R.id.list)
    private val scrollView by bind<NestedScrollView>(R.id.scrollview)
    private val emptyState by bind<TextView>(R.id.empty_state)
    private val footerView by bind<TextView>(R.id.footer)
    private val coordinatorLayout by bind<CoordinatorLayout>(R.id.coordinator_layout)
    private val layout by bind<LinearLayout>(R.id.layout)
    private val progressBar by bind<ProgressBar>(android.R.id.progress)
    private val errorView by bind<ErrorView>(R.id.error_view)
    private val addCardButton by bind<TextView>(R.id.add_card)
    private val paypalButton by bind<TextView>(R.id.paypal)
    private val addPaymentMethodsLayout by bind<View>(R.id.add_payment_method_layout)
    private val googlePayButton by bind<TextView>(R.id.google_pay)

    private lateinit var cardAdapter: CardAdapter
    private lateinit var creditCardRepository: CreditCardRepository
    /**
     * Starts equal to isFromMoreMenu. It picks which menu resource is inflated and hides the
     * add-method layout in onPrepareOptionsMenu. bindCardList forces it false when the list is
     * empty.
     */
    private var isEditMode: Boolean = false
    private var isFromMoreMenu: Boolean = false
    /**
     * Read with getLong, so a bundle without PAYMENT_ID gives 0 rather than null; it stays null
     * only when there are no arguments.
     */
    private var paymentId: Long? = null
    private var paymentType: String? = null
    private var paymentMethodSelected: String? = null
    /**
     * Holds the repository load and delete calls so onDestroyView can drop them together.
     */
    private val subscriptions = CompositeSubscription()
    /**
     * Method keys such as EXTRA_CREDIT_CARD. Each add button is shown only if its key is in this
     * list, so an empty list hides all three.
     */
    private var paymentMethods = arrayListOf<String>()
    /**
     * Replaced by bindCardList on each load or delete. The isDefault flags on its cards carry the
     * chosen card back to the caller.
     */
    private var cardsList = arrayListOf<CreditCard>()

    /**
     * Used only by isGooglePayReadyToPay to decide whether the Google Pay button stays visible.
     */
    private lateinit var googlePaymentsClient: PaymentsClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        creditCardRepository = CreditCardRepository(requireContext())

        // Without arguments every field keeps its default: not from the more menu, no cards, no
        // methods.
        arguments?.apply {
            isFromMoreMenu = getBoolean(PaymentMethodsFragment.FROM_MORE_MENU, false)
            isEditMode = isFromMoreMenu
            cardsList = getParcelableArrayList<CreditCard>(CARDS_LIST) ?: arrayListOf()
            paymentType = getString(PAYMENT_TYPE)
            paymentId = getLong(PAYMENT_ID)
            paymentMethodSelected = getString(PAYMENT_METHOD_SELECTED)
            paymentMethods =
                getStringArrayList(PAYMENT_METHODS) ?: arrayListOf()
        }

        // Built against the test wallet environment; ready-to-pay checks go through this client.
        googlePaymentsClient = Wallet.getPaymentsClient(
            requireActivity(),
            Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build()
        )
    }

    override fun onStart() {
        super.onStart()
        // Two fixed screen paths; the booking path also sends payment type and id, which may be
        // null.
        if (isFromMoreMenu) {
            AnalyticsUtils.sendView("/more/payment_methods/index")
        } else {
            AnalyticsUtils.sendPaymentView(
                "/booking/payment_methods/index",
                paymentType,
                paymentId,
                null
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needed so the fragment gets onCreateOptionsMenu and onPrepareOptionsMenu calls for the
        // edit and done items.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_payment_methods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle()
        setEmptyStateText()
        // The more-menu mode fetches cards asynchronously, so cardAdapter is set only when that
        // load succeeds. The booking mode binds the passed list at once.
        if (isFromMoreMenu) {
            getCreditCards()
        } else {
            bindCardList(cardsList)
        }
        bindPaymentMethods()
    }

    /**
     * The with receiver is addCardButton, so the bare visibility and setOnClickListener in the
     * first if act on it.
     */
    private fun bindPaymentMethods() = with(addCardButton) {
        addPaymentMethodsLayout.visibility = if (isFromMoreMenu) View.GONE else View.VISIBLE
        if (paymentMethods.contains(EXTRA_CREDIT_CARD)) {
            visibility = View.VISIBLE
            setOnClickListener { onAddCardClick() }
        } else {
            visibility = View.GONE
        }

        with(paypalButton) {
            if (paymentMethods.contains(EXTRA_PAYPAL)) {
                visibility = View.VISIBLE
                setOnClickListener { onPaypalClick() }
            } else {
                visibility = View.GONE
            }
        }

        with(googlePayButton) {
            if (paymentMethods.contains(EXTRA_GOOGLE_PAY)) {
                visibility = View.VISIBLE
                setOnClickListener { onGooglePayClick() }
                // Runs only when Google Pay is offered; it may later hide the button shown just
                // above.
                isGooglePayReadyToPay()
            } else {
                visibility = View.GONE
            }
        }
        bindSelectedPaymentMethod()
    }

    /**
     * Applies paymentMethodSelected to the views. A null or unknown value changes nothing. The
     * credit-card case leaves card flags as they are, since the adapter already shows the default
     * card.
     */
    private fun bindSelectedPaymentMethod() {
        when (paymentMethodSelected) {
            EXTRA_GOOGLE_PAY -> {
                unSelectCards()
                setTextViewSelected(googlePayButton, true)
                setTextViewSelected(paypalButton, false)
            }
            EXTRA_PAYPAL -> {
                unSelectCards()
                setTextViewSelected(paypalButton, true)
                setTextViewSelected(googlePayButton, false)
            }
            EXTRA_CREDIT_CARD -> {
                setTextViewSelected(paypalButton, false)
                setTextViewSelected(googlePayButton, false)
            }
        }
    }

    /**
     * Any view other than the PayPal or Google Pay button gets 0 for its start icon, and 0 means
     * no drawable. middleDrawable goes in the right slot of (left, top, right, bottom), so a
     * selected button shows its brand icon and a check at the end.
     */
    private fun setTextViewSelected(view: TextView, isSelected: Boolean) {
        val leftDrawable = when (view) {
            paypalButton -> R.drawable.ic_paypal
            googlePayButton -> R.drawable.ic_google_bordered
            else -> 0
        }

        val middleDrawable = if (isSelected) R.drawable.ic_check else 0

        view.setCompoundDrawablesWithIntrinsicBounds(
            leftDrawable, 0, middleDrawable, 0
        )
    }

    override fun onDestroyView() {
        // clear rather than unsubscribe keeps the CompositeSubscription usable, because a
        // recreated view adds new calls to the same instance.
        subscriptions.clear()
        super.onDestroyView()
    }

    private fun setTitle() {
        // The more-menu title wins; otherwise a non-empty passed list picks the default title and
        // an empty one the empty-state title. The check uses cardsList as it is at view creation.
        val titleId = when {
            isFromMoreMenu -> R.string.payment_provider_payment_methods_title
            cardsList.size > 0 -> R.string.payment_default_title
            else -> R.string.payment_empty_state_title
        }
        supportActionBar.setTitle(titleId)
    }

    private fun setEmptyStateText() {
        // Two resource strings joined by a line break, with a separate pair for each mode.
        emptyState.text =
            if (isFromMoreMenu) "${getString(R.string.payment_provider_payment_methods_empty_state)}\n${getString(
                R.string.payment_provider_payment_methods_special_characters
            )}"
            else "${getString(R.string.payment_empty_state_info_1)}\n${getString(R.string.payment_empty_state_info_2)}"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // invalidateOptionsMenu makes this run again, so switching isEditMode swaps between the
        // two menu resources.
        when {
            isEditMode -> inflater?.inflate(R.menu.choose_card_menu, menu)
            else -> inflater?.inflate(R.menu.payment_methods_menu, menu)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Edit and done are set the same way, because only one exists in whichever menu was
        // inflated; both are hidden when there are no cards.
        val isEmptyStateVisible = cardsList.isEmpty()

        menu?.findItem(R.id.edit)?.isVisible = !isEmptyStateVisible
        menu?.findItem(R.id.done)?.isVisible = !isEmptyStateVisible
        addPaymentMethodsLayout.visibility = if (isEditMode) View.GONE else View.VISIBLE
    }

    /**
     * Any item press also pushes isEditMode into the adapter and rebuilds the menu. Returning
     * false lets other handlers see the same press.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            R.id.edit -> isEditMode = true
            R.id.done -> isEditMode = false
        }
        cardAdapter.editMode = isEditMode
        cardAdapter.notifyDataSetChanged()
        requireActivity().invalidateOptionsMenu()
        return false
    }

    private fun onAddCardClick() {
        // Read straight from arguments, so the values are those given at creation; paymentId here
        // is null when there are no arguments.
        val driverFullName = arguments?.getString(DRIVER_FULL_NAME)
        val paymentId = arguments?.getLong(PAYMENT_ID)
        val paymentType = arguments?.getString(PAYMENT_TYPE)

        startActivityForResult(
            PaymentCardActivity.create(requireContext(), null, driverFullName, paymentId, paymentType, null, false),
            REQUEST_CODE_CARD
        )
    }

    private fun onPaypalClick() {
        AnalyticsUtils.sendPaymentView(
            "/booking/payment_methods/paypal/selected",
            paymentType,
            paymentId,
            null
        )
        // Clears isDefault on every card without refreshing the adapter, since the activity
        // finishes right after setResult.
        paymentMethodSelected = EXTRA_PAYPAL
        cardsList.forEach { it.isDefault = false }
        setResult()
        requireActivity().finish()
    }

    private fun onGooglePayClick() {
        AnalyticsUtils.sendPaymentView(
            "/booking/payment_methods/google_pay/selected",
            paymentType,
            paymentId,
            null
        )
        paymentMethodSelected = EXTRA_GOOGLE_PAY
        // Unlike the PayPal path, this also calls notifyDataSetChanged through unSelectCards.
        unSelectCards()
        setResult()
        requireActivity().finish()
    }

    private fun unSelectCards() {
        cardsList.forEach { it.isDefault = false }
        cardAdapter.notifyDataSetChanged()
    }

    private fun getCreditCards() {
        // The list is hidden while loading; doAfterTerminate shows it again after success or
        // error.
        progressBar.setVisibility(View.VISIBLE)
        scrollView.setVisibility(View.GONE)

        subscriptions.add(creditCardRepository.cards
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                progressBar.setVisibility(View.GONE)
                scrollView.setVisibility(View.VISIBLE)
            }
            .subscribe(object : SingleSubscriber<ArrayList<CreditCard>>() {
                override fun onSuccess(cards: ArrayList<CreditCard>) {
                    // Skips the result once the subscription has been dropped, for example by
                    // clear in onDestroyView.
                    if (isUnsubscribed) return
                    bindCardList(cards)
                }

                override fun onError(e: Throwable) {
                    if (isUnsubscribed) return
                    errorView.setError(e)
                    errorView.visibility = View.VISIBLE
                }
            })
        )
    }

    /**
     * Builds a new adapter on every call, so edit mode and the callback are copied from the
     * fragment each time. The empty branch forces edit mode off before invalidateOptionsMenu hides
     * edit and done.
     */
    private fun bindCardList(cardsList: ArrayList<CreditCard>) {
        this.cardsList = cardsList
        initCardList(this.cardsList)

        if (this.cardsList.isEmpty()) {
            isEditMode = false
            showEmptyState()
            if (isFromMoreMenu) {
                // Centres the empty-state text only in the more-menu mode; a non-empty list always
                // goes back to TOP.
                layout.gravity = Gravity.CENTER
            }
        } else {
            layout.gravity = Gravity.TOP
            showList()
        }

        requireActivity().invalidateOptionsMenu()
    }

    private fun initCardList(list: ArrayList<CreditCard>) {
        val layoutManager = LinearLayoutManager(requireContext())
        cardAdapter = CardAdapter(requireContext(), list).apply {
            editMode = isEditMode
            onCardActionCallback = this@PaymentMethodsFragment
        }

        recyclerView.apply {
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            adapter = this@PaymentMethodsFragment.cardAdapter
            // The RecyclerView outlives each rebuild, so the divider is added only the first time;
            // adding it on every bind would stack dividers.
            if (itemDecorationCount == 0) {
                val dividerDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.divider)
                addItemDecoration(CustomDividerItemDecoration(dividerDrawable))
            }
        }
    }

    private fun showEmptyState() {
        recyclerView.visibility = View.GONE
        footerView.visibility = View.GONE
        emptyState.visibility = View.VISIBLE
    }

    private fun showList() {
        recyclerView.visibility = View.VISIBLE
        // The footer appears only in the more-menu mode; the booking mode leaves it as it is.
        if (isFromMoreMenu) footerView.visibility = View.VISIBLE
        emptyState.visibility = View.GONE
    }

    override fun onDeleteCardClick(position: Int) {
        showDialogDeleteCard(position, false)
    }

    /**
     * Choosing a valid card marks only that card as default, returns the result and finishes. An
     * expired card instead opens the dialog in its expired form, whose OK leads to deletion.
     */
    override fun onSetAsDefaultCardClick(position: Int) {
        val card = cardsList[position]
        if (!card.isExpired) {
            cardsList.forEach { it.isDefault = false }
            card.isDefault = true
            cardAdapter.notifyDataSetChanged()
            paymentMethodSelected = EXTRA_CREDIT_CARD
            bindSelectedPaymentMethod()
            setResult()
            requireActivity().finish()
        } else showDialogDeleteCard(position, true)
    }

    private fun showDialogDeleteCard(position: Int, expired: Boolean) {
        // The position goes out with the dialog and comes back in the result intent, so deleteCard
        // knows which row to remove.
        val extras = Intent().apply {
            putExtra(CARD_POSITION, position)
        }
        val dialog = MaterialDialogFragment.create(
            if (expired) R.string.payment_card_expired_title else 0,
            getString(if (expired) R.string.payment_card_expired_message else R.string.payment_delete_card),
            getString(R.string.ok),
            getString(R.string.cancel),
            extras
        )
        dialog.show(requireActivity().supportFragmentManager, null)
        // The target fragment receives the dialog's result as onActivityResult with request code
        // DELETE.
        dialog.setTargetFragment(this@PaymentMethodsFragment, DELETE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancel and any other non-OK result do nothing, so dismissing the delete dialog keeps the
        // card.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // A missing extra or missing intent gives -1, which deleteCard ignores.
            DELETE -> deleteCard(data?.getIntExtra(CARD_POSITION, -1) ?: -1)
            REQUEST_CODE_CARD -> {
                val cardInfo = data?.getParcelableExtra<CardInfo>("PaymentCardFragment.CARD_INFO")
                addCreditCard(cardInfo)
                // An expired new card leaves the expired-card dialog open instead of finishing.
                if (cardInfo != null && !requireActivity().isFinishing) return
                // Reached when no card info came back, or after onSetAsDefaultCardClick already
                // finished the activity; the result is then set again from the current list.
                setResult()
                requireActivity().finish()
            }
        }
    }

    /**
     * Called after each selection and each deletion, so the activity result always holds the
     * latest list even if the user leaves with back.
     */
    fun setResult() {
        val intent = Intent().apply {
            putExtra(PaymentMethodsFragment.CARDS_LIST, cardsList)
            putExtra(PAYMENT_METHOD_SELECTED, paymentMethodSelected)
        }

        requireActivity().setResult(RESULT_OK, intent)
    }

    private fun deleteCard(position: Int) {
        if (position == -1) return

        val card = cardsList[position]
        // Cards that carry cardInfo, like those built in addCreditCard, are removed from the list
        // only; others are first deleted through the repository by id.
        if (card.cardInfo != null) {
            removeCard(card, position)
        } else {
            subscriptions.add(creditCardRepository.delete(card.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { removeCard(card, position) }, { e ->
                        errorView.setError(e)
                        errorView.visibility = View.VISIBLE
                    })
            )
        }
    }

    private fun removeCard(card: CreditCard, position: Int) {
        // Reads the title before removeAt, so the message names the deleted card.
        Snackbar.make(coordinatorLayout, getString(R.string.payment_card_delete_confirm, card.title), Snackbar.LENGTH_LONG).show()
        cardsList.removeAt(position)
        // Rebinding may switch to the empty state and drop edit mode when the last card goes.
        bindCardList(cardsList)
        setResult()
        if (isFromMoreMenu) {
            AnalyticsUtils.sendView("/more/payment_methods/credit_card/deleted")
        } else {
            AnalyticsUtils.sendPaymentView(
                "/booking/payment_methods/credit_card/deleted",
                paymentType,
                paymentId,
                null
            )
        }
    }

    private fun addCreditCard(cardInfo: CardInfo?) {
        if (cardInfo != null) {
            // Day fixed to 1 so only month and year matter; Calendar months start at 0, so
            // expMonth 3 becomes MONTH 2, March.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.YEAR, cardInfo.expYears)
                set(Calendar.MONTH, cardInfo.expMonth - 1)
            }
            val localizedDate =
                DateUtils.formatLocaleDate(requireContext(), calendar.time, "MM/yyyy")
            val card = CreditCard(
                cardInfo.brand,
                "●●●● ●●${cardInfo.last4.drop(2)}",
                requireContext().getString(R.string.payment_card_expire, localizedDate),
                false,
                cardInfo.name.orEmpty(),
                -1,
                true,
                null,
                cardInfo = cardInfo
            )

            cardsList.add(card)
            // Selects the new card at once. A valid card finishes the activity; an expired one
            // opens the expired dialog.
            onSetAsDefaultCardClick(cardsList.size - 1)
            cardAdapter.notifyDataSetChanged()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current list under the same key used for arguments and results.
        outState.putParcelableArrayList(PaymentMethodsFragment.CARDS_LIST, cardsList)
    }

    private fun isGooglePayReadyToPay() {
        // Asks whether plain or tokenized card payments can be used on this device.
        val request = IsReadyToPayRequest.newBuilder()
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
            .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
            .build()

        googlePaymentsClient.isReadyToPay(request).addOnCompleteListener { task ->
            try {
                val result = task.getResult(ApiException::class.java)
                // Stays visible only when the answer is true and the button was still visible. A
                // false or null answer hides it, and a failed task leaves it unchanged.
                googlePayButton.visibility =
                    if (result == true && googlePayButton.visibility == View.VISIBLE) View.VISIBLE
                    else View.GONE
            } catch (exception: ApiException) {
                // The button keeps its current visibility when the check fails
            }
        }
    }

    companion object {
        /**
         * Keys are prefixed with the class name to keep them apart from other extras in the same
         * bundle or intent.
         */
        private const val FROM_MORE_MENU = "PaymentMethodsFragment.FROM_MORE_MENU"
        private const val DRIVER_FULL_NAME = "PaymentMethodsFragment.DRIVER_FULL_NAME"
        private const val PAYMENT_ID = "PaymentMethodsFragment.PAYMENT_ID"
        private const val PAYMENT_TYPE = "PaymentMethodsFragment.PAYMENT_TYPE"
        private const val PAYMENT_METHODS = "PaymentMethodsFragment.PAYMENT_METHODS"
        private const val PAYMENT_METHOD_SELECTED = "PaymentMethodsFragment.PAYMENT_METHOD_SELECTED"
        private const val CARD_POSITION = "PaymentMethodsFragment.CARD_POSITION"
        private const val CARDS_LIST = "PaymentMethodsFragment.CARDS_LIST"
        /**
         * DELETE and REQUEST_CODE_CARD must differ, since onActivityResult tells the delete dialog
         * and the card screen apart only by these codes.
         */
        private const val DELETE = 1
        private const val REQUEST_CODE_CARD = 2
        private const val EXTRA_CREDIT_CARD = "credit_card"
        private const val EXTRA_PAYPAL = "paypal"
        private const val EXTRA_GOOGLE_PAY = "google_pay"

        /**
         * Arguments for the booking mode; the fragment returns results through setResult, read
         * back with the two getters below.
         */
        fun createArgs(
            cardsList: ArrayList<CreditCard>?,
            driverFullName: String?,
            paymentId: Long,
            paymentType: String,
            paymentMethods: ArrayList<String>,
            paymentMethodSelected: String?
        ): Bundle {
            return Bundle().apply {
                putParcelableArrayList(CARDS_LIST, cardsList)
                putBoolean(FROM_MORE_MENU, false)
                putString(DRIVER_FULL_NAME, driverFullName)
                putLong(PAYMENT_ID, paymentId)
                putString(PAYMENT_TYPE, paymentType)
                putStringArrayList(PAYMENT_METHODS, paymentMethods)
                putString(PAYMENT_METHOD_SELECTED, paymentMethodSelected)
            }
        }

        @JvmStatic
        fun getCreditCardList(data: Intent): ArrayList<CreditCard>? {
            return data.getParcelableArrayListExtra<CreditCard>(CARDS_LIST)
        }

        @JvmStatic
        fun getPaymentMethodSelected(data: Intent): String? {
            return data.getStringExtra(PAYMENT_METHOD_SELECTED)
        }

        /**
         * Only the mode flag is set. Cards then load from the repository, and with no allowed
         * methods every add button stays hidden.
         */
        fun createArgs(isFromMoreMenu: Boolean): Bundle {
            return Bundle().apply { putBoolean(FROM_MORE_MENU, isFromMoreMenu) }
        }
    }
}
