/*
 * Check-in onboarding step: shows the instruction screens of the agreement's checkin onboarding
 * step through the instructions base class.
 */
package com.syvafen.android.presentation.rental.agreement.checkin

import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.AbstractInstructionsAgreementFragment
import com.raltatia.cobalt.model.SectionList

class OnboardingCheckinFragment : AbstractInstructionsAgreementFragment() {

    /**
     * Throws NullPointerException unless the agreement has a checkin with an onboarding step.
     */
    override fun getScreens(agreement: Agreement): List<SectionList>? =
        agreement.checkin!!.steps.onboarding!!.screens

    /**
     * Shared with the offboarding check-in screen, so this prefix alone does not tell the two
     * steps apart.
     */
    override fun getTrackingEventPrefix() =
        "/agreement/checkin/education_screen"
}
