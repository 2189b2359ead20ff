/*
 * Runs a rental booking's payment screen. It loads a PaymentInfo for a "picks" payment or any
 * other kind, keeps the user's choices (protection level, card, payment method, coupon, credit,
 * terms), and pushes prices, sections and the checkout prompt to a view through
 * PaymentPresenterCallback. Payment submission and card handling go to an
 * AbstractStripeController, which initPaymentController rebuilds whenever payment info changes;
 * its state carries over through a Bundle. init must run first, either restoring saved state or
 * fetching fresh info, because almost every other method needs paymentInfo loaded and the
 * controller built. Results from the payment methods screen, the coupon dialog and other flows
 * arrive through onActivityResult and are applied to the same state.
 */
package com.syvafen.android.domain.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.BookingPaymentMethod
import com.syvafen.android.data.model.payment.BusinessAccountSectionItem
import com.syvafen.android.data.model.payment.CdwItem
import com.syvafen.android.data.model.payment.Coupon
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.DistancePrice
import com.syvafen.android.data.model.payment.InsuranceAndFees
import com.syvafen.android.data.model.payment.LearnMore
import com.syvafen.android.data.model.payment.PaymentAnalyticsEvent
import com.syvafen.android.data.model.payment.PaymentContext
import com.syvafen.android.data.model.payment.PaymentInfo
import com.syvafen.android.data.model.payment.PaymentMethodsSectionItem
import com.syvafen.android.data.model.payment.PaymentResult
import com.syvafen.android.data.model.payment.PricingItem
import com.syvafen.android.data.model.payment.PricingSection
import com.syvafen.android.data.repository.PaymentMethodsRepository
import com.syvafen.android.data.repository.PaymentRepository
import com.syvafen.android.presentation.payment.CouponCodeDialog
import com.syvafen.android.presentation.payment.PaymentConfirmRemoveBottomSheet
import com.syvafen.android.presentation.payment.PaymentConfirmRemoveCouponBottomSheet
import com.syvafen.android.presentation.payment.PaymentConfirmRemoveCreditBottomSheet
import com.syvafen.android.presentation.payment.paymentmethods.PaymentMethodsActivity
import com.syvafen.android.presentation.payment.paymentmethods.PaymentMethodsFragment
import com.syvafen.android.presentation.payment.threeds.PaymentMethodStripeLoadingFragment
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.AdjustUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.raltatia.timber.Timber

import java.util.ArrayList

import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * subscriptions holds the Rx load subscription and is also handed to each controller built here.
 * bundle is read only by init.
 */
