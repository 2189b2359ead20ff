/*
 * Shows the checkout screen for one booking and relays the user's actions to a PaymentPresenter
 * that this fragment builds and owns. The fragment is the presenter's callback: the presenter
 * loads the payment data and pushes it back through the many bind and show methods, which fill the
 * price rows, protection cards, payment-method section and legal checkboxes. User taps, dialog
 * results and activity results go back to the presenter. A readiness check combines the
 * presenter's selected protection and payment method with the checkbox states, and each change to
 * those inputs recomputes it to enable or disable the pay button.
 */
package com.syvafen.android.presentation.payment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.BusinessAccountSectionItem
import com.syvafen.android.data.model.payment.CdwItem
import com.syvafen.android.data.model.payment.Coupon
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.DistancePrice
import com.syvafen.android.data.model.payment.InsuranceAndFees
import com.syvafen.android.data.model.payment.LearnMore
import com.syvafen.android.data.model.payment.PaymentInfo
import com.syvafen.android.data.model.payment.PaymentMethodsSectionItem
import com.syvafen.android.data.model.payment.PaymentResult
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.domain.payment.PaymentPresenter
import com.syvafen.android.presentation.common.CheckBoxInfoView
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.ProgressButton
import com.syvafen.android.presentation.common.URLSpanNoUnderline
import com.syvafen.android.presentation.payment.cdw.CustomRadioGroup
import com.syvafen.android.presentation.payment.paypal.PaypalActivity
import com.syvafen.android.presentation.payment.composable.Payment
import com.syvafen.android.presentation.payment.threeds.PaymentMethodStripeLoadingFragment
import com.syvafen.android.presentation.payment.view.DepositChoiceCard
import com.syvafen.android.utils.SpannableUtils
import com.syvafen.android.utils.URLUtils
import com.syvafen.android.utils.setTextOrHide
import com.syvafen.android.view.TitleValueTextView
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.RentalSummary
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.raltatia.cobalt.presentation.view.BasicView
import com.raltatia.cobalt.presentation.view.NoteView
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.cobalt.presentation.view.ext.bind
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import rx.subscriptions.CompositeSubscription

