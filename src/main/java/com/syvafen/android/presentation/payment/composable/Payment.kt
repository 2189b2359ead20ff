/*
 * Shows a payment block: a personal/business trip-reason toggle, shown only when a business
 * account section is given, followed by the payment-methods section. The chosen method, card and
 * toggle item are held as local state seeded from the parameters. Picking a trip reason asks the
 * caller for the matching card, and the payment-methods section then shows the updated state.
 */
package com.syvafen.android.presentation.payment.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.BusinessAccountSectionItem
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.PaymentMethodsSectionItem
import com.syvafen.android.domain.payment.PaymentMethodType
import com.raltatia.cobalt.presentation.composable.ToggleButtonGroupItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme

@Composable
fun Payment(
    card: CreditCard?,
    paymentMethod: PaymentMethodType?,
    paymentMethodsSectionItem: PaymentMethodsSectionItem,
    businessAccountSectionItem: BusinessAccountSectionItem?,
    onTripReasonValueChange: (ToggleButtonGroupItem) -> CreditCard?,
    onPaymentMethodsClick: (Boolean) -> Unit,
) {
    val paymentMethods = paymentMethodsSectionItem.paymentMethods
    // Keyed on paymentMethod, so a new value from the caller rebuilds this state and discards any
    // choice made here through the toggle.
    var selectedPaymentMethod by remember(paymentMethod) { mutableStateOf(paymentMethod) }
    // Keyed on card in the same way: a new card from the caller replaces the card set by the last
    // toggle change.
    var currentCard by remember(card) { mutableStateOf(card) }

    val items = listOf(
        ToggleButtonGroupItem(
            value = PaymentMethodType.PERSONAL.toString(),
            label = stringResource(id = R.string.payment_trip_reason_personal),
            iconRes = R.drawable.ic_cobalt_user,
        ),
        ToggleButtonGroupItem(
            value = PaymentMethodType.BUSINESS.toString(),
            label = stringResource(id = R.string.payment_trip_reason_business),
            iconRes = R.drawable.ic_cobalt_brief_case,
        ),
    )
    // Not keyed, so the toggle starts on the personal item and keeps its choice across
    // recompositions, even when the parameters change.
    var selectedItem by remember { mutableStateOf(items.first()) }

    CobaltTheme {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            businessAccountSectionItem?.let {
                BusinessAccountSection(
                    businessAccountSectionItem = businessAccountSectionItem,
                    selectedOption = selectedItem,
                    options = items,
                ) { state ->
                    selectedItem = state
                    // The callback's return value becomes the displayed card, so a null return
                    // clears it.
                    currentCard = onTripReasonValueChange(selectedItem)
                    // Every toggle change resets the shown method to credit card, whatever was
                    // selected before.
                    selectedPaymentMethod = PaymentMethodType.CREDIT_CARD
                }
            }

            // Always shown; it gets the toggle's value string, not the item.
            PaymentMethodsSection(
                paymentMethodsSectionItem = paymentMethodsSectionItem,
                type = selectedPaymentMethod,
                card = currentCard,
                paymentMethodList = paymentMethods,
                selectedOption = selectedItem.value,
                businessAccountName = businessAccountSectionItem?.businessAccountName,
                onPaymentMethodsClick = onPaymentMethodsClick,
            )
        }
    }
}
