/*
 * Shows the checkout review step. It reuses the parent's review layout, wires the sign button to
 * move the flow forward, reports a screen view when started, and fills the form once the sections
 * are built. The flag for the sign button is read only while the view is created, so
 * hideSignButton must be called before onCreateView for it to take effect.
 */
package com.syvafen.android.presentation.agreement.checkout.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.agreement.Agreement
import com.syvafen.android.data.model.agreement.AgreementState
import com.syvafen.android.presentable.agreement.CheckoutPresentableBuilder
import com.syvafen.android.presentation.agreement.common.AbstractReviewFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.ext.bind

internal class ReviewCheckoutFragment : AbstractReviewFragment() {
    private var hideSignButton: Boolean = false

    private val progressView by bind<View>(android.R.id.progress)

    private val scrollView by bind<View>(R.id.scroll_view)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The click listener is set whether or not the button is hidden.
        view?.findViewById<View>(R.id.check_review_sign)?.let { button ->
            if (hideSignButton) {
                button.visibility = View.GONE
            }
            button.setOnClickListener { dispatchMoveNext() }
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Only the open and closed checkout states report a view, each under its own path tagged
        // with the rental id. Any other state sends nothing.
        when (agreement.currentState) {
            AgreementState.CheckoutOpen -> {
                AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/driver_review", agreement.rentalId)
            }
            AgreementState.CheckoutClose -> {
                AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/closed/review", agreement.rentalId)
            }
            else -> {
                // Nothing to do
            }
        }
    }

    override fun bind(agreement: Agreement) {
        // The section list is built in execute's doAsync block. Only on success does the progress
        // view give way to the scroll view and the sections get bound.
        execute(
            doAsync = { CheckoutPresentableBuilder(activity, agreement).toSections() },
            onSuccess = { sections ->
                progressView.visibility = View.GONE
                scrollView.visibility = View.VISIBLE
                bindSections(sections)
            })
    }

    fun hideSignButton() {
        hideSignButton = true
    }

}
