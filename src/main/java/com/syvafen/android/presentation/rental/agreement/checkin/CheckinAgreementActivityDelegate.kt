/*
 * Drives the check-in agreement flow. It turns the check-in steps in an agreement into an ordered
 * list of screens, and picks the screen to open first from which steps are confirmed or valid. It
 * also reports completion for the incomplete notification. Every override reads agreement.checkin
 * with a non-null assertion, so it must only receive agreements that carry a check-in.
 */
package com.syvafen.android.presentation.rental.agreement.checkin

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.model.rental.agreement.Checkin
import com.syvafen.android.presentation.rental.agreement.checkin.fuel.FuelHomeCheckinFragment
import com.syvafen.android.presentation.rental.agreement.checkin.interior.InteriorInspectionCheckinFragment
import com.syvafen.android.presentation.rental.agreement.checkin.mileage.MileageHomeCheckinFragment
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.viewmodel.AgreementActivityDelegate
import com.syvafen.android.presentation.rental.agreement.viewmodel.AgreementViewModel

class CheckinAgreementActivityDelegate(
    viewModel: AgreementViewModel,
    agreementType: AgreementType
) : AgreementActivityDelegate(viewModel, agreementType) {

    /**
     * Screens follow step order. A null step adds no screen, and the completed screen is always
     * appended last, so an agreement with no steps still yields a one-screen list.
     */
    override fun buildFragmentList(agreement: Agreement): List<Class<out AbstractAgreementFragment>> {
        val checkin = agreement.checkin!!
        val steps = checkin.steps
        return mutableListOf<Class<out AbstractAgreementFragment>>().apply {
            if (steps.onboarding != null) {
                add(OnboardingCheckinFragment::class.java)
            }
            if (steps.exteriorInspection != null) {
                add(ExteriorInspectionCheckinFragment::class.java)
            }
            if (steps.unlock != null) {
                add(UnlockCheckinFragment::class.java)
            }
            if (steps.lockbox != null) {
                add(LockboxCheckinFragment::class.java)
            }
            if (steps.interiorInspection != null) {
                add(InteriorInspectionCheckinFragment::class.java)
            }
            if (steps.fuel != null) {
                add(FuelHomeCheckinFragment::class.java)
            }
            // Mileage is gated on visibility rather than on null, and visibility can depend on the
            // agreement type.
            if (steps.hasVisibleMileageCompat(agreementType)) {
                add(MileageHomeCheckinFragment::class.java)
            }
            if (steps.offboarding != null) {
                add(OffboardingCheckinFragment::class.java)
            }
            add(CompletedCheckinFragment::class.java)
        }
    }

    override fun bindAgreement(agreement: Agreement) {
        val checkin = agreement.checkin!!
        val steps = checkin.steps
        // Until the exterior inspection is confirmed, the flow starts at onboarding if that step
        // exists, otherwise at exterior inspection. Once it is confirmed, the first invalid step
        // in the order unlock, interior, fuel, mileage picks the screen. A null step is skipped
        // because the safe-call chain gives null, not true. If none is invalid, the completed
        // screen opens.
        val firstFragment: Class<out AbstractAgreementFragment> = when {
            steps.exteriorInspection?.isConfirmed == true -> when {
                // An invalid unlock step resumes at the exterior inspection screen, not at the
                // unlock screen.
                steps.unlock?.isValid()?.not() == true -> ExteriorInspectionCheckinFragment::class.java
                steps.interiorInspection?.isValid()?.not() == true -> InteriorInspectionCheckinFragment::class.java
                steps.fuel?.isValid()?.not() == true -> FuelHomeCheckinFragment::class.java
                steps.hasVisibleMileageCompat(agreementType) && steps.mileage?.isValid()?.not() == true ->
                    MileageHomeCheckinFragment::class.java
                else -> CompletedCheckinFragment::class.java
            }
            steps.onboarding != null -> OnboardingCheckinFragment::class.java
            else -> ExteriorInspectionCheckinFragment::class.java
        }
        moveTo(firstFragment)
    }

    /**
     * Back navigation is refused only from the completed screen.
     */
    override fun canMoveBackFrom(fragment: AbstractAgreementFragment): Boolean {
        return fragment !is CompletedCheckinFragment
    }

    override fun isCompleted(agreement: Agreement): Boolean {
        val checkin = agreement.checkin!!
        return checkin.steps.isValid()
    }

    /**
     * Always the negation of isCompleted, so the notification is enabled exactly while the steps
     * are not valid.
     */
    override fun isIncompleteNotificationEnabled(agreement: Agreement): Boolean {
        val checkin = agreement.checkin!!
        return !checkin.steps.isValid()
    }

    override val incompleteNotificationTitle: Int? =
        R.string.agreement_open_checkin_incomplete_title

    override val incompleteNotificationText: Int? =
        R.string.agreement_open_checkin_incomplete_message

    // Without an explicit hidden flag on the mileage step, only drivers see it.
    private fun Checkin.Steps.hasVisibleMileageCompat(type: AgreementType): Boolean {
        // Example: a passenger agreement whose mileage step has isHidden null gets false. Once
        // isHidden is non-null, hasVisibleMileage() decides regardless of type.
        return mileage?.isHidden?.let { hasVisibleMileage() } ?: (type == AgreementType.DRIVER)
    }
}