class PaymentFragment : BasePaymentFragment(), PaymentPresenter.PaymentPresenterCallback {
    /**
     * The same keys are used for the creation arguments and for the saved state, so onCreate reads
     * either bundle the same way.
     */
    companion object {
        private const val PAYMENT_TYPE = "PaymentFragment.PAYMENT_TYPE"
        private const val PAYMENT_ID = "PaymentFragment.PAYMENT_ID"
        private const val PAYMENT_SOURCE_FOR_PRICING_FLOW_IS_ON = "PaymentFragment.PAYMENT_SOURCE_FOR_PRICING_FLOW"

        /**
         * Reads type and id from the first two path segments. A path with segments t and 42 gives
         * type t and id 42. Fewer than two segments, or a non-numeric second segment, makes this
         * throw before the fragment exists.
         */
        fun create(uri: Uri, isPaymentSourceForPricingFlow: Boolean): PaymentFragment {
            return PaymentFragment().apply {
                arguments = bundleOf(
                    PAYMENT_TYPE to uri.pathSegments[0],
                    PAYMENT_ID to uri.pathSegments[1].toLong(),
                    PAYMENT_SOURCE_FOR_PRICING_FLOW_IS_ON to isPaymentSourceForPricingFlow
                )
            }
        }

        /**
         * Takes the bundle as it is, so it must already hold at least the payment type key that
         * onCreate reads with a non-null assertion.
         */
        fun create(bundle: Bundle?): PaymentFragment {
            return PaymentFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Set in onCreate from the chosen bundle, and it must be set before buildPaymentPresenter
     * reads it.
     */
    private lateinit var paymentType: String

    /**
     * Built in onCreate and used by almost every callback, so no view or click handler may run
     * before onCreate has finished.
     */
    lateinit var paymentPresenter: PaymentPresenter

    private val progressBar: ProgressBar by bind(android.R.id.progress)
    private val scrollView: ScrollView by bind(R.id.scroll_view)
    private val nextButton: ProgressButton by bind(R.id.payment_next)
    private val paymentCarHeaderView: ComposeView by bind(R.id.payment_booking)
    private val depositTitle: TextView by bind(R.id.payment_deposit_title)
    private val depositList: CustomRadioGroup by bind(R.id.payment_deposit_list)
    private val depositLearnMore: TextView by bind(R.id.payment_deposit_learnMore)
    private val cdwPrice: TitleValueTextView by bind(R.id.payment_cdw_price)
    private val rentalPrice: TitleValueTextView by bind(R.id.payment_rental)
    private val creditPrice: TitleValueTextView by bind(R.id.payment_credit)
    private val youngDriverSurcharge: TitleValueTextView by bind(R.id.payment_young_driver_surcharge)
    private val salesTax: TitleValueTextView by bind(R.id.payment_sales_tax)
    private val distancePackagePrice: TitleValueTextView by bind(R.id.payment_distance_package_price)
    private val insuranceAndFeesPrice: TitleValueTextView by bind(R.id.payment_insurance_and_fees)
    private val includedDistancePrice: TitleValueTextView by bind(R.id.payment_included_distance_price)
    private val couponPrice: TitleValueTextView by bind(R.id.payment_coupon)
    private val couponInfo: NoteView by bind(R.id.payment_coupon_info)
    /**
     * Holds the Compose content for the payment-method and business-account section, which is
     * replaced on every bindPaymentMethodAndBusinessAccount call.
     */
    private val businessAccountAndPaymentMethodsSectionView: ComposeView by bind(R.id.payment_business_account_and_payment_methods_section)
    private val terms: CheckBoxInfoView by bind(R.id.payment_terms)
    private val privacyPolicy: CheckBoxInfoView by bind(R.id.payment_privacy_policy)
    private val paymentFooter: TextView by bind(R.id.payment_footer)
    private val couponCodeButton: Button by bind(R.id.payment_coupon_code_button)
    private val cardReminder: TextView by bind(R.id.payment_card_reminder)
    private val pricingTitle: TextView by bind(R.id.payment_pricing_title)
    private val securityDepositTitle: TextView by bind(R.id.payment_security_deposit_title)
    private val securityDepositItem: BasicView by bind(R.id.payment_security_deposit_item)
    private val errorView: ErrorView by bind(R.id.error_view)
    private val priceMarketingSection: SectionLayout by bind(R.id.payment_price_marketing)

    /**
     * Shared with the presenter, which adds its subscriptions here, and cleared when the view is
     * destroyed.
     */
    private val subscriptions = CompositeSubscription()
    /**
     * Stays 0 until onCreate reads PAYMENT_ID. It is passed to the presenter and later used to
     * clear a stored payment response.
     */
    private var paymentId: Long = 0L
    private var isPaymentSourceForPricingFlow = false

    /**
     * Registered as a field initializer because the activity result API requires registration
     * before the fragment is created. It forwards only successful results that carry data.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The launcher has no request code, so it passes Activity.RESULT_FIRST_USER in that
            // slot. The presenter's onActivityResult sees this the same way as a result from the
            // legacy path.
            result.data?.let {
                paymentPresenter.onActivityResult(
                    Activity.RESULT_FIRST_USER,
                    result.resultCode,
                    it
                )
            }
        }
    }

    /**
     * Restores state, builds the presenter and registers the bottom-sheet result listeners.
     * Everything later in the lifecycle depends on this order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance is kept across configuration changes. The presenter and the shared
        // subscriptions therefore survive while only the views are rebuilt.
        retainInstance = true

        // Saved state wins over the creation arguments. After a restore, the saved bundle carries
        // both the keys written in onSaveInstanceState and anything the presenter wrote itself.
        val arguments = savedInstanceState ?: arguments
        arguments?.let {
            paymentId = it.getLong(PAYMENT_ID)
            // A missing payment type throws here rather than leaving the field unset.
            paymentType = it.getString(PAYMENT_TYPE)!!
            isPaymentSourceForPricingFlow = it.getBoolean(PAYMENT_SOURCE_FOR_PRICING_FLOW_IS_ON)
        }

        // The same bundle is handed to the presenter so it can restore what it saved into it.
        buildPaymentPresenter(arguments)

        // The listeners sit on the activity's fragment manager with this fragment as lifecycle
        // owner, so results are delivered only while the fragment is at least started.
        requireActivity().supportFragmentManager.run {
            // When the confirmation sheet returns a PaymentInfo, it is passed on to remove the
            // coupon. An unreadable result shows the generic error dialog instead.
            setFragmentResultListener("PaymentConfirmRemoveBottomSheet.RESULT_PAYMENT_CONFIRM_REMOVE_COUPON", this@PaymentFragment) { _: String, bundle: Bundle ->
                PaymentConfirmRemoveBottomSheet.extractPaymentInfoResult(bundle)?.let {
                    paymentPresenter.removeCoupon(it)
                } ?: showGenericErrorDialog()
            }
            setFragmentResultListener("PaymentConfirmRemoveBottomSheet.RESULT_PAYMENT_CONFIRM_REMOVE_CREDIT", this@PaymentFragment) { _: String, bundle: Bundle ->
                PaymentConfirmRemoveBottomSheet.extractPaymentInfoResult(bundle)?.let {
                    paymentPresenter.removeCredit(it)
                } ?: showGenericErrorDialog()
            }
        }
    }

    /**
     * A title-only dialog with a single OK button that just dismisses it.
     */
    private fun showGenericErrorDialog() {
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.error_default)
            .setPositiveButton(R.string.shared_ok, null)
            .show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click listeners are attached before init so no early tap is lost. Each one only
        // forwards to the presenter.
        nextButton.setOnClickListener { onNextButtonClick() }
        couponCodeButton.setOnClickListener { onCouponCodeClick() }
        couponPrice.setOnClickListener { onCouponCodeRemoveClick() }
        creditPrice.setOnClickListener { onCreditRemoveClick() }

        // Starts the presenter's work now that the views exist, because its callbacks write
        // straight into them.
        paymentPresenter.init()

        // The readiness check reads the checkbox directly, so the button updates here even before
        // the presenter records the new state.
        terms.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            nextButton.isEnabled = isReadyToPay
            paymentPresenter.setTermsIsChecked(isChecked)
        }
        privacyPolicy.setOnCheckedChangeListener { _, isChecked: Boolean ->
            nextButton.isEnabled = isReadyToPay
            paymentPresenter.setPrivacyPolicyIsChecked(isChecked)
        }

        // Each info icon opens a web page built from the given path resource.
        setOnInfoClick(terms, R.string.path_terms)
        setOnInfoClick(privacyPolicy, R.string.path_privacy)
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Passes this fragment so the presenter can launch the payment-methods screen through
     * launchPaymentMethodsIntent.
     */
    override fun onPaymentMethodsClick(fromBottom: Boolean) {
        paymentPresenter.onPaymentMethodsClick(this, fromBottom)
    }

    /**
     * Results come back through resultLauncher and reach the presenter with RESULT_FIRST_USER as
     * the request code.
     */
    override fun launchPaymentMethodsIntent(intent: Intent) {
        this.resultLauncher.launch(intent)
    }

    fun onNextButtonClick() {
        paymentPresenter.onNextButtonClick()
    }

    /**
     * Locks the coupon button, the pay button and the terms box while a payment is running. Both
     * processPaymentResult and processPaymentError unlock them.
     */
    override fun startButtonProgressBarAnim() {
        nextButton.startProgress()
        setActionEnabled(false)
    }

    /**
     * Results started through the older startActivityForResult path land here. They keep their own
     * request code and are dropped when they carry no intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            paymentPresenter.onActivityResult(requestCode, resultCode, it)
        }
    }

    /**
     * Shows the legal block once the presenter says all other requirements are met, and scrolls
     * down to it.
     */
    override fun setVisibleTermsIfAllRequirementsAndScrollDown(isVisible: Boolean, isPrivacyPolicyVisible: Boolean, footer: String?) {
        terms.visibility = if (isVisible) View.VISIBLE else View.GONE
        // Privacy policy shows only together with the terms. Its GONE state counts as satisfied in
        // areLegalRequirementsChecked.
        privacyPolicy.visibility = if (isVisible && isPrivacyPolicyVisible) View.VISIBLE else View.GONE
        paymentFooter.text = footer
        // A null footer hides the footer view, and any non-null text shows it.
        paymentFooter.visibility = if (footer != null) View.VISIBLE else View.GONE
        // Posting defers the scroll until after the next layout pass, when the newly visible
        // checkboxes are measured.
        if (isVisible) {
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        }
        // Recomputed because the visibility of the privacy box feeds the readiness check.
        nextButton.isEnabled = isReadyToPay
    }

    override fun bindTerms(text: String) {
        terms.setText(text)
    }

    /**
     * Switches from the loading state to the content, then draws the car header and the marketing
     * section.
     */
    override fun bindPaymentInfo(paymentInfo: PaymentInfo, cdw: CdwItem?) {
        with(progressBar) {
            visibility = View.GONE
        }
        with(scrollView) {
            visibility = View.VISIBLE
        }

        val orderSection = paymentInfo.orderSection
        // The order section must carry a car with a title, or this throws.
        val car = requireNotNull(orderSection.car)
        // The header is Compose content inside a classic layout, and each call replaces what was
        // shown before.
        paymentCarHeaderView.apply {
            setContent {
                CobaltTheme {
                    Column {
                        RentalSummary(
                            modifier = Modifier.padding(top = Dimens.Spacing.SIZE_100),
                            title = car.title!!,
                            startsAt = orderSection.displayStartsAt.orEmpty(),
                            endsAt = orderSection.displayEndsAt.orEmpty(),
                            imageUrl = car.mainPhoto?.thumbUrl
                        )

                        // The distance note appears under the summary only when the order has a
                        // display distance.
                        val displayDistance = orderSection.displayDistance
                        if (displayDistance != null) {
                            Note(text = displayDistance)
                        }
                    }
                }
            }
        }

        // The factory gets the fragment's lifecycle so the components it creates can follow it.
        priceMarketingSection.setViewFactory(
            ComponentViewFactory(
                context = requireContext(),
                lifecycle = lifecycle
            )
        )
        // With no marketing section in the payment info, the layout keeps whatever it showed
        // before.
        paymentInfo.priceMarketingSection?.let { priceMarketingSection.bindSection(section = it) }
    }

    /**
     * Also labels the pay button with the total price.
     */
    override fun bindRentalPrice(rentalTitle: String?, rentalValue: String?, price: String?) {
        rentalPrice.title = rentalTitle
        // A missing value shows a dash so the row never appears empty.
        rentalPrice.value = rentalValue ?: "-"

        nextButton.text = getString(R.string.payment_confirm, price)
    }

    override fun bindYoungDriverSurcharge(youngDriverSurchargeText: String?) {
        youngDriverSurcharge.setTextOrHide(youngDriverSurchargeText)
    }

    override fun bindSalesTax(salesTaxText: String?) {
        salesTax.setTextOrHide(salesTaxText)
    }

    override fun bindRentalCredit(displayAmount: String?) {
        creditPrice.setTextOrHide(displayAmount)
    }

    /**
     * A null price hides the row. A non-null price requires a non-null item, whose title goes into
     * the row label.
     */
    override fun bindCdwPrice(price: String?, item: CdwItem?) {
        if (price == null) {
            cdwPrice.visibility = View.GONE
        } else {
            cdwPrice.visibility = View.VISIBLE
            cdwPrice.title = getString(R.string.payment_price_protection_format, item!!.title)
            cdwPrice.value = price
        }
    }

    /**
     * Each of the two rows is shown with its distance and amount when its price is given, and
     * hidden when it is null.
     */
    override fun bindDistancePackagePrice(packagePrice: DistancePrice?, included: DistancePrice?) {
        packagePrice?.run {
            distancePackagePrice.title = displayDistance
            distancePackagePrice.value = displayAmount
            distancePackagePrice.visibility = View.VISIBLE
        } ?: run {
            distancePackagePrice.visibility = View.GONE
        }

        included?.run {
            includedDistancePrice.title = displayDistance
            includedDistancePrice.value = displayAmount
            includedDistancePrice.visibility = View.VISIBLE
        } ?: run {
            includedDistancePrice.visibility = View.GONE
        }
    }

    /**
     * Hidden when there is nothing to show, otherwise filled with the title and amount.
     */
    override fun bindInsuranceAndFees(insuranceAndFees: InsuranceAndFees?) {
        if (insuranceAndFees != null) {
            insuranceAndFeesPrice.title = insuranceAndFees.displayTitle
            insuranceAndFeesPrice.value = insuranceAndFees.displayAmount
            insuranceAndFeesPrice.visibility = View.VISIBLE
        } else {
            insuranceAndFeesPrice.visibility = View.GONE
        }
    }

    /**
     * Toggles between the applied coupon row and the coupon entry button, so exactly one of the
     * two is visible.
     */
    override fun bindCouponPrice(coupon: Coupon?) {
        // A coupon that came back with an error message is treated like no coupon, which brings
        // back the entry button.
        if (coupon == null || coupon.errorMessage != null) {
            couponPrice.visibility = View.GONE
            couponCodeButton.visibility = View.VISIBLE
            couponInfo.visibility = View.GONE
        } else {
            couponPrice.visibility = View.VISIBLE
            couponCodeButton.visibility = View.GONE
            couponPrice.title = coupon.label
            couponPrice.value = coupon.displayAmount
            val info = coupon.info
            // The info note text is only set while a valid coupon is shown.
            couponInfo.visibility = if (info != null) View.VISIBLE else View.GONE
            if (info != null) {
                couponInfo.setText(info)
            }
        }
    }

    /**
     * A plain informational dialog. A null title gives a dialog with no title.
     */
    override fun showCouponAlert(title: String?, content: String) {
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(R.string.shared_ok, null)
            .show()
    }

    override fun bindPricingSectionTitle(title: String) {
        pricingTitle.text = title
    }

    /**
     * Rebuilds the protection choices from scratch. The panel's position in the group and the list
     * index stay aligned because panels are added in list order.
     */
    override fun bindDeposits(deposits: List<CdwItem>) {
        // Clears the old panels so repeated calls don't stack duplicates.
        depositList.removeAllViews()
        // Replaced on every call so that it captures the current deposits list.
        depositList.customRadioGroupCallBack = (object : CustomRadioGroup.CustomRadioGroupCallBack {
            override fun onRadioChanged(panel: View) {
                // Maps the tapped panel back to its list entry by position. With three deposits,
                // tapping the third panel gives index 2 and selects deposits[2].
                depositList.indexOfChild(panel).also {
                    paymentPresenter.selectedCdw = deposits[it]
                }
            }
        })
        // One shared set of layout params gives every card the full width and its natural height.
        val layoutParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // One card per deposit, with title, text and two badges taken from the item.
        for (deposit in deposits) {
            val contentPanel = DepositChoiceCard(requireContext())
            contentPanel.run {
                setTitle(deposit.title)
                setText(deposit.text)
                setTitleBadgeText(deposit.subtitle)
                setPriceBadgeText(deposit.displayPrice)
                // The level tag lets bindCdw find this card again from a CdwItem.
                tag = deposit.level
                // A lone default choice is locked as selected and flattened, because there is
                // nothing else to pick.
                if (deposits.size == 1 && deposit.isDefault) {
                    isEnabled = false
                    isChecked = true
                    elevation = 0f
                    // Selected directly because a disabled card will never fire onRadioChanged.
                    paymentPresenter.selectedCdw = deposit
                }
            }
            depositList.addView(contentPanel, layoutParam)
        }
    }

    /**
     * Turns the learn-more text into clickable links, and sends an analytics event when some of
     * them are tapped.
     */
    override fun bindDepositLearnMore(learnMore: LearnMore) {
        // Copies the url-to-pattern pairs into the map form the span builder takes.
        val links = ArrayMap<String, String>()
        with(learnMore) {
            for ((url, regex) in this.links) {
                links[url] = regex
            }
        }

        // Only link clicks matter here. The positive-action hook does nothing.
        val callback: URLSpanNoUnderline.AnalyticsCallback = object : URLSpanNoUnderline.AnalyticsCallback {
            override fun onActionClick(url: String) {
                // Picks an analytics path by matching the tapped URL against three fixed markers.
                // A URL matching none of them sends no event.
                val typeEvent = when {
                    url == null -> return
                    url.contains("ded19c090f45") -> "/booking/cdw/pre_auth_learn_more_deductible"
                    url.contains("93aab182f07c") -> "/booking/cdw/pre_auth_learn_more_deposit"
                    url.contains("2862b025fa28") -> "/booking/cdw/pre_auth_learn_more_replacement_cars"
                    else -> null
                }
                // Sent only when one of the markers matched.
                typeEvent?.let { paymentPresenter.sendPaymentAnalyticsEvent(it) }
            }

            override fun onPositiveActionClick() {}
        }

        // The spans only respond to taps once LinkMovementMethod is set on the view.
        depositLearnMore.run {
            text = SpannableUtils.buildSpanWithUrl(
                requireContext(),
                learnMore.text,
                links,
                null,
                callback
            )
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Checks the card whose tag equals the protection level. A null item, or a level with no card,
     * checks nothing.
     */
    override fun bindCdw(cdw: CdwItem?) {
        if (cdw == null) return
        // The cast works because DepositChoiceCard is used as a Checkable elsewhere in this class.
        val view = depositList.findViewWithTag<View>(cdw.level) as Checkable?
        view?.isChecked = true

        // Recomputed because the presenter's selected protection is one of the readiness inputs.
        nextButton.isEnabled = isReadyToPay
    }

    override fun bindCdwSectionTitle(title: String) {
        depositTitle.text = title
    }

    /**
     * Rebuilds the Compose payment section with the card, method type and section data, then
     * refreshes the pay button.
     */
    override fun bindPaymentMethodAndBusinessAccount(
        defaultPaymentMethod: CreditCard?,
        businessAccountPaymentMethodType: PaymentMethodType?,
        paymentMethodsSectionItem: PaymentMethodsSectionItem,
        businessAccountSectionItem: BusinessAccountSectionItem?,
    ) =
        businessAccountAndPaymentMethodsSectionView.setContent {
            // A trip-reason change is turned into a PaymentMethodType by enum name, which throws
            // if the value matches no constant.
            Payment(
                card = defaultPaymentMethod,
                paymentMethod = businessAccountPaymentMethodType,
                paymentMethodsSectionItem = paymentMethodsSectionItem,
                businessAccountSectionItem = businessAccountSectionItem,
                onTripReasonValueChange = {
                    paymentPresenter.setTripReason(PaymentMethodType.valueOf(value = it.value))
                },
                onPaymentMethodsClick = { onPaymentMethodsClick(it) }
            )
        }.also {
            // Runs right after setContent is called, and uses the presenter's current selection.
            nextButton.isEnabled = isReadyToPay
        }

    override fun bindSecurityDepositSectionTitle(title: String) {
        securityDepositTitle.text = title
    }

    /**
     * The title and the item are shown or hidden together.
     */
    override fun bindSecurityDepositSectionItem(item: BasicItem?) {
        if (item != null) {
            securityDepositItem.setItem(item = item)
            securityDepositItem.visibility = View.VISIBLE
            securityDepositTitle.visibility = View.VISIBLE
            // A click on the item is a passthrough action whose callback only sends the popin-open
            // analytics event.
            securityDepositItem.basicActions = (object : BasicActions<BasicItem> {
                override fun onClick(item: BasicItem) =
                    ActionType.ClickableAction.Passthrough(
                        callback = {
                            paymentPresenter.sendPaymentAnalyticsEvent(
                                "/booking/cdw/security_deposit_popin_open"
                            )
                        }
                    )
            })
        } else {
            securityDepositItem.visibility = View.GONE
            securityDepositTitle.visibility = View.GONE
        }
    }

    /**
     * Replaces both the spinner and the content with the error view.
     */
    override fun bindError(error: Throwable) {
        with(progressBar) {
            visibility = View.GONE
        }
        with(scrollView) {
            visibility = View.GONE
        }
        // Retrying from the error view reloads the payment info through the presenter.
        with(errorView) {
            visibility = View.VISIBLE
        }

        errorView.bindError(error, listener = {
            paymentPresenter.loadPaymentInfo()
        })
    }

    /**
     * Sets the box from the presenter's state and refreshes the button, since the terms feed the
     * readiness check.
     */
    override fun bindTermsIsChecked(isChecked: Boolean) {
        terms.isChecked = isChecked
        nextButton.isEnabled = isReadyToPay
    }

    /**
     * The presenter handles the result first, and only then are the controls unlocked and the
     * spinner stopped.
     */
    override fun processPaymentResult(paymentResult: PaymentResult) {
        val activity = requireActivity()
        paymentPresenter.processPaymentResult(paymentResult, activity)

        // Unlocks the pay button directly, without going through isReadyToPay.
        setActionEnabled(true)
        nextButton.stopProgress()
    }

    /**
     * Unlocks the controls before the presenter handles the error, so any dialog it opens appears
     * over usable controls.
     */
    override fun processPaymentError(error: Throwable) {
        setActionEnabled(true)
        nextButton.stopProgress()
        paymentPresenter.processPaymentError(error)
    }

    /**
     * The first action retries the payment with the holder-name check skipped. The second sends
     * the user back to choose a payment method.
     */
    override fun showHolderNameInvalidErrorAlert(error: Throwable) {
        showErrorAlert(
            error,
            object : AlertDialogBuilder.ActionCallBack {
                // The skip flag must be set before the retry, because onNextButtonClick goes
                // straight to the presenter.
                override fun onClick(tag: String?) {
                    paymentPresenter.setSkipHolderCheck(true)
                    onNextButtonClick()
                }
            },
            object : AlertDialogBuilder.ActionCallBack {
                // Calls the one-argument onPaymentMethodsClick with no argument.
                override fun onClick(tag: String?) {
                    onPaymentMethodsClick()
                }
            }
        )
    }

    /**
     * The first action opens the PayPal screen. The second drops the stored response for this
     * payment and goes back to the payment methods.
     */
    override fun showPaypalErrorAlert(error: Throwable) {
        showErrorAlert(
            error,
            object : AlertDialogBuilder.ActionCallBack {
                override fun onClick(tag: String?) {
                    // The action tag must carry the PayPal URL, and a null tag throws here.
                    val intent = PaypalActivity.create(
                        context = requireContext(),
                        paypalUrl = tag!!,
                        paymentContext = paymentPresenter.getPaymentContext()
                    )
                    startActivity(intent)
                }
            },
            object : AlertDialogBuilder.ActionCallBack {
                override fun onClick(tag: String?) {
                    // Cleared before the method chooser opens, so that screen starts without the
                    // failed response.
                    paymentPresenter.clearPaymentResponse(paymentId)
                    onPaymentMethodsClick()
                }
            }
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The presenter writes its state into the same bundle first. Type, id and the pricing-flow
        // flag follow, so onCreate can restore them.
        paymentPresenter.onSaveInstanceState(outState)

        outState.putString(PAYMENT_TYPE, paymentType)
        outState.putLong(PAYMENT_ID, paymentId)
        outState.putBoolean(PAYMENT_SOURCE_FOR_PRICING_FLOW_IS_ON, isPaymentSourceForPricingFlow)

        super.onSaveInstanceState(outState)
    }

    /**
     * clear() unsubscribes everything but leaves the composite usable. The retained fragment and
     * its presenter can keep adding to it when the view is recreated.
     */
    override fun onDestroyView() {
        subscriptions.clear()

        super.onDestroyView()
    }

    /**
     * Only the spinner stays visible. Any earlier error or content is hidden.
     */
    override fun showProgressBar() {
        with(progressBar) {
            visibility = View.VISIBLE
        }
        with(errorView) {
            visibility = View.GONE
        }
        with(scrollView) {
            visibility = View.GONE
        }
    }

    /**
     * There is no matching hide, so the reminder stays visible for as long as this view exists.
     */
    override fun showCardReminder() {
        cardReminder.visibility = View.VISIBLE
    }

    /**
     * Passes the fragment and the activity so the presenter can open the coupon entry.
     */
    private fun onCouponCodeClick() {
        val activity = requireActivity()
        paymentPresenter.onCouponCodeClick(this, activity)
    }

    private fun onCouponCodeRemoveClick() {
        val activity = requireActivity()
        paymentPresenter.onCouponCodeRemoveClick(activity)
    }

    private fun onCreditRemoveClick() {
        val activity = requireActivity()
        paymentPresenter.onCreditRemoveClick(activity)
    }

    /**
     * Builds the presenter once in onCreate from the fields already read there. This fragment
     * serves as both the Stripe callback and the presenter callback.
     */
    private fun buildPaymentPresenter(arguments: Bundle?) {
        val activity = requireActivity()
        // The shared subscriptions go in so that onDestroyView can clear the presenter's work.
        paymentPresenter = PaymentPresenter(
            activity = activity,
            paymentId = paymentId,
            paymentType = paymentType,
            isPaymentSourceForPricingFlow = isPaymentSourceForPricingFlow,
            subscriptions = subscriptions,
            stripeControllerCallback = this,
            paymentPresenterCallback = this,
            bundle = arguments,
        )
    }

    /**
     * Delegates to the host activity, which must be a PaymentActivity or the cast throws.
     */
    override fun showPaymentMethodStripeLoadingFragment(fragment: PaymentMethodStripeLoadingFragment) =
        with(requireActivity() as PaymentActivity) {
            showPaymentMethodStripeLoadingFragment(fragment)
        }

    /**
     * Toggles the coupon button, the pay button and the terms box together.
     */
    private fun setActionEnabled(isEnabled: Boolean) {
        couponCodeButton.isEnabled = isEnabled
        nextButton.isEnabled = isEnabled
        terms.isEnabled = isEnabled
    }

    /**
     * Does nothing when the view is null. Otherwise each info tap builds the URL from the path
     * resource and opens it in an external browser.
     */
    private fun setOnInfoClick(view: CheckBoxInfoView?, pathId: Int) {
        view?.setOnInfoClick(object : CheckBoxInfoView.OnInfoClick {
            override fun onInfoClick() {
                // The URL is built on each tap, using the context that is current at that moment.
                val url = URLUtils.getGetaroundUrl(
                    context = requireContext(),
                    rUrl = pathId
                )
                URLUtils.openUrlInExternalBrowser(
                    context = requireContext(),
                    url = url
                )
            }
        })
    }

    /**
     * Computed fresh on every read from the presenter and the checkboxes. No cached value can go
     * stale.
     */
    private val isReadyToPay: Boolean
        get() = hasProtection() && hasCreditCard() && areLegalRequirementsChecked()

    /**
     * True once any protection is selected, either by a tap, by a lone default card, or by the
     * presenter.
     */
    private fun hasProtection(): Boolean {
        return paymentPresenter.selectedCdw != null
    }

    /**
     * A credit card payment also needs a stored card. Any other method only needs to be selected,
     * and no selected method counts as not ready.
     */
    private fun hasCreditCard(): Boolean {
        with(paymentPresenter) {
            return when (selectedPaymentMethod) {
                PaymentMethodType.CREDIT_CARD -> creditCard != null
                else -> selectedPaymentMethod != null
            }
        }
    }

    /**
     * The terms must be checked. The privacy box counts when it is GONE, or when it is VISIBLE and
     * checked.
     */
    private fun areLegalRequirementsChecked(): Boolean {
        // Example: terms checked with privacy GONE gives true. Privacy VISIBLE and unchecked gives
        // false. A privacy box that is INVISIBLE fails both tests and also gives false.
        return terms.isChecked && (privacyPolicy.visibility == View.GONE || privacyPolicy.isChecked && privacyPolicy.visibility == View.VISIBLE)
    }
}
