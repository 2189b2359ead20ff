/*
 * Wraps TopBar so that pressing up saves the result and then finishes the activity. Unlike the
 * body's handler, it records no new selection before saving.
 */
package com.syvafen.android.presentation.payment

import android.app.Activity
import androidx.compose.runtime.Composable
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel as PaymentMethodsViewModel
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel.PaymentMethodViewState

@Composable
fun PaymentMethodsTopBarContent(
    state: PaymentMethodViewState,
    model: PaymentMethodsViewModel,
    activity: Activity,
    saveResult: () -> Unit
) {
    TopBar(
        onUpClick = {
            saveResult()
            activity.finish()
        },
        state = state,
        model = model,
        activity = activity
    )
}
