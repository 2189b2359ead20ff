/*
 * Shows the check-in review for an agreement, reusing the layout from AbstractReviewFragment and
 * adding a sign button that advances the flow through dispatchMoveNext. bind builds presentable
 * sections from the agreement with CheckinPresentableBuilder. In the result callback it gives to
 * execute, it swaps the progress view for the scroll view and hands the sections to bindSections.
 * onStart picks the analytics path from the agreement's current state.
 */
package com.syvafen.android.presentation.agreement.checkin.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.agreement.Agreement
import com.syvafen.android.data.model.agreement.AgreementState
import com.syvafen.android.presentable.agreement.CheckinPresentableBuilder
import com.syvafen.android.presentation.agreement.common.AbstractReviewFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.ext.bind

internal class ReviewCheckinFragment : AbstractReviewFragment() {

    /**
     * Read only in onCreateView, so hideSignButton must be called before the view is created to
     * have any effect.
     */
    private var hideSignButton = false

    private val progressView: View by bind(android.R.id.progress)
    private val scrollView: View by bind(R.id.scroll_view)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        view?.run {
            val button = findViewById<View>(R.id.check_review_sign)
            button?.run {
                if (hideSignButton) {
                    visibility = View.GONE
                }
                // The click listener is attached even when the button has been hidden.
                setOnClickListener { dispatchMoveNext() }
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        // Only the CheckinOpen and CheckinClose states send a view; any other state sends nothing.
        when (agreement.currentState) {
            AgreementState.CheckinOpen -> {
                AnalyticsUtils.sendViewWithObjectId(
                        "/agreement/mobile/checkin/driver_review", agreement.rentalId)
            }
            AgreementState.CheckinClose -> {
                AnalyticsUtils.sendViewWithObjectId(
                        "/agreement/mobile/checkin/closed/review", agreement.rentalId)
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun bind(agreement: Agreement) {
        execute({
            CheckinPresentableBuilder(activity, agreement).toSections()
        }, { presentables ->
            progressView.visibility = View.GONE
            scrollView.visibility = View.VISIBLE
            bindSections(presentables)
        })
    }

    fun hideSignButton() {
        hideSignButton = true
    }
}
