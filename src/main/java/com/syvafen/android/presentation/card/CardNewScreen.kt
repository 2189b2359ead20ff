/*
 * Shows the screen for adding a new payment card from a view state: a top bar with a close action
 * and a progress indicator, an error alert, and the card entry form. The screen reads state only,
 * and user actions leave through callbacks. The form's create request goes straight to
 * onCreateCreditCardClick. An added-card event in the state is passed on through
 * onCreditCardAdded.
 */
package com.syvafen.android.presentation.card

import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.presentation.payment.card.PaymentCardContent
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.stripe.android.model.CardParams

@Composable
@Suppress("LongParameterList")
fun CardNewScreen(
    uiState: CardNewViewState,
    onUpNavigationClick: () -> Unit,
    onCreateCreditCardClick: (Boolean, CardParams) -> Unit,
    onCreditCardAdded: (Boolean, CreditCard) -> Unit
) {
    // The effect always calls the latest callback without being restarted when it changes.
    val currentOnCreditCardAdded by rememberUpdatedState(onCreditCardAdded)
    // Keyed on the whole state object, so the effect restarts whenever an unequal state arrives. A
    // later state that still holds the same creditCardAddedEvent reports it again.
    LaunchedEffect(uiState) {
        uiState.creditCardAddedEvent?.let {
            currentOnCreditCardAdded(it.canSaveCreditCard, it.creditCard)
        }
    }
    Scaffold(
        topBar = {
            ExtendedTopAppBar(
                configuration = ExtendedTopAppBarConfiguration()
                    .navigation(NavigationType.CLOSE, onUpNavigationClick)
                    .elevation(AppBarDefaults.TopAppBarElevation)
                    .progress(uiState.isLoading),
                title = stringResource(id = R.string.card_list_title_add)
            )
        },
        content = { innerPadding ->
            val isErrorDialogVisible = remember(uiState.error) { mutableStateOf(true) }
            uiState.error?.let {
                // The flag is remembered per uiState.error value. A new error resets it to true
                // and shows the alert, while the same error stays hidden once dismissed.
                if (isErrorDialogVisible.value) {
                    Alert(
                        title = stringResource(R.string.error_default),
                        text = ErrorMessageUtils.getErrorMessage(LocalContext.current, it),
                        positiveText = stringResource(R.string.shared_ok),
                        null,
                        {
                            // Only the local flag changes here. uiState.error stays set, so the
                            // caller's state is untouched.
                            isErrorDialogVisible.value = false
                        }
                    )
                }
            }
            PaymentCardContent(
                modifier = Modifier.padding(innerPadding),
                enabled = !uiState.isLoading,
                onCreateCreditCardClick = onCreateCreditCardClick,
            )
        }
    )
}
