/*
 * Renders a payment section as an optional title followed by either an add/choose action row or a
 * row describing the selected method. PaymentMethodsSection derives a business flag from
 * selectedOption, resolves the displayed type through getType, and routes to PaymentMethodAction
 * or PaymentMethodSelected. Both paths report clicks to onPaymentMethodsClick with that same flag.
 */
package com.syvafen.android.presentation.payment.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.payment.PaymentMethodsSectionItem
import com.syvafen.android.domain.payment.PaymentMethodType
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Action
import com.raltatia.cobalt.presentation.composable.SectionTitle
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun PaymentMethodsSection(
    paymentMethodsSectionItem: PaymentMethodsSectionItem,
    type: PaymentMethodType?,
    card: CreditCard?,
    paymentMethodList: ArrayList<PaymentMethodType>,
    selectedOption: String,
    businessAccountName: String?,
    onPaymentMethodsClick: (isBusiness: Boolean) -> Unit,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        paymentMethodsSectionItem.title?.let { SectionTitle(title = it) }
        // The flag compares selectedOption against the string form of BUSINESS, so it is
        // independent of the card's own isBusiness field.
        val isBusiness = selectedOption == PaymentMethodType.BUSINESS.toString()
        val methodType = getType(card, type, paymentMethodList, isBusiness)

        // Only the two action values get an action row; BUSINESS, PAYPAL, CREDIT_CARD and any
        // brand value show the selected-method row, whose type and card arguments are dropped
        // before calling back.
        when (methodType) {
            PaymentMethodType.ACTION_ADD,
            PaymentMethodType.ACTION_CHOOSE,
            -> PaymentMethodAction(methodType, ActionType.ClickableAction.Override { onPaymentMethodsClick(isBusiness) })
            else -> PaymentMethodSelected(methodType, card, businessAccountName, { _, _ -> onPaymentMethodsClick(isBusiness) })
        }
    }
}

@Composable
private fun PaymentMethodAction(
    type: PaymentMethodType,
    onClick: ActionType = ActionType.Default,
) {
    Action(
        modifier = Modifier.testTag("TAG_PAYMENT_METHOD"),
        text = when (type) {
            // ACTION_CHOOSE and any other type fall through to the choose label.
            PaymentMethodType.ACTION_ADD ->
                stringResource(id = R.string.card_list_title_add)
            else -> stringResource(id = R.string.card_list_title_choose)
        },
        icon = IconConfiguration(R.drawable.ic_cobalt_credit_card_add),
        onClick = onClick
    )
}

@Composable
private fun PaymentMethodSelected(
    type: PaymentMethodType,
    card: CreditCard?,
    businessAccountName: String?,
    onClick: ((paymentMethodType: PaymentMethodType, card: CreditCard?) -> Unit)? = null,
) {
    PaymentMethod(
        modifier = Modifier.testTag("TAG_PAYMENT_METHOD"),
        paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
        type = type,
        cardTitle = card?.title,
        cardHolder = when (type) {
            // For BUSINESS the holder line shows the account name instead of the card holder, even
            // when a card is present.
            PaymentMethodType.BUSINESS -> businessAccountName
            else -> card?.holderName
        },
        displayExpirationDate = card?.displayExpirationDate,
        onClick = onClick?.let { { onClick(type, card) } }
    )
}

private fun getType(
    card: CreditCard?,
    type: PaymentMethodType?,
    paymentMethodList: List<PaymentMethodType>,
    isBusiness: Boolean
): PaymentMethodType {
    return when {
        // Checked before the brand lookup, so a business card shows BUSINESS even if its brand
        // matches a constant name.
        type == PaymentMethodType.CREDIT_CARD && card?.isBusiness == true -> PaymentMethodType.BUSINESS
        type == PaymentMethodType.CREDIT_CARD && card != null -> {
            // The brand must equal a constant name exactly; an unmatched brand falls back to
            // CREDIT_CARD.
            PaymentMethodType.values().find { it.name == card.brand } ?: PaymentMethodType.CREDIT_CARD
        }
        // Reached for a null type, CREDIT_CARD with no card, or any other non-PayPal type. Two or
        // more listed methods, or business selected, give ACTION_CHOOSE; one or zero methods
        // without business give ACTION_ADD.
        type != PaymentMethodType.PAYPAL -> {
            if (paymentMethodList.size > 1 || isBusiness)
                PaymentMethodType.ACTION_CHOOSE
            else
                PaymentMethodType.ACTION_ADD
        }
        else -> PaymentMethodType.PAYPAL
    }
}
