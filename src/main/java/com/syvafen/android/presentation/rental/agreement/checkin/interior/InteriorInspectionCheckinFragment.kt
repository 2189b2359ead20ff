package com.syvafen.android.presentation.rental.agreement.checkin.interior

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.checkin.interior.damages.InteriorInspectionBackDamagesFormFragment
import com.syvafen.android.presentation.rental.agreement.checkin.interior.damages.InteriorInspectionDamagesFormFragment
import com.syvafen.android.presentation.rental.agreement.checkin.interior.damages.InteriorInspectionFrontDamagesFormFragment
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment

/**
 * Check-in interior inspection: the damages forms of the front and of the back seats (when the
 * step has them), then the cleanliness (rating, tags, photos), whose confirmation ends the step.
 * The forms are children of this fragment; the footer's primary button goes to the form shown.
 */
class InteriorInspectionCheckinFragment : AbstractAgreementFragment(R.layout.fragment_base) {

    override fun bindAgreement(agreement: Agreement) {
        if (childFragmentManager.fragments.isEmpty()) {
            addFragment(nextForm(agreement, null) ?: return)
        }
    }

    override fun onResume() {
        super.onResume()
        requireCallback().apply {
            setPrimaryButton(R.string.check_next)
            hideSecondaryButton()
        }
    }

    /**
     * The form after [current] (null: the first one): front damages, back damages, cleanliness.
     */
    private fun nextForm(agreement: Agreement, current: AbstractAgreementFragment?): AbstractAgreementFragment? {
        val interiorInspection = agreement.checkin!!.steps.interiorInspection!!
        val damages = interiorInspection.damages
        val forms = mutableListOf<() -> AbstractAgreementFragment>()
        if (damages?.frontDamages != null) forms += { InteriorInspectionFrontDamagesFormFragment() }
        if (damages?.backDamages != null) forms += { InteriorInspectionBackDamagesFormFragment() }
        if (interiorInspection.cleanliness != null) forms += { InteriorInspectionCleanlinessCheckinFragment() }
        val index = when (current) {
            null -> 0
            is InteriorInspectionFrontDamagesFormFragment -> if (damages?.frontDamages != null) 1 else 0
            is InteriorInspectionBackDamagesFormFragment -> forms.size - (if (interiorInspection.cleanliness != null) 1 else 0)
            else -> forms.size
        }
        return forms.getOrNull(index)?.invoke()
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        when (val current = getCurrentFragment()) {
            // A damages form is written into the agreement, then the next form shows (or the step
            // ends after the last one).
            is InteriorInspectionDamagesFormFragment<*> -> {
                val assembled = current.assemble(agreement)
                saveAgreement(assembled) {
                    val next = nextForm(assembled, current)
                    if (next == null) requireCallback().moveToNext() else addFragment(next)
                }
            }
            // The cleanliness form confirms the inspection and moves the flow on itself.
            is AbstractAgreementFragment -> current.onPrimaryButtonClick()
            else -> requireCallback().moveToNext()
        }
    }
}
