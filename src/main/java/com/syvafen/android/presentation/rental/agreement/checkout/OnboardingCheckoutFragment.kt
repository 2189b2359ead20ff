/*
 * Feeds the shared instructions step the onboarding screens from the agreement's checkout steps;
 * tracking uses the same education-screen prefix as the offboarding step, so events from both
 * share it.
 */
package com.syvafen.android.presentation.rental.agreement.checkout

import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.AbstractInstructionsAgreementFragment
import com.raltatia.cobalt.model.SectionList

class OnboardingCheckoutFragment : AbstractInstructionsAgreementFragment() {

    override fun getScreens(agreement: Agreement): List<SectionList>? =
        agreement.checkout!!.steps.onboarding!!.screens

    override fun getTrackingEventPrefix() =
        "/agreement/checkout/education_screen"
}
