/*
 * Renders a vertically scrolling payment-method picker from one PaymentMethodsViewState, passing
 * the optional callbacks down to each row. PaymentMethodsList stacks an optional title, a business
 * section when a business account name is set, the personal section and an optional note. Cards
 * are split by their isBusiness flag: the personal list shows the rest, and the business row uses
 * state.businessCard instead. Edit mode hides PayPal, the add-card action and the business
 * section, and makes personal card rows request deletion instead of selection.
 */
package com.syvafen.android.presentation.payment.paymentmethods.composable

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.domain.payment.PaymentMethodsViewState
import com.syvafen.android.presentation.payment.composable.PaymentMethod
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Action
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.zalnorex.voiturelib.R

/**
 * Entry point. Every callback is optional, and a row whose callback is null gets a null onClick
 * rather than an empty lambda.
 */
@Composable
fun PaymentMethodsList(
    uiState: PaymentMethodsViewState,
    onAddCardClick: (() -> Unit)? = null,
    onDeleteCardRequest: ((CreditCard) -> Unit)? = null,
    onPaymentMethodClick: ((PaymentMethodType, CreditCard?) -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
    ) {
        uiState.title?.let {
            Text(
                text = it,
                modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                style = CobaltTheme.typography.titleLarge
            )
        }

        // With no business account name, neither the business section nor the personal header is
        // drawn. The header sits outside the section's AnimatedVisibility, so it stays on screen
        // in edit mode while the business rows above it are hidden.
        uiState.businessAccountName?.let {
            BusinessPaymentMethodsSection(
                state = uiState,
                businessAccountName = it,
                onPaymentMethodClick = onPaymentMethodClick
            )
            Title(title = stringResource(id = R.string.payment_method_personal_title))
        }

        PersonalPaymentMethodsSection(
            state = uiState,
            onAddCardClick = onAddCardClick,
            onDeleteCardRequest = onDeleteCardRequest,
            onPaymentMethodClick = onPaymentMethodClick
        )

        uiState.note?.let {
            Note(text = it)
        }
    }
}

/**
 * One personal card row. The brand is matched to a PaymentMethodType by exact enum name. A brand
 * that matches no constant name, or a null brand, becomes CREDIT_CARD.
 */
@Composable
private fun PaymentMethodCreditCard(
    card: CreditCard,
    state: PaymentMethodsViewState,
    onDeleteCardRequest: ((CreditCard) -> Unit)? = null,
    onPaymentMethodClick: ((PaymentMethodType, CreditCard?) -> Unit)?
) {
    PaymentMethod(
        // Unknown brands fall back to a generic credit card
        type = PaymentMethodType.values().find { it.name == card.brand }
            ?: PaymentMethodType.CREDIT_CARD,
        cardTitle = card.title,
        cardHolder = card.holderName,
        displayExpirationDate = card.displayExpirationDate,
        isExpired = card.isExpired,
        isSelected = card.isSelected,
        isInEditMode = state.isEditMode,
        // In edit mode a click requests deletion, otherwise it selects the card
        onClick = onDeleteCardRequest.takeIf { state.isEditMode }
            ?.let { { it.invoke(card) } }
            ?: onPaymentMethodClick?.let {
                {
                    // Click resolution: if edit mode is on and onDeleteCardRequest is set, the
                    // click deletes this card. Otherwise, including edit mode with a null delete
                    // callback, it selects the card with its resolved type. If both callbacks are
                    // null, the row has no click handler. The brand lookup runs again here at
                    // click time.
                    onPaymentMethodClick.invoke(
                        PaymentMethodType.values().find { paymentMethodType ->
                            paymentMethodType.name == card.brand
                        } ?: PaymentMethodType.CREDIT_CARD,
                        card
                    )
                }
            },
        gatewayRegion = card.gatewayRegion
    )
}

/**
 * The order is fixed: PayPal first, then the non-business cards in cardsList order, then the
 * add-card action. A null cardsList shows no cards.
 */
