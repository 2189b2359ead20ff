/*
 * Renders a payment-card picker from a view state: a top bar with a close action, then one of a
 * loader, an error view or the card list, checked in that order. Navigation, retry and card taps
 * are only passed up as callbacks, so the screen keeps no state of its own beyond the list's
 * scroll position. Each card's brand string decides which PaymentMethodType is handed to
 * PaymentMethod.
 */
package com.syvafen.android.presentation.rental.extension.composable.payment.picker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.presentation.payment.composable.PaymentMethod
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun RentalExtensionCardPickerScreen(
    uiState: RentalExtensionCardPickerViewState,
    onUpNavigationClick: () -> Unit,
    onErrorActionClick: () -> Unit,
    onCreditCardClicked: (CreditCard) -> Unit
) {
    Scaffold(
        topBar = {
            ExtendedTopAppBar(
                configuration = ExtendedTopAppBarConfiguration().navigation(
                    type = NavigationType.CLOSE,
                    onClick = onUpNavigationClick,
                ),
                title = stringResource(R.string.payment_method_title),
            )
        },
        content = { padding ->
            when {
                // Loading is checked first, so a state that is both loading and carrying an error
                // shows only the loader; the scaffold padding is applied only to the card content,
                // not to the loader or error view.
                uiState.isLoading -> Loader()
                // Only reached when not loading, so an error left over from a previous attempt
                // stays visible until the next load sets isLoading.
                uiState.error != null -> ErrorView(
                    error = uiState.error,
                    action = onErrorActionClick,
                )
                else -> Content(
                    modifier = Modifier.padding(padding),
                    creditCards = uiState.creditCards!!,
                    onCreditCardClicked = onCreditCardClicked,
                )
            }
        }
    )
}

@Composable
private fun Content(
    modifier: Modifier,
    creditCards: List<CreditCard>,
    onCreditCardClicked: (CreditCard) -> Unit
) {
    // An empty list shows an illustrated message rather than an empty scrolling column.
    if (creditCards.isNotEmpty()) {
        Column(
            modifier = modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 0.dp, vertical = Dimens.Spacing.SIZE_200),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Brand matching is an exact, case-sensitive comparison with the enum constant names;
            // for example a brand of "visa" would not equal a constant named VISA and would fall
            // back to CREDIT_CARD.
            creditCards.forEach { card ->
                val type =
                    PaymentMethodType.values().firstOrNull { card.brand == it.name }
                        ?: PaymentMethodType.CREDIT_CARD
                // The onClick lambda captures this iteration's card, so the callback receives the
                // exact object that was tapped.
                PaymentMethod(
                    cardTitle = card.title,
                    cardHolder = card.holderName,
                    type = type,
                    displayExpirationDate = card.displayExpirationDate,
                    isExpired = card.isExpired,
                    isSelected = card.isSelected,
                    onClick = { onCreditCardClicked(card) },
                )
            }
        }
    } else {
        ErrorView(
            imageResId = com.zalnorex.voiturelib.R.drawable.il_cobalt_hand_with_card,
            message = stringResource(R.string.card_list_empty),
        )
    }
}
