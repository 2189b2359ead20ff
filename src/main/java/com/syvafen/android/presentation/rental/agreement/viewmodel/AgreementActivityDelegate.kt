/*
 * Base class that walks a fixed, ordered list of fragment classes, built once from the view
 * model's agreement. Each move creates the target class reflectively, hands it to the view model
 * to show, and sets progress as a 1-based position over the list size. The current position comes
 * from the class of the fragment the view model shows. Subclasses supply the list, back rules,
 * completion state and notification texts.
 */
package com.syvafen.android.presentation.rental.agreement.viewmodel

import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment

abstract class AgreementActivityDelegate(
    private val viewModel: AgreementViewModel,
    protected val agreementType: AgreementType
) {

    /**
     * This runs during base construction, so viewModel.agreement must be non-null or the assertion
     * throws. Overrides of buildFragmentList also run before the subclass's own properties are
     * initialized.
     */
    private val fragments: List<Class<out AbstractAgreementFragment>> =
        buildFragmentList(viewModel.agreement!!)

    fun isBackNavigationEnabled(): Boolean =
        getCurrentFragment()?.isBackButtonEnabled() == true

    abstract fun buildFragmentList(agreement: Agreement): List<Class<out AbstractAgreementFragment>>
    abstract fun canMoveBackFrom(fragment: AbstractAgreementFragment): Boolean

    abstract fun isCompleted(agreement: Agreement): Boolean
    abstract fun isIncompleteNotificationEnabled(agreement: Agreement): Boolean

    abstract val incompleteNotificationTitle: Int?
    abstract val incompleteNotificationText: Int?

    fun moveToNext() {
        // When nothing from the list is shown the index is -1, so the first entry is shown. On the
        // last entry the lookup is past the end and throws.
        val currentClass = getCurrentFragmentIndex()
        moveTo(fragments[currentClass + 1])
    }

    fun moveTo(nextFragmentClass: Class<out AbstractAgreementFragment>) {
        // For example, with three classes, moving to the second gives progress 2 of 3. A class not
        // in the list gives indexOf -1 and so progress 0.
        viewModel.setProgress(fragments.indexOf(nextFragmentClass) + 1, fragments.size)
        val fragment = nextFragmentClass.newInstance()
        viewModel.moveTo(fragment)
    }

    fun moveToPrevious(): Boolean {
        val currentFragment = getCurrentFragment() ?: return false
        if (!canMoveBackFrom(currentFragment)) return false
        // The fragment first gets a chance to consume back; the delegate steps back only when it
        // returns false.
        return if (currentFragment.onBackPressed()) true else doMoveToPrevious()
    }

    fun doMoveToPrevious(): Boolean {
        val currentFragmentIndex = getCurrentFragmentIndex()
        val previousFragmentClass = fragments.getOrNull(currentFragmentIndex - 1)
        previousFragmentClass?.newInstance()?.let { fragment ->
            viewModel.moveTo(fragment, backward = true)
            // The current 0-based index equals the previous entry's 1-based position: stepping
            // back from index 2 of 3 gives progress 2 of 3. From index 0, getOrNull(-1) is null
            // and nothing changes.
            viewModel.setProgress(currentFragmentIndex, fragments.size)
        }
        return previousFragmentClass != null
    }

    protected fun getCurrentFragment(): AbstractAgreementFragment? {
        return viewModel.contentUiState.fragment
    }

    // -1 when no fragment is shown or it is not part of the list
    private fun getCurrentFragmentIndex(): Int {
        val currentClass = getCurrentFragment()?.javaClass
        return fragments.indexOfFirst { it == currentClass }
    }

    abstract fun bindAgreement(agreement: Agreement)
}
