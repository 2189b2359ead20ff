/*
 * Configures the agreement flow for an agreement that is already completed. The flow holds a
 * single screen, HomeCompletedFragment, and backward navigation is refused. The agreement always
 * reports as completed, with no incomplete-agreement notification or texts. Binding an agreement
 * just shows that one screen.
 */
package com.syvafen.android.presentation.rental.agreement.completed

import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.viewmodel.AgreementActivityDelegate
import com.syvafen.android.presentation.rental.agreement.viewmodel.AgreementViewModel

class CompletedAgreementActivityDelegate(
    viewModel: AgreementViewModel,
    agreementType: AgreementType
) : AgreementActivityDelegate(viewModel, agreementType) {

    override fun buildFragmentList(agreement: Agreement): List<Class<out AbstractAgreementFragment>> =
        listOf(HomeCompletedFragment::class.java)

    /**
     * Returning false makes the base moveToPrevious return false before the fragment's own back
     * handling or any step back is tried.
     */
    override fun canMoveBackFrom(fragment: AbstractAgreementFragment) = false

    override fun isCompleted(agreement: Agreement) = true
    override fun isIncompleteNotificationEnabled(agreement: Agreement) = false
    override val incompleteNotificationTitle: Int? = null
    override val incompleteNotificationText: Int? = null

    override fun bindAgreement(agreement: Agreement) {
        // With a one-entry list, moveTo sets the progress to 1 of 1.
        moveTo(HomeCompletedFragment::class.java)
    }
}
