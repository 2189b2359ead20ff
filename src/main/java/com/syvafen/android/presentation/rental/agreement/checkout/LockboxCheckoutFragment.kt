/*
 * Overrides the two hooks of the shared lockbox agreement base class for checkout: LockboxScreen
 * renders the given view state and checkbox callback through CheckoutLockboxScreen, and getLockbox
 * picks the lockbox data out of the agreement's checkout steps.
 */
package com.syvafen.android.presentation.rental.agreement.checkout

import androidx.compose.runtime.Composable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Lockbox
import com.syvafen.android.presentation.rental.agreement.common.lockbox.AbstractLockboxAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.lockbox.CheckoutLockboxScreen
import com.syvafen.android.presentation.rental.agreement.common.lockbox.LockboxViewState

class LockboxCheckoutFragment : AbstractLockboxAgreementFragment() {

    @Composable
    override fun LockboxScreen(
        viewState: LockboxViewState,
        onCheckedChange: (Boolean) -> Unit,
    ) {
        CheckoutLockboxScreen(
            viewState = viewState,
            onCheckedChange = onCheckedChange,
        )
    }

    /**
     * Throws NullPointerException when the agreement has no checkout or its steps carry no
     * lockbox.
     */
    override fun getLockbox(agreement: Agreement): Lockbox =
        agreement.checkout!!.steps.lockbox!!
}
