package com.syvafen.android.presentation.rental.agreement.checkout

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.model.rental.agreement.Checkout
import com.syvafen.android.presentation.rental.agreement.checkout.charging.ChargingCheckoutFragment
import com.syvafen.android.presentation.rental.agreement.checkout.damages.DamagesCheckoutFragment
import com.syvafen.android.presentation.rental.agreement.checkout.fuel.FuelHomeCheckoutFragment
import com.syvafen.android.presentation.rental.agreement.checkout.mileage.MileageHomeCheckoutFragment
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.viewmodel.AgreementActivityDelegate
import com.syvafen.android.presentation.rental.agreement.viewmodel.AgreementViewModel

/**
 * The check-out steps of a connected car, in the order they are shown: the steps the checkout
 * defines, then the readings recap (when fuel or mileage was read), the lock of the car, the
 * lockbox, and the completed screen.
 */
class CheckoutAgreementActivityDelegate(
    viewModel: AgreementViewModel,
    agreementType: AgreementType
) : AgreementActivityDelegate(viewModel, agreementType) {

    override fun buildFragmentList(agreement: Agreement): List<Class<out AbstractAgreementFragment>> {
        // Throws if the agreement has no checkout, so this delegate must only be used for checkout
        // agreements.
        val steps = agreement.checkout!!.steps
        return mutableListOf<Class<out AbstractAgreementFragment>>().apply {
            if (steps.onboarding != null) {
                add(OnboardingCheckoutFragment::class.java)
            }
            if (steps.exteriorInspection != null) {
                add(ExteriorInspectionCheckoutFragment::class.java)
            }
            if (steps.interiorInspection != null) {
                add(InteriorInspectionCheckoutFragment::class.java)
            }
            if (steps.damages != null) {
                add(DamagesCheckoutFragment::class.java)
            }
            if (steps.charging != null) {
                add(ChargingCheckoutFragment::class.java)
            }
            if (steps.fuel != null) {
                add(FuelHomeCheckoutFragment::class.java)
            }
            val hasMileage = steps.hasVisibleMileageCompat(agreementType)
            if (hasMileage) {
                add(MileageHomeCheckoutFragment::class.java)
            }
            if (steps.fuel != null || hasMileage) {
                add(ReadingRecapCheckoutFragment::class.java)
            }
            if (steps.lock != null) {
                add(LockCheckoutFragment::class.java)
            }
            if (steps.lockbox != null) {
                add(LockboxCheckoutFragment::class.java)
            }
            if (steps.offboarding != null) {
                add(OffboardingCheckoutFragment::class.java)
            }
            // Always appended, so the list is never empty.
            add(CompletedCheckoutFragment::class.java)
        }
    }

    override fun bindAgreement(agreement: Agreement) {
        val steps = agreement.checkout!!.steps
        val firstFragment: Class<out AbstractAgreementFragment> = when {
            // A locked car ends the checkout: only the completed screen is left.
            steps.lock?.isValid() == true -> CompletedCheckoutFragment::class.java
            // Once the exterior inspection is confirmed, resume at the first invalid later step.
            steps.exteriorInspection?.isConfirmed == true -> when {
                steps.damages?.isValid()?.not() == true -> DamagesCheckoutFragment::class.java
                steps.fuel?.isValid()?.not() == true -> FuelHomeCheckoutFragment::class.java
                steps.hasVisibleMileageCompat(agreementType) && steps.mileage?.isValid()?.not() == true ->
                    MileageHomeCheckoutFragment::class.java
                steps.lock != null -> LockCheckoutFragment::class.java
                else -> CompletedCheckoutFragment::class.java
            }
            steps.onboarding != null -> OnboardingCheckoutFragment::class.java
            steps.exteriorInspection != null -> ExteriorInspectionCheckoutFragment::class.java
            else -> buildFragmentList(agreement).first()
        }
        moveTo(firstFragment)
    }

    /**
     * Back is blocked once the car is locked (lock and later screens) and on the completed screen.
     */
    override fun canMoveBackFrom(fragment: AbstractAgreementFragment): Boolean {
        return fragment !is CompletedCheckoutFragment &&
            fragment !is LockboxCheckoutFragment &&
            fragment !is OffboardingCheckoutFragment
    }

    override fun isCompleted(agreement: Agreement): Boolean {
        val checkout = agreement.checkout!!
        return checkout.steps.isValid()
    }

    override fun isIncompleteNotificationEnabled(agreement: Agreement): Boolean {
        val checkout = agreement.checkout!!
        return !checkout.steps.isValid()
    }

    override val incompleteNotificationTitle: Int? =
        R.string.agreement_open_checkout_incomplete_title

    override val incompleteNotificationText: Int? =
        R.string.agreement_open_checkout_incomplete_message

    // Without an explicit hidden flag on the mileage step, only drivers see it (as at check-in).
    private fun Checkout.Steps.hasVisibleMileageCompat(type: AgreementType): Boolean {
        return mileage?.isHidden?.let { hasVisibleMileage() } ?: (type == AgreementType.DRIVER)
    }
}