@Composable
private fun PersonalPaymentMethodsSection(
    state: PaymentMethodsViewState,
    onAddCardClick: (() -> Unit)? = null,
    onDeleteCardRequest: ((CreditCard) -> Unit)? = null,
    onPaymentMethodClick: ((PaymentMethodType, CreditCard?) -> Unit)? = null
) {
    Column(
        modifier = Modifier.padding(top = Dimens.Spacing.SIZE_100)
    ) {
        // PayPal appears only when paymentMethods contains PAYPAL and edit mode is off, so it can
        // never be offered for deletion.
        AnimatedVisibility(
            visible = state.paymentMethods.contains(PaymentMethodType.PAYPAL) && !state.isEditMode
        ) {
            PaymentMethod(
                modifier = Modifier.testTag("PAYPAL"),
                type = PaymentMethodType.PAYPAL,
                displayExpirationDate = null,
                isEnabled = !state.isEditMode,
                isSelected = state.paymentMethodSelected == PaymentMethodType.PAYPAL,
                onClick = onPaymentMethodClick?.let {
                    {
                        // PayPal has no card object, so the card argument is always null for this
                        // type.
                        onPaymentMethodClick.invoke(PaymentMethodType.PAYPAL, null)
                    }
                }
            )
        }

        // Business cards are shown in the business section
        state.cardsList
            ?.filter { cardItem -> cardItem.isBusiness != true }
            ?.forEach { cardItem ->
                PaymentMethodCreditCard(
                    card = cardItem,
                    state = state,
                    onDeleteCardRequest = onDeleteCardRequest,
                    onPaymentMethodClick = onPaymentMethodClick
                )
            }

        // This needs both enableAddCreditCard and no edit mode. If onAddCardClick is null, the
        // action is still shown but tapping it does nothing.
        AnimatedVisibility(
            visible = state.enableAddCreditCard && !state.isEditMode
        ) {
            Action(
                modifier = Modifier
                    .padding(
                        horizontal = Dimens.Spacing.SIZE_200,
                        vertical = Dimens.Spacing.SIZE_100
                    ),
                paddingValues = PaddingValues(0.dp),
                text = stringResource(id = R.string.card_list_title_add),
                icon = IconConfiguration(R.drawable.ic_cobalt_credit_card_add),
                onClick = ActionType.ClickableAction.Override { onAddCardClick?.invoke() }
            )
        }
    }
}

/**
 * The whole business block, including its title and note, is hidden in edit mode. Business cards
 * therefore cannot be deleted from this screen.
 */
@Composable
private fun BusinessPaymentMethodsSection(
    state: PaymentMethodsViewState,
    businessAccountName: String,
    onPaymentMethodClick: ((PaymentMethodType, CreditCard?) -> Unit)? = null
) {
    AnimatedVisibility(
        visible = !state.isEditMode
    ) {
        Column {
            Title(title = businessAccountName)
            BusinessPaymentMethod(
                businessAccountName = businessAccountName,
                state = state,
                card = state.businessCard,
                onPaymentMethodClick = onPaymentMethodClick
            )
            BusinessNote(
                state = state,
                businessAccountName = businessAccountName
            )
        }
    }
}

@Composable
private fun BusinessPaymentMethod(
    businessAccountName: String,
    state: PaymentMethodsViewState,
    card: CreditCard?,
    onPaymentMethodClick: ((PaymentMethodType, CreditCard?) -> Unit)?
) {
    // The business row is built from state.businessCard rather than the card list. It is selected
    // only if that card exists and is itself selected, so a null card reads as unselected. Its
    // enabled state comes only from isBusinessPaymentMethodEnabled.
    PaymentMethod(
        modifier = Modifier
            .padding(top = Dimens.Spacing.SIZE_100),
        paddingValues = PaddingValues(
            vertical = Dimens.Spacing.SIZE_100,
            horizontal = Dimens.Spacing.SIZE_200
        ),
        type = PaymentMethodType.BUSINESS,
        cardHolder = businessAccountName,
        displayExpirationDate = null,
        isEnabled = state.isBusinessPaymentMethodEnabled,
        isSelected = card?.isSelected ?: false,
        onClick = onPaymentMethodClick?.let {
            {
                // card may be null here, for example when the account has no business card.
                // Receivers of BUSINESS must handle a null card.
                onPaymentMethodClick.invoke(
                    PaymentMethodType.BUSINESS,
                    card
                )
            }
        }
    )
}

/**
 * Section header used both for the business account name and for the personal title.
 */
@Composable
private fun Title(
    modifier: Modifier = Modifier,
    title: String
) = Text(
    text = title,
    modifier = modifier.padding(
        start = Dimens.Spacing.SIZE_200,
        top = Dimens.Spacing.SIZE_300,
        end = Dimens.Spacing.SIZE_200,
        bottom = Dimens.Spacing.SIZE_150
    ),
    style = CobaltTheme.typography.titleMedium
)

@Composable
private fun BusinessNote(
    modifier: Modifier = Modifier,
    state: PaymentMethodsViewState,
    businessAccountName: String
) {
    // At most one note is chosen, checked in this order. With no business card, the note names the
    // account. With a card outside a business trip, it says the card can't pay. With a card on a
    // business trip that is not open, it shows the name-match note. Otherwise there is no note.
    // Because isBusinessTrip is checked before isOpen, a card that fails both checks shows only
    // the cant-pay note.
    val text = when {
        state.businessCard == null -> stringResource(
            id = R.string.payment_method_business_note_no_card,
            businessAccountName
        )

        else -> {
            when {
                !state.isBusinessTrip -> stringResource(id = R.string.payment_method_business_note_cant_pay)
                !state.isOpen -> stringResource(id = R.string.payment_method_business_note_name_match)
                else -> null
            }
        }
    }
    // When text is null, nothing is emitted, so no empty note takes up space.
    text?.let {
        Note(
            modifier = modifier,
            paddingValues = PaddingValues(
                horizontal = Dimens.Spacing.SIZE_200,
                vertical = Dimens.Spacing.SIZE_100
            ),
            text = text
        )
    }
}
