/*
 * Final screen of a completed agreement: on creation it labels the host's primary button as close,
 * and pressing that button finishes the hosting activity.
 */
package com.syvafen.android.presentation.rental.agreement.completed

import android.os.Bundle

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment

class HomeCompletedFragment : AbstractAgreementFragment(R.layout.fragment_agreement_completed_home) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("home_completed.")
        requireCallback().setPrimaryButton(R.string.shared_close)
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        // The base click handling runs before the activity is finished.
        requireActivity().finish()
    }

    /**
     * Binding and step tracking do nothing here, and assemble passes the agreement through
     * unchanged.
     */
    override fun bindAgreement(agreement: Agreement) = Unit
    override fun trackAnalyticsStepEvent(step: Long) = Unit

    override fun assemble(agreement: Agreement) = agreement
}