class PaymentPresenter(
    private val activity: ComponentActivity,
    val paymentId: Long,
    val paymentType: String,
    private val isPaymentSourceForPricingFlow: Boolean,
    private val subscriptions: CompositeSubscription,
    private val stripeControllerCallback: AbstractStripeController.StripeControllerCallback,
    val paymentPresenterCallback: PaymentPresenterCallback,
    private val bundle: Bundle?
) {

    /**
     * Implemented by the screen. The presenter calls these binds again after each change of choice
     * or pricing, not just once, so each call carries values ready to display.
     */
    interface PaymentPresenterCallback {
        fun bindPaymentInfo(paymentInfo: PaymentInfo, cdwItem: CdwItem?)
        fun bindCdw(cdwItem: CdwItem?)
        fun bindDepositLearnMore(learnMoreData: LearnMore)
        fun bindDeposits(cdwItems: List<CdwItem>)
        fun bindRentalPrice(priceTitle: String?, orderPriceValue: String?, priceTotalValue: String?)
        fun bindCdwPrice(priceValue: String?, cdwItem: CdwItem?)
        fun bindDistancePackagePrice(distancePackage: DistancePrice?, includedDistance: DistancePrice?)
        fun bindInsuranceAndFees(insuranceAndFees: InsuranceAndFees?)
        fun bindCouponPrice(coupon: Coupon?)
        fun bindYoungDriverSurcharge(displayedValue: String?)
        fun bindSalesTax(displayedValue: String?)
        fun bindRentalCredit(displayedValue: String?)
        fun bindTerms(terms: String)
        fun bindSecurityDepositSectionTitle(securityDepositSectionTitle: String)
        fun bindCdwSectionTitle(cdwSectionTitle: String)
        fun bindPricingSectionTitle(pricingSectionTitle: String)
        fun bindTermsIsChecked(termsIsChecked: Boolean)
        fun bindSecurityDepositSectionItem(securityDepositSectionItem: BasicItem?)
        fun bindError(error: Throwable)
        fun bindPaymentMethodAndBusinessAccount(
            creditCard: CreditCard?,
            selectedPaymentMethod: PaymentMethodType?,
            paymentMethod: PaymentMethodsSectionItem,
            businessAccount: BusinessAccountSectionItem?
        )

        /**
         * Receives whether a CDW level and a payment method are both chosen, whether the privacy
         * policy checkbox applies, and the prompt text, or null when nothing is missing.
         */
        fun setVisibleTermsIfAllRequirementsAndScrollDown(show: Boolean, isPrivacy: Boolean, text: String?)
        fun startButtonProgressBarAnim()
        fun showErrorAlert(error: Throwable, firstButton: AlertDialogBuilder.ActionCallBack? = null, secondButton: AlertDialogBuilder.ActionCallBack? = null)
        fun showPaypalErrorAlert(throwable: Throwable)
        fun showPaymentMethodStripeLoadingFragment(paymentMethodStripeLoadingFragment: PaymentMethodStripeLoadingFragment)
        fun showHolderNameInvalidErrorAlert(error: Throwable)
        fun finishActivity()
        fun showCouponAlert(title: String?, info: String)
        fun showCardReminder()
        fun launchPaymentMethodsIntent(intent: Intent)
        fun showProgressBar()
        fun showErrorAlert(string: String)
        fun onPaymentMethodsClick(smartPaymentEnabled: Boolean = false)
    }

    /**
     * Both repositories are built from the activity as their context.
     */
    private val paymentRepository = PaymentRepository(activity)

    private val paymentMethodsRepository = PaymentMethodsRepository(activity)

    /**
     * Any access before initPaymentController throws UninitializedPropertyAccessException; this
     * includes setting selectedCdw or toggling terms. Each rebuild replaces the object rather than
     * mutating it.
     */
    private lateinit var stripeController: AbstractStripeController

    //region bundle keys
    private lateinit var paymentMethods: ArrayList<PaymentMethodType>

    /**
     * Backing field. onRestoreInstanceState writes it directly because the public setter touches
     * stripeController, which is not built yet at that point, and would also send analytics.
     */
    private var selectedCdwItem: CdwItem? = null

    /**
     * Setting a value pushes it into the controller. A non-null item also rebinds prices, prompt,
     * CDW and deposit, and sends a select_level event; setting null only clears the controller's
     * value.
     */
    var selectedCdw: CdwItem?
        get() = selectedCdwItem
        set(selectedCdw) {
            selectedCdwItem = selectedCdw
            stripeController.cdw = selectedCdw
            selectedCdw?.let { selectedCdwItem ->
                onCdwSelected(selectedCdwItem)
            }
        }

    /**
     * Null means no usable method. bindPaymentMethod resets it to null when the method is not in
     * paymentMethods.
     */
    var selectedPaymentMethod: PaymentMethodType? = null

    /**
     * Cards are mutable: getSelectedCard, unSelectCards and setTripReason flip their isSelected
     * flags in place.
     */
    var creditCardList: ArrayList<CreditCard>? = null

    var creditCard: CreditCard? = null

    private var paymentInfo: PaymentInfo? = null

    private var couponCode: String? = null

    /**
     * Starts true and only removeCredit turns it off. It goes to the coupon dialog, both remove
     * sheets and every rebuilt controller.
     */
    private var useCredit = true
    //endregion

    fun init() {
        // onSaveInstanceState writes KEY_PAYMENT_INFO only once info has loaded, so its presence
        // means a full snapshot exists; otherwise the info is fetched.
        if (bundle != null && bundle.containsKey(KEY_PAYMENT_INFO)) {
            onRestoreInstanceState(bundle)
        } else {
            loadPaymentInfo()
        }
    }

    private fun onRestoreInstanceState(bundle: Bundle) {
        paymentInfo = bundle.getParcelable(KEY_PAYMENT_INFO)
        creditCard = bundle.getParcelable(KEY_CARD)
        creditCardList = bundle.getParcelableArrayList(KEY_CARDS_LIST)
        selectedCdwItem = bundle.getParcelable(KEY_CDW)
        couponCode = bundle.getString(KEY_COUPON_CODE)
        useCredit = bundle.getBoolean(KEY_USE_CREDIT)
        // Stored with the enum's toString and parsed with valueOf, which throws
        // IllegalArgumentException for a name that no longer exists.
        selectedPaymentMethod = bundle.getString(KEY_SELECTED_PAYMENT_METHOD)?.let(PaymentMethodType::valueOf)
        // Without a saved method list the restore stops here: no controller is built and nothing
        // is bound.
        paymentMethods = bundle.getParcelableArrayList(KEY_PAYMENT_METHOD) ?: return

        // The controller must exist before resumePayment and the binds below, since they read
        // stripeController.
        initPaymentController(bundle)
        // Handles any payment result or error the repository kept for this paymentId while the
        // screen was gone.
        resumePayment()

        bindTitles()
        bindDeposit()
        bindTerms()
        bindPrice(selectedCdw)
        setVisibleTermsIfAllRequirementsAndScrollDown()
        paymentPresenterCallback.bindCdw(selectedCdw)
        paymentInfo?.let { paymentInfo ->
            paymentPresenterCallback.bindPaymentInfo(paymentInfo, selectedCdw)
        }
        // Binds directly instead of through bindPaymentMethod, so a restored method is not checked
        // against paymentMethods.
        paymentPresenterCallback.bindPaymentMethodAndBusinessAccount(creditCard, selectedPaymentMethod, getPaymentInfo().paymentMethodsSection, getPaymentInfo().businessAccountSection)
        paymentPresenterCallback.bindTermsIsChecked(stripeController.isTermsChecked)
    }

    /**
     * When given, bundle is a presenter snapshot whose controller part is restored into the new
     * controller. submitPaymentSourceForPricing passes one; init passes none.
     */
    fun loadPaymentInfo(bundle: Bundle? = null) {
        paymentPresenterCallback.showProgressBar()
        // TYPE_PICKS picks the picks endpoint; any other paymentType, unknown ones included, uses
        // the matches endpoint.
        val loadPaymentInfoObservable = when (paymentType) {
            TYPE_PICKS -> paymentRepository.getPicksPaymentInfo(paymentId)
            else -> paymentRepository.getMatchesPaymentInfo(paymentId)
        }
        subscriptions.add(
            loadPaymentInfoObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<PaymentInfo>() {
                    override fun onSuccess(paymentInfo: PaymentInfo) {
                        // Drops callbacks that arrive after the subscription was cleared.
                        if (isUnsubscribed) return
                        // Stored first because everything below reads it, many steps through
                        // getPaymentInfo(), which throws while it is null.
                        this@PaymentPresenter.paymentInfo = paymentInfo
                        // The screen view event and the Adjust event are sent only when the order
                        // has an id.
                        paymentInfo.orderSection.orderId?.let { orderId ->
                            sendPaymentAnalyticsEvent("/booking/new")
                            AdjustUtils.sendEvent(
                                AdjustUtils.Event.PAYMENT_SCREEN,
                                mapOf("order_id" to orderId.toString())
                            )
                        }
                        creditCardList = paymentInfo.paymentMethodsSection.items
                        paymentMethods = paymentInfo.paymentMethodsSection.paymentMethods
                        initPaymentMethod()
                        // The card flagged as default becomes current and is marked selected; with
                        // no default, creditCard is null.
                        creditCard = getSelectedCard(creditCardList)
                        selectedPaymentMethod = getLastPaymentMethod(creditCard != null, paymentInfo.paymentMethodsSection.paymentMethods)
                        // Built after the card and method are chosen, since the controller copies
                        // them at construction.
                        initPaymentController(bundle)
                        stripeController.creditCard = creditCard
                        // May null out selectedPaymentMethod when the server no longer offers it.
                        bindPaymentMethod()
                        paymentPresenterCallback.bindPaymentInfo(paymentInfo, selectedCdw)
                        // selectedCdw is not reset here. On a first load it is null, so totals
                        // come from the default level while the CDW price binds as null.
                        bindPrice(selectedCdw)
                        paymentPresenterCallback.bindCdw(selectedCdw)
                        bindDeposit()
                        bindTitles()
                        bindTerms()
                        setVisibleTermsIfAllRequirementsAndScrollDown()
                        paymentInfo.takeIf { it.showCreditCardCheckLabel }?.let {
                            paymentPresenterCallback.showCardReminder()
                        }
                    }

                    override fun onError(error: Throwable) {
                        if (isUnsubscribed) return
                        // Only the error is bound; any earlier paymentInfo and choices stay as
                        // they were.
                        paymentPresenterCallback.bindError(error)
                    }
                })
        )
    }

    private fun bindDeposit() {
        // Skips silently while info is not loaded.
        val securityDepositSection = paymentInfo?.cdwSection ?: return
        paymentPresenterCallback.bindDeposits(securityDepositSection.items)
        (securityDepositSection.learnMore)?.let {
            paymentPresenterCallback.bindDepositLearnMore(it)
        }
    }

    fun initPaymentMethod() {
        // The last used method from the repository, which may be null.
        selectedPaymentMethod = paymentMethodsRepository.getLastPaymentMethod()
    }

    fun setTermsIsChecked(isChecked: Boolean) {
        // Both checkbox setters re-evaluate the prompt, because terms and privacy are the last
        // conditions it checks.
        stripeController.isTermsChecked = isChecked
        setVisibleTermsIfAllRequirementsAndScrollDown()
    }

    fun setPrivacyPolicyIsChecked(isChecked: Boolean) {
        stripeController.isPrivacyPolicyChecked = isChecked
        setVisibleTermsIfAllRequirementsAndScrollDown()
    }

    fun setSkipHolderCheck(skip: Boolean) {
        stripeController.skipHolderCheck = skip
    }

    /**
     * Clears isSelected on every card in the presenter's own creditCardList (each caller here
     * passes that same list). Then it flags and returns the first isDefault card in the given
     * list; a null list or no default returns null.
     */
    fun getSelectedCard(creditCardList: ArrayList<CreditCard>?): CreditCard? {
        unSelectCards()
        return creditCardList?.find { it.isDefault }?.apply { isSelected = true }
    }

    fun onPaymentMethodsClick(fragment: Fragment, smartPaymentEnabled: Boolean) {
        paymentPresenterCallback.launchPaymentMethodsIntent(
            PaymentMethodsActivity.create(
                fragment.requireContext(),
                PaymentMethodsFragment.createArgs(
                    cardsList = creditCardList,
                    paymentId = paymentId,
                    paymentType = paymentType,
                    isPaymentSourceForPricingFlow = isPaymentSourceForPricingFlow,
                    paymentMethods = paymentMethods,
                    paymentMethodSelected = selectedPaymentMethod,
                    orderSection = getPaymentInfo().orderSection,
                    showCardCheckLabel = getPaymentInfo().showCreditCardCheckLabel,
                    businessAccountName = getPaymentInfo().businessAccountSection?.businessAccountName,
                    openFrom = PaymentMethodsFragment.OpenFrom.PAYMENT_PAGE,
                    countryCode = paymentInfo?.orderSection?.country,
                    // Opened from the payment page: its own top bar, and a card may be added.
                    enableAddCreditCard = true,
                    showTopBar = true
                )
            )
        )
    }

    /**
     * Always resets the method to CREDIT_CARD and clears card selection. BUSINESS on an open order
     * makes the first isBusiness card current (null if none) and pushes it to the controller. A
     * non-business reason reselects the default card. BUSINESS on a non-open order leaves the
     * creditCard field as it was. Returns the resulting card.
     */
    fun setTripReason(tripReason: PaymentMethodType): CreditCard? {
        var newCreditCard: CreditCard? = null
        selectedPaymentMethod = PaymentMethodType.CREDIT_CARD
        unSelectCards()
        stripeController.tripReason = tripReason
        val isBusiness = tripReason == PaymentMethodType.BUSINESS
        if (isBusiness && getPaymentInfo().orderSection.isOpen == true) {
            creditCardList?.find { it.isBusiness == true }?.apply { isSelected = true }?.let {
                newCreditCard = it // Assigning selected credit card to new variable
            }
            this@PaymentPresenter.creditCard = newCreditCard
            setPaymentMethodToStripeController()
        } else if (!isBusiness) {
            this@PaymentPresenter.creditCard = getSelectedCard(creditCardList)
        }
        setVisibleTermsIfAllRequirementsAndScrollDown()

        return this@PaymentPresenter.creditCard
    }

    /**
     * Returns the level flagged as default, else the first item, or null when info or items are
     * null. An empty items list makes get(0) throw IndexOutOfBoundsException.
     */
    private fun getDefaultCdw(): CdwItem? {
        return paymentInfo?.cdwSection?.items?.find { item ->
            item.isDefault
        } ?: paymentInfo?.cdwSection?.items?.get(0)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Cancelled results are ignored for every request code, including those meant for the
        // controller.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_PAYMENT_METHODS -> {
                // The payment methods screen returns the whole card list with selection flags; the
                // current card is the one flagged selected.
                creditCardList = PaymentMethodsFragment.getCardList(data)
                creditCard = creditCardList?.find { it.isSelected }
                // In the pricing flow the CDW choice is cleared (setting null only clears the
                // controller's copy) and the card id goes to the server, which triggers a reload.
                // id!! throws when the selected card has no id.
                if (isPaymentSourceForPricingFlow) {
                    selectedCdw = null
                    creditCard?.let { selectedCard ->
                        submitPaymentSourceForPricing(selectedCard.id!!)
                    }
                }
                // Taken from the result, then checked against paymentMethods inside
                // bindPaymentMethod.
                selectedPaymentMethod = PaymentMethodsFragment.getPaymentMethodSelected(data)
                bindPaymentMethod()
                setVisibleTermsIfAllRequirementsAndScrollDown()
                setPaymentMethodToStripeController()
            }
            REQUEST_CODE_PICKS_CHOOSE_COMPLETION_METHOD -> paymentPresenterCallback.finishActivity()
            REQUEST_CODE_COUPON_CODE -> {
                // The dialog returns repriced PaymentInfo, which replaces the current one before
                // updateCoupon rebuilds the controller from it. promoCode!! throws if the result
                // carries no code.
                val promoCode = CouponCodeDialog.getPromoCode(data)
                paymentInfo = CouponCodeDialog.getPaymentInfo(data)
                showCouponAlert(updateCoupon(promoCode!!))
            }
            else -> {
                // Any other request code is handed to the controller unchanged.
                stripeController.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun unSelectCards() {
        creditCardList?.forEach { creditCard ->
            creditCard.isSelected = false
        }
    }

    /**
     * Called only from the selectedCdw setter after the backing field is updated, so selectedCdw
     * already equals it for bindPrice and the analytics event.
     */
    private fun onCdwSelected(it: CdwItem) {
        bindPrice(it)
        setVisibleTermsIfAllRequirementsAndScrollDown()
        paymentPresenterCallback.bindCdw(it)
        paymentInfo?.let { paymentInfo ->
            paymentPresenterCallback.bindPaymentInfo(paymentInfo, it)
        }
        // Looks up the deposit item by the chosen level; a missing level binds null.
        paymentPresenterCallback.bindSecurityDepositSectionItem(getPaymentInfo().securityDepositSection.cdwLevels[it.level]?.item)
        val event = buildAnalytics("/booking/cdw/select_level")
        event.cdwLevel = it.level
        event.send()
    }

    fun onCouponCodeClick(fragment: Fragment, activity: FragmentActivity) {
        // The dialog reprices for the chosen level, or the default one if none is chosen; the
        // level is null when there are no CDW items.
        val level = selectedCdw?.level ?: getDefaultCdw()?.level
        val dialog = CouponCodeDialog()
        dialog.arguments = CouponCodeDialog.createArgs(paymentId, paymentType, level, useCredit)
        // The result comes back under REQUEST_CODE_COUPON_CODE, which the coupon branch of
        // onActivityResult handles.
        dialog.setTargetFragment(fragment, REQUEST_CODE_COUPON_CODE)
        dialog.show(activity.supportFragmentManager, null)
    }

    fun onCouponCodeRemoveClick(activity: FragmentActivity) {
        // Reads the coupon of the pricing item for the chosen or default level; the title is blank
        // when there is none.
        val coupon = paymentInfo?.pricingSection?.let(::getPricingItemForCoupon)?.coupon

        PaymentConfirmRemoveCouponBottomSheet().apply {
            arguments = PaymentConfirmRemoveBottomSheet.createArgs(
                paymentId,
                paymentType,
                coupon?.title ?: "",
                useCredit
            )
        }.show(activity.supportFragmentManager, null)
    }

    fun onCreditRemoveClick(activity: FragmentActivity) {
        // Uses the same lookup and the same argument builder as the coupon sheet; only the sheet
        // class differs.
        val credit = paymentInfo?.pricingSection?.let(::getPricingItemForCoupon)?.coupon

        PaymentConfirmRemoveCreditBottomSheet().apply {
            arguments = PaymentConfirmRemoveBottomSheet.createArgs(
                paymentId,
                paymentType,
                credit?.title ?: "",
                useCredit
            )
        }.show(activity.supportFragmentManager, null)
    }

    /**
     * Called with the repriced info after removal; clears couponCode and rebuilds the controller
     * and prices.
     */
    fun removeCoupon(newPaymentInfo: PaymentInfo) {
        paymentInfo = newPaymentInfo
        updateCoupon("")
    }

    /**
     * Turns credit off for later pricing, dialog arguments and saved state.
     */
    fun removeCredit(newPaymentInfo: PaymentInfo) {
        paymentInfo = newPaymentInfo
        useCredit = false
        stripeController.paymentInfo = newPaymentInfo
        updatePricing()
    }

    private fun submitPaymentSourceForPricing(selectedCardId: Long) {
        // execute is a project extension that runs on the activity's lifecycleScope, with separate
        // background, success and error blocks.
        activity.lifecycleScope.execute(
            doAsync = {
                when (paymentType) {
                    TYPE_PICKS -> paymentRepository.patchPicksPaymentSourceForPricing(paymentId, BookingPaymentMethod(selectedCardId))
                    else -> paymentRepository.patchMatchesPaymentSourceForPricing(paymentId, BookingPaymentMethod(selectedCardId))
                }
            },
            onSuccess = {
                Timber.i("submitPaymentSourceForPricing redirectTo: ${it.redirectTo}")
                // Reload the payment info, keeping the current state
                loadPaymentInfo(onSaveInstanceState(Bundle()))
            },
            onError = { throwable ->
                Timber.e(throwable, "Error on submitPaymentSourceForPricing:")
                paymentPresenterCallback.showErrorAlert(throwable)
            }
        )
    }

    /**
     * Kept so later rebuilds and onSaveInstanceState carry the code.
     */
    private fun updateCoupon(couponCode: String): PricingSection {
        this.couponCode = couponCode
        return updatePricing()
    }

    /**
     * Saves the current controller's state, builds a new controller from the current paymentInfo
     * so new pricing reaches it, and restores the saved state into it. It then sets coupon,
     * save-card acceptance and credit, rebinds prices and returns the current pricing section.
     */
    private fun updatePricing(): PricingSection {
        val bundle = Bundle()
        stripeController.onSaveInstanceState(bundle)
        initPaymentController(bundle)

        stripeController.couponCode = couponCode
        stripeController.saveCreditCardAcceptance = creditCard?.isSaved
        stripeController.useCredit = useCredit

        val cdwItem: CdwItem? = selectedCdw
        val pricingSection = getPaymentInfo().pricingSection
        bindPrices(pricingSection, cdwItem)

        return pricingSection
    }

    fun setPaymentMethodToStripeController() {
        // Every method change resets skipHolderCheck to false, so a skip set through
        // setSkipHolderCheck does not carry over.
        stripeController.skipHolderCheck = false
        stripeController.creditCard = creditCard
        stripeController.selectedPaymentMethod = selectedPaymentMethod
        // Reads the card assigned just above; a null card gives a null acceptance.
        stripeController.saveCreditCardAcceptance = stripeController.creditCard?.isSaved
        stripeController.onRequestPaymentMethodResult()
    }

    /**
     * Always builds a PaymentMethodStripeController. getPaymentInfo() throws if info is not
     * loaded. The presenter's current choices are then copied into the new controller.
     */
    fun initPaymentController(bundle: Bundle?) {
        val controller: AbstractStripeController = PaymentMethodStripeController(
            activity,
            paymentId,
            paymentType,
            getPaymentInfo(),
            subscriptions,
            stripeControllerCallback
        )
        stripeController = controller
        controller.creditCardList = creditCardList
        controller.selectedPaymentMethod = selectedPaymentMethod
        controller.creditCard = creditCard
        controller.cdw = selectedCdw
        controller.stripeControllerCallback = stripeControllerCallback
        controller.paymentPresenterCallback = paymentPresenterCallback
        controller.useCredit = useCredit
        // Restore runs after the copies, so values from the bundle are applied last.
        if (bundle != null) {
            stripeController.onRestoreInstanceState(bundle)
        }
    }

    /**
     * Returns the stored method when the server supports it, otherwise CREDIT_CARD. Example:
     * stored BUSINESS with supported [CREDIT_CARD] gives CREDIT_CARD, and so does nothing stored.
     */
    fun getLastPaymentMethod(
        hasCreditCard: Boolean,
        supportedPaymentMethods: List<PaymentMethodType>
    ): PaymentMethodType = paymentMethodsRepository.getLastPaymentMethod()?.let { preSelectMethod ->
        if (preSelectMethod !in supportedPaymentMethods) {
            null
        } else {
            preSelectMethod
        }
    }
        ?: PaymentMethodType.CREDIT_CARD

    fun clearPaymentResponse(paymentId: Long) {
        paymentRepository.clearPaymentResponse(paymentId)
    }

    fun processPaymentResult(paymentResult: PaymentResult, activity: ComponentActivity) {
        stripeController.processPaymentResult(paymentResult, activity)
    }

    /**
     * Maps the server exception code. "cb_holder_name_invalid" sends a popin_holder event and
     * shows the holder alert; "paypal" shows the PayPal alert with no analytics. Anything else,
     * including a null code, shows the generic alert and sends an error event carrying the code.
     */
    fun processPaymentError(throwable: Throwable) {
        val serverExceptionCode = ErrorMessageUtils.getServerExceptionCode(throwable)
        when (serverExceptionCode) {
            "cb_holder_name_invalid" -> {
                buildAnalytics("/booking/payment/popin_holder").send()
                paymentPresenterCallback.showHolderNameInvalidErrorAlert(throwable)
            }
            "paypal" -> {
                paymentPresenterCallback.showPaypalErrorAlert(throwable)
            }
            else -> {
                paymentPresenterCallback.showErrorAlert(throwable)
                buildAnalytics("/booking/payment/error").apply {
                    error = serverExceptionCode
                }.send()
            }
        }
    }

    fun getPaymentContext(): PaymentContext {
        // Throws IllegalStateException while the controller has no payment context.
        return checkNotNull(stripeController.paymentContext)
    }

    fun onNextButtonClick() {
        // The button animation starts before the confirmation is sent.
        paymentPresenterCallback.startButtonProgressBarAnim()
        stripeController.sendPaymentConfirm()
        buildAnalytics("/booking/payment/submit")
                .apply { isStoredPaymentCreditCard = creditCard?.cardInfo == null }
                .send()
    }

    fun sendPaymentAnalyticsEvent(screenName: String) {
        buildAnalytics(screenName).send()
    }

    /**
     * Pricing per CDW level is keyed by level; with no item the lookup key is null.
     */
    private fun getSelectedPricing(pricingSection: PricingSection, cdwItem: CdwItem?): PricingItem? {
        return pricingSection.cdwLevel?.get(cdwItem?.level)
    }

    private fun bindPrice(cdwItem: CdwItem?) {
        bindPrices(getPricingSection(), cdwItem)
    }

    private fun getPricingSection() = getPaymentInfo().pricingSection

    private fun bindPaymentMethod() {
        ensureSelectedPaymentMethodIsAvailable()
        paymentPresenterCallback.bindPaymentMethodAndBusinessAccount(creditCard, selectedPaymentMethod, getPaymentInfo().paymentMethodsSection, getPaymentInfo().businessAccountSection)
    }

    private fun ensureSelectedPaymentMethodIsAvailable() {
        // Requires paymentMethods to be set. A null selection is never in the list, so it stays
        // null.
        if (selectedPaymentMethod !in paymentMethods) {
            selectedPaymentMethod = null
        }
    }

    private fun resumePayment() {
        // The repository may hold a result or an error saved for this paymentId; any other type is
        // ignored.
        val paymentResult = paymentRepository.getPaymentRequestResult(paymentId)
        if (paymentResult != null) {
            if (paymentResult is PaymentResult) {
                processPaymentResult(paymentResult, activity)
            } else if (paymentResult is Throwable) {
                processPaymentError(paymentResult)
            }
        }
    }

    /**
     * Picks the prompt in priority order: missing CDW, then a missing method or CREDIT_CARD with
     * no card, then privacy (when required) unchecked, then terms unchecked; null when all are
     * met. Example: CDW chosen, CREDIT_CARD with creditCard null gives payment_complete_payment,
     * yet hasAllRequirements is true because it checks only CDW and method.
     */
    private fun setVisibleTermsIfAllRequirementsAndScrollDown() {
        val hasAllRequirements = selectedCdw != null && selectedPaymentMethod != null
        val isPrivacyPolicyRequired = paymentInfo?.showPrivacyPolicyAcceptance ?: false

        val text: String? = when {
            selectedCdw == null -> R.string.payment_complete_cdw
            selectedPaymentMethod == null ||
                    (selectedPaymentMethod == PaymentMethodType.CREDIT_CARD && creditCard == null) ->
                R.string.payment_complete_payment
            // Controller flags are compared with true, so null counts as unchecked. Privacy and
            // terms share the same message.
            isPrivacyPolicyRequired && stripeController.isPrivacyPolicyChecked != true -> R.string.payment_complete_tos

            stripeController.isTermsChecked != true -> R.string.payment_complete_tos
            else -> null
        }?.let { stringId ->
            activity.getString(stringId)
        }

        paymentPresenterCallback.setVisibleTermsIfAllRequirementsAndScrollDown(hasAllRequirements, isPrivacyPolicyRequired, text)
    }

    private fun bindTerms() {
        // The alternate terms text is used when the flag is true; a null info uses the default
        // text.
        val termsResId: Int = if (paymentInfo?.norwegianDriverLicense == true) {
            R.string.payment_terms_no
        } else {
            R.string.payment_terms
        }
        val termsText = activity.getString(termsResId)
        paymentPresenterCallback.bindTerms(termsText)
    }

    /**
     * Needs loaded info. It fills the shared event fields, with hasAuthenticationId always false;
     * callers add their own fields and then send.
     */
    private fun buildAnalytics(screenName: String): PaymentAnalyticsEvent {
        val orderSection = getPaymentInfo().orderSection
        return PaymentAnalyticsEvent().also { analyticsEvent ->
            analyticsEvent.screenName = screenName
            analyticsEvent.type = paymentType
            analyticsEvent.objectId = paymentId
            analyticsEvent.cdwLevel = selectedCdw?.level
            analyticsEvent.hasAuthenticationId = false
            analyticsEvent.paymentMethod = selectedPaymentMethod
            analyticsEvent.orderId = orderSection.orderId
            analyticsEvent.isOpen = orderSection.isOpen
            analyticsEvent.cardFunding = creditCard?.cardFunding
            analyticsEvent.isInstantBookable = orderSection.isInstantBookable
        }
    }

    /**
     * The non-null assertion throws NullPointerException before the first successful load or
     * restore.
     */
    private fun getPaymentInfo() = paymentInfo!!

    private fun bindTitles() {
        // Null titles are skipped, so the view keeps whatever it showed before.
        getPaymentInfo().let {
            it.cdwSection.title?.let { cdwSectionTitle ->
                paymentPresenterCallback.bindCdwSectionTitle(cdwSectionTitle)
            }
            it.pricingSection.title?.let { pricingSectionTitle ->
                paymentPresenterCallback.bindPricingSectionTitle(pricingSectionTitle)
            }
            it.securityDepositSection.title?.let { securityDepositSectionTitle ->
                paymentPresenterCallback.bindSecurityDepositSectionTitle(securityDepositSectionTitle)
            }
        }
    }

    private fun bindPrices(pricingSection: PricingSection, cdwItem: CdwItem?) {
        // The pricing lookup falls back to the default level, so the total and sales tax show
        // before any choice. The CDW price below uses only the cdwItem argument.
        val selectedCdwItem = cdwItem ?: getDefaultCdw()
        val selectedPricing = getSelectedPricing(pricingSection, selectedCdwItem)

        val rentalPriceTitle = pricingSection.orderPriceLabel
        val rentalPrice = pricingSection.displayOrderPrice
        val totalPrice = selectedPricing?.displayTotalPrice
        paymentPresenterCallback.bindRentalPrice(rentalPriceTitle, rentalPrice, totalPrice)

        // Example: no cdwItem gives null; a cdwItem whose level has no pricing, or pricing without
        // displayCdwTotalPrice, gives "-".
        val cdwPrice = when {
            cdwItem == null -> null
            selectedPricing != null ->
                selectedPricing.displayCdwTotalPrice ?: "-"
            else -> "-"
        }
        paymentPresenterCallback.bindCdwPrice(cdwPrice, cdwItem)
        paymentPresenterCallback.bindDistancePackagePrice(pricingSection.distancePackage, pricingSection.includedDistance)
        paymentPresenterCallback.bindInsuranceAndFees(pricingSection.insuranceAndFees)

        // The coupon lookup uses selectedCdw rather than the cdwItem argument; in onCdwSelected
        // the two are the same item.
        val couponItem = getPricingItemForCoupon(pricingSection)
        paymentPresenterCallback.bindCouponPrice(couponItem?.coupon)
        paymentPresenterCallback.bindYoungDriverSurcharge(pricingSection.displayYoungDriverSurcharge)
        paymentPresenterCallback.bindSalesTax(selectedPricing?.displaySalesTaxTotalPrice)
        paymentPresenterCallback.bindRentalCredit(pricingSection.displayRentalCredit)
    }

    private fun getPricingItemForCoupon(pricingSection: PricingSection): PricingItem? {
        return getSelectedPricing(pricingSection, selectedCdw ?: getDefaultCdw())
    }

    private fun showCouponAlert(pricingSection: PricingSection) {
        // The alert appears only when the coupon has info text.
        getPricingItemForCoupon(pricingSection)?.coupon?.let { coupon ->
            coupon.info?.let { message -> paymentPresenterCallback.showCouponAlert(coupon.title, message) }
        }
    }

    companion object {
        private const val TYPE_PICKS = "picks"

        /**
         * Matched in onActivityResult; the coupon code is also the target-fragment request code
         * for the dialog.
         */
        private const val REQUEST_CODE_PAYMENT_METHODS = 1
        private const val REQUEST_CODE_PICKS_CHOOSE_COMPLETION_METHOD = 2
        private const val REQUEST_CODE_COUPON_CODE = 3

        //region Bundle keys
        private const val KEY_CARD = "PaymentPresenter.CARD"
        private const val KEY_CARDS_LIST = "PaymentPresenter.CARDS_LIST"
        /**
         * Also serves as the marker init checks to choose restoring over loading.
         */
        private const val KEY_PAYMENT_INFO = "PaymentPresenter.PAYMENT_INFO"
        private const val KEY_CDW = "PaymentPresenter.CDW"
        private const val KEY_COUPON_CODE = "PaymentPresenter.COUPON_CODE"
        private const val KEY_USE_CREDIT = "PaymentPresenter.USE_CREDIT"
        private const val KEY_PAYMENT_TYPE = "PaymentPresenter.PAYMENT_TYPE"
        private const val KEY_PAYMENT_ID = "PaymentPresenter.PAYMENT_ID"
        private const val KEY_PAYMENT_METHOD = "PaymentPresenter.PAYMENT_METHOD"
        private const val KEY_SELECTED_PAYMENT_METHOD = "PaymentPresenter.SELECTED_PAYMENT_METHOD"
    }

    /**
     * Writes nothing until paymentInfo exists, so init then falls back to loading. The controller
     * adds its own keys to the same bundle. Returns outState so it can be passed straight to
     * loadPaymentInfo.
     */
    fun onSaveInstanceState(outState: Bundle): Bundle {
        if (paymentInfo != null) {
            outState.putParcelable(KEY_PAYMENT_INFO, paymentInfo)
            outState.putParcelable(KEY_CARD, creditCard)
            outState.putParcelableArrayList(KEY_CARDS_LIST, creditCardList)
            outState.putParcelable(KEY_CDW, selectedCdw)
            outState.putString(KEY_COUPON_CODE, couponCode)
            outState.putBoolean(KEY_USE_CREDIT, useCredit)
            outState.putString(KEY_PAYMENT_TYPE, paymentType)
            outState.putLong(KEY_PAYMENT_ID, paymentId)
            // With no method the key is left unset and restores as null.
            selectedPaymentMethod?.let {
                outState.putString(KEY_SELECTED_PAYMENT_METHOD, it.toString())
            }
            outState.putParcelableArrayList(KEY_PAYMENT_METHOD, paymentMethods)
            stripeController.onSaveInstanceState(outState)
        }
        return outState
    }

}
