/*
 * Lays out the business account section as a column aligned to the top and start. It shows a title
 * with the account name, one business payment method row and a note. All three read from the same
 * view model and view state.
 */
package com.syvafen.android.presentation.payment

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel as PaymentMethodsViewModel
import com.syvafen.android.domain.payment.PaymentMethodsActivityViewModel.PaymentMethodViewState

@Composable
fun AnimatedVisibilityScope.BusinessAccountContent(
    businessAccountName: String,
    viewModel: PaymentMethodsViewModel,
    state: PaymentMethodViewState,
    onPaymentMethodClick: (PaymentMethodType, CreditCard?) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Title(title = businessAccountName)
        // Only the first business credit card is shown. When the view model holds no business
        // cards, firstOrNull yields null and the row gets no card.
        BusinessPaymentMethod(
            businessAccountName = businessAccountName,
            state = state,
            card = viewModel.businessCreditCards.firstOrNull(),
            onPaymentMethodClick = onPaymentMethodClick
        )
        // The note receives the whole view model, not the view state.
        BusinessNote(model = viewModel, businessAccountName = businessAccountName)
    }
}
