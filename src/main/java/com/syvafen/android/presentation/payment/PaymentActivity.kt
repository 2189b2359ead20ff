/*
 * Hosts the payment flow in content_frame and picks the first screen from the intent's URI. Path
 * segment 0 gives paymentType, which defaults to "picks", and segment 1 gives the payment id. The
 * segments from index 3 onward, joined with "/", select the step. Before the Stripe loading screen
 * replaces PaymentFragment, the activity saves that fragment's state into argsPaymentFragment. It
 * keeps that bundle across recreation so showPaymentFragment can rebuild the fragment. Back
 * presses pop the fragment back stack before leaving the activity.
 */
package com.syvafen.android.presentation.payment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.common.ProgressButton
import com.syvafen.android.presentation.payment.paymentmethods.PaymentMethodsFragment
import com.syvafen.android.presentation.payment.stripe.StripeInit3ds2UiCustomization
import com.syvafen.android.presentation.payment.threeds.PaymentMethodStripeLoadingFragment
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.cobalt.presentation.view.ext.bind

class PaymentActivity : BaseActivity() {

    private val buttonsLayout: SectionLayout by bind(R.id.bottom_bar_layout)
    private val actionButton: ProgressButton by bind(R.id.bottom_bar_next)
    private var argsPaymentFragment: Bundle? = null
    private var paymentType: String = "picks"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment)

        // Applies the Stripe 3DS2 UI customization before any payment fragment is shown.
        StripeInit3ds2UiCustomization.init(this)

        // should happen only if the activity is not recreated
        if (savedInstanceState == null) {
            val data = intent.data
            // A null URI leaves paymentType as "picks".
            val firstSegment = data?.pathSegments?.get(0)
            paymentType = firstSegment ?: "picks"
            moveToNextStep(data)
        } else {
            // The saved fragment arguments come back and paymentType is read again from the
            // intent data. This key must equal ARGS_PAYMENT_FRAGMENT_KEY.
            paymentType = intent.data?.pathSegments?.getOrNull(0) ?: "picks"
            argsPaymentFragment =
                savedInstanceState.getBundle("PaymentActivity.ARGS_PAYMENT_FRAGMENT")
        }
    }

    /**
     * Back first unwinds fragments added to the back stack, and only then leaves the activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Example: the path picks/42/x/options/distance_plan gives the step "options/distance_plan"
     * and id 42, which opens the distance plan. The id is read from intent.data, not from
     * paymentUri, and a missing or non-numeric id throws before any screen is chosen. The
     * pricing-new step requires a country_code query parameter.
     */
    fun moveToNextStep(paymentUri: Uri?) {
        val bookingStep = extractBookingPath(paymentUri)
        val paymentId = extractIdFromIntent()
        val countryCode = paymentUri?.getQueryParameter(QUERY_PARAM_COUNTRY_CODE)

        when (bookingStep) {
            OPTIONS_DISTANCE_PLAN -> showBookingDistance(paymentId)
            PAYMENT_SOURCE_FOR_PRICING_NEW -> showBookingPaymentMethod(paymentId, countryCode!!)
            else -> showBookingNew()
        }
    }

    /**
     * The subList needs at least three segments. With exactly three, the result is an empty
     * string, which falls to showBookingNew.
     */
    private fun extractBookingPath(paymentUri: Uri?): String? = paymentUri?.pathSegments?.let {
        it.subList(ROOT_URI_PATH_ELEMENT_NUMBER, it.size).joinToString(separator = "/")
    }

    private fun extractIdFromIntent(): Long {
        val paymentId = intent.data?.pathSegments?.getOrNull(1)?.toLongOrNull()
        return paymentId ?: throw IllegalArgumentException("Payment ID is null")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results with code 50000 and non-null data are forwarded to the fragment currently
        // in content_frame.
        if (REQUEST_CODE_FINISH_ACTIVITY == requestCode && data != null) {
            val fragment = supportFragmentManager
                .findFragmentById(R.id.content_frame)
            fragment?.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the bundle under the key that both onCreate and onRestoreInstanceState read back.
        outState.putBundle(ARGS_PAYMENT_FRAGMENT_KEY, argsPaymentFragment)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        argsPaymentFragment = savedInstanceState.getBundle(ARGS_PAYMENT_FRAGMENT_KEY)
    }

    /**
     * Exposes the bottom-bar button so fragments can drive it.
     */
    val nextButton: ProgressButton
        get() = actionButton

    fun showNextButton() {
        // Reverses the hiding done in showBookingNew.
        buttonsLayout.visibility = View.VISIBLE
    }

    fun showPaymentMethodStripeLoadingFragment(paymentStripeLoadingFragment: PaymentMethodStripeLoadingFragment) {
        // PaymentFragment's state is captured while the fragment is still present. The replace
        // below is not added to the back stack, so showPaymentFragment later rebuilds the fragment
        // from this bundle.
        savePaymentFragmentArg()
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit
            )
            .replace(R.id.content_frame, paymentStripeLoadingFragment, null)
            .commit()
    }

    fun showPaymentFragment() {
        // The "PaymentFragment" tag is the one savePaymentFragmentArg looks up.
        setFragment(PaymentFragment.create(argsPaymentFragment), "PaymentFragment")
    }

    private fun savePaymentFragmentArg() {
        // When no PaymentFragment is found, the saved args become an empty bundle rather than
        // null.
        val args = Bundle()
        val paymentFragment = supportFragmentManager
            .findFragmentByTag("PaymentFragment")
        paymentFragment?.onSaveInstanceState(args)
        this.argsPaymentFragment = args
    }

    private fun showBookingNew() {
        // When no fragment exists yet, this is the first screen, so it is not added to the back
        // stack and Back leaves the activity.
        val firstFragment = supportFragmentManager.fragments.firstOrNull()
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit
            )
            .replace(
                R.id.content_frame,
                PaymentFragment.create(intent.data!!, isPaymentSourceForPricingFlow()),
                "PaymentFragment"
            )
            .apply { if (firstFragment != null) addToBackStack("PaymentFragment") }
            .commit()
        // Hides the bottom bar; fragments call showNextButton to bring it back.
        buttonsLayout.visibility = View.GONE
    }

    private fun showBookingDistance(paymentId: Long) {
        // No animation and no back-stack entry are used for the distance plan.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.content_frame,
                DistancePlanFragment.create(paymentId, paymentType),
                "DistanceFragment"
            )
            .commit()
    }

    /**
     * True only while a fragment tagged "PaymentMethodFragment" is attached.
     */
    private fun isPaymentSourceForPricingFlow(): Boolean =
        supportFragmentManager.findFragmentByTag("PaymentMethodFragment") != null

    private fun showBookingPaymentMethod(paymentId: Long, countryCode: String) {
        val firstFragment = supportFragmentManager.fragments.firstOrNull()

        val args =
            PaymentMethodsFragment.createArgs(
                paymentId = paymentId,
                paymentType = paymentType,
                isPaymentSourceForPricingFlow = true,
                enableAddCreditCard = true,
                countryCode = countryCode,
                title = getString(R.string.payment_method_title),
                note = getString(R.string.payment_method_deposit_note_us),
                openFrom = PaymentMethodsFragment.OpenFrom.PAYMENT_FLOW,
            )
        supportFragmentManager
            .beginTransaction()
            .apply {
                setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit
                )
                replace(
                    R.id.content_frame,
                    PaymentMethodsFragment.create(args),
                    "PaymentMethodFragment"
                )
                // As in showBookingNew, the first screen stays off the back stack.
                if (firstFragment != null) {
                    addToBackStack("PaymentMethodFragment")
                }
            }
            .commit()
    }

    companion object {

        /**
         * Index of the first path segment that names the booking step.
         */
        private const val ROOT_URI_PATH_ELEMENT_NUMBER = 3
        private const val ARGS_PAYMENT_FRAGMENT_KEY =
            "PaymentActivity.ARGS_PAYMENT_FRAGMENT"
        private const val QUERY_PARAM_COUNTRY_CODE = "country_code"
        private const val OPTIONS_DISTANCE_PLAN = "options/distance_plan"
        private const val PAYMENT_SOURCE_FOR_PRICING_NEW = "payment_source_for_pricing/new"
        private const val REQUEST_CODE_FINISH_ACTIVITY = 50000
    }
}
