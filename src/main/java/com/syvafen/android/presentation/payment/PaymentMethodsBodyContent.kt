/*
 * Builds the body of the payment methods screen and handles a pick. The chosen method and card are
 * recorded on the view model, then saveResult runs, then the activity finishes. The top bar's up
 * action ends with the same save-then-finish steps.
 */
package com.syvafen.android.presentation.payment

import android.app.Activity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel as PaymentMethodsViewModel
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel.PaymentMethodViewState
import com.raltatia.cobalt.domain.ActionType

@Composable
fun PaymentMethodsBodyContent(
    padding: PaddingValues,
    state: PaymentMethodViewState,
    model: PaymentMethodsViewModel,
    onAddCreditCardClick: ActionType,
    saveResult: () -> Unit,
    activity: Activity
) {
    // The scaffold padding is applied as a modifier. The add-card action goes in under the
    // parameter named type.
    PaymentMethodsContent(
        modifier = Modifier.padding(padding),
        state = state,
        model = model,
        type = onAddCreditCardClick,
        onPaymentMethodClick = { paymentMethodType, selectedCard ->
            // Every type other than PayPal is stored as a credit card selection
            val selectedPaymentMethod = when (paymentMethodType) {
                // For example, a card row's type arrives with its card and is stored as
                // CREDIT_CARD with that card. The PayPal row sends PAYPAL with a null card.
                PaymentMethodType.PAYPAL -> PaymentMethodType.PAYPAL
                else -> PaymentMethodType.CREDIT_CARD
            }
            model.onPaymentMethodSelected(selectedPaymentMethod, selectedCard)
            saveResult()
            activity.finish()
        }
    )
}
