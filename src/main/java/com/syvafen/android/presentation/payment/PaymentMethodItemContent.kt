/*
 * Shows the PayPal row of the payment method list. The row is tagged with the enum name so tests
 * can find it. It is marked selected when the view model's current selection is PayPal, and it is
 * disabled while the screen is in edit mode.
 */
package com.syvafen.android.presentation.payment

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.domain.payment.PaymentMethodType.PAYPAL
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel as PaymentMethodsViewModel
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel.PaymentMethodViewState
import com.syvafen.android.presentation.payment.composable.PaymentMethod

@Composable
fun AnimatedVisibilityScope.PaymentMethodItemContent(
    onPaymentMethodClick: ((PaymentMethodType, CreditCard?) -> Unit)?,
    viewModel: PaymentMethodsViewModel,
    state: PaymentMethodViewState
) {
    // A null onPaymentMethodClick leaves onClick null, so the row has no click handler. Otherwise
    // a click calls the callback with PAYPAL and no card.
    PaymentMethod(
        type = PAYPAL,
        modifier = Modifier.testTag(PAYPAL.name),
        paddingValues = PaddingValues(0.dp),
        onClick = onPaymentMethodClick?.let { { it(PAYPAL, null) } },
        isSelected = viewModel.uiState.paymentMethodSelected == PAYPAL,
        isEnabled = !state.isEditMode
    )
}
