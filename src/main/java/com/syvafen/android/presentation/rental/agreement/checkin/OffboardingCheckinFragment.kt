/*
 * Check-in offboarding step: shows the instruction screens of the agreement's checkin offboarding
 * step through the instructions base class.
 */
package com.syvafen.android.presentation.rental.agreement.checkin

import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.AbstractInstructionsAgreementFragment
import com.raltatia.cobalt.model.SectionList

class OffboardingCheckinFragment : AbstractInstructionsAgreementFragment() {

    /**
     * Throws NullPointerException unless the agreement has a checkin with an offboarding step.
     */
    override fun getScreens(agreement: Agreement): List<SectionList>? =
        agreement.checkin!!.steps.offboarding!!.screens

    /**
     * Same prefix as the onboarding check-in screen, so these events share one path.
     */
    override fun getTrackingEventPrefix() =
        "/agreement/checkin/education_screen"
}
