/*
 * Keeps the lockbox step's tick in a plain field and mirrors it into a Compose view state that
 * bindAgreement creates from the agreement. Subclasses supply the screen through LockboxScreen and
 * the step through getLockbox. onCheckedChange updates the field, the view state and the primary
 * button together. onResume sets the buttons from the field again.
 */
package com.syvafen.android.presentation.rental.agreement.common.lockbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Lockbox
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment

/**
 * The lockbox step: shows the code of the lockbox that holds the car keys and asks the user to
 * tick that the keys were taken (check-in) or put back (check-out); the next button is enabled
 * only once ticked.
 */
abstract class AbstractLockboxAgreementFragment : AbstractAgreementFragment() {

    companion object {
        private const val STATE_CHECKED = "AbstractLockboxAgreementFragment.CHECKED"
    }

    private val viewState = mutableStateOf<LockboxViewState?>(null)
    /**
     * Kept apart from viewState so it can be saved across recreation and is known before
     * bindAgreement creates the state.
     */
    private var isChecked = false

    @Composable
    abstract fun LockboxScreen(
        viewState: LockboxViewState,
        onCheckedChange: (Boolean) -> Unit,
    )

    abstract fun getLockbox(agreement: Agreement): Lockbox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isChecked = savedInstanceState?.getBoolean(STATE_CHECKED) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_CHECKED, isChecked)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Nothing is drawn until bindAgreement has set the state.
                viewState.value?.let { state ->
                    LockboxScreen(viewState = state, onCheckedChange = ::onCheckedChange)
                }
            }
        }

    /**
     * The buttons are set on each resume, so coming back to this step restores next's enabled
     * state from isChecked.
     */
    override fun onResume() {
        super.onResume()
        requireCallback().apply {
            setPrimaryButton(R.string.check_next)
            hideSecondaryButton()
            setPrimaryButtonEnabled(isChecked)
        }
    }

    override fun bindAgreement(agreement: Agreement) {
        // A null code shows as an empty string.
        val code = getLockbox(agreement).code?.toString().orEmpty()
        // The tick restored in onCreate carries into the new state.
        viewState.value = LockboxViewState(code = code, isCheckboxChecked = isChecked)
    }

    private fun onCheckedChange(checked: Boolean) {
        isChecked = checked
        viewState.value = viewState.value?.copy(isCheckboxChecked = checked)
        requireCallback().setPrimaryButtonEnabled(checked)
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        // Checked again here, so a click without the tick does nothing.
        if (isChecked) {
            assembleAndNext()
        }
    }
}
