/*
 * Shows the closed check-in screen for an agreement. One button advances the agreement state
 * through dispatchMoveAgreementState(true), and two others open CheckinReviewActivity and
 * CheckinPhotosActivity for the same agreement. The layout is inflated in onCreateView and the
 * buttons are wired in onViewCreated, so the lazily bound views are touched only after inflation.
 * Each onStart reports the closed check-in view to analytics, keyed by the rental id.
 */
package com.syvafen.android.presentation.agreement.checkin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.agreement.Agreement
import com.syvafen.android.presentation.agreement.AgreementFragment
import com.syvafen.android.presentation.agreement.checkin.steps.CheckinReviewActivity
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.view.ext.bind

class CheckinCloseFragment : AgreementFragment() {

    private val seeCheckinButton: View by bind(R.id.checkout_see_checkin)
    private val seePhotosButton: View by bind(R.id.checkout_see_photos)
    private val nextButton: View by bind(R.id.check_next)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_checkin_close, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nextButton.setOnClickListener { dispatchMoveAgreementState(true) }

        seeCheckinButton.setOnClickListener {
            startActivity(CheckinReviewActivity.create(activity, agreement))
        }

        seePhotosButton.setOnClickListener {
            startActivity(CheckinPhotosActivity.create(activity, agreement))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.activity_agreement, menu)
    }

    /**
     * Runs on every start, including a return from the review or photos activity, so the view is
     * reported again each time.
     */
    override fun onStart() {
        super.onStart()

        AnalyticsUtils.sendViewWithObjectId(
            "/agreement/mobile/checkin/closed", agreement.rentalId)
    }

    override fun bind(agreement: Agreement) {

    }
}
