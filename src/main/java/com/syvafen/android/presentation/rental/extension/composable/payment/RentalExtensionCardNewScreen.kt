/*
 * Shows the form for adding a new payment card during a rental extension, with a close button and
 * loading progress in the top bar and an alert for errors. The caller owns the state and the
 * callbacks. Card input is passed upward through onCreateCreditCardClick. When the state carries a
 * card-added event, the screen reports it through onCreditCardAdded.
 */
package com.syvafen.android.presentation.rental.extension.composable.payment

import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.presentation.payment.card.PaymentCardContent
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.stripe.android.model.CardParams

@Composable
fun RentalExtensionCardNewScreen(
    uiState: RentalExtensionCardNewViewState,
    onUpNavigationClick: () -> Unit,
    onCreateCreditCardClick: (Boolean, CardParams) -> Unit,
    onCreditCardAdded: (Boolean, CreditCard) -> Unit
) {
    // Lets the effect below call the newest callback without restarting when only the lambda
    // changes between recompositions.
    val currentOnCreditCardAdded by rememberUpdatedState(onCreditCardAdded)

    // Keyed on the whole data-class state, so the effect reruns only when the new state is not
    // equal to the old one. If creditCardAddedEvent stays set while another field changes, for
    // example isLoading going from true to false, the callback runs again with the same event.
    LaunchedEffect(uiState) {
        uiState.creditCardAddedEvent.let { event ->
            if (event != null) {
                currentOnCreditCardAdded(event.canSaveCreditCard, event.creditCard)
            }
        }
    }
    // The Scaffold's padding is applied to the form so the form is laid out below the top bar.
    Scaffold(
        topBar = {
            ExtendedTopAppBar(
                configuration = ExtendedTopAppBarConfiguration()
                    .navigation(NavigationType.CLOSE, onClick = onUpNavigationClick)
                    .elevation(AppBarDefaults.TopAppBarElevation)
                    .progress(uiState.isLoading),
                title = stringResource(R.string.card_list_title_add)
            )
        }
    ) { padding ->
        val error = uiState.error
        // The dialog becomes visible again whenever a different error arrives
        var isErrorDialogVisible by remember(error) { mutableStateOf(true) }
        if (uiState.error != null) {
            if (isErrorDialogVisible) {
                // Dismissing only hides the alert for the current error. uiState.error itself is
                // not cleared here.
                Alert(
                    title = stringResource(id = R.string.error_default),
                    text = ErrorMessageUtils.getErrorMessage(LocalContext.current, uiState.error),
                    positiveText = stringResource(id = R.string.shared_ok),
                    negativeText = null,
                    onDismiss = {
                        isErrorDialogVisible = false
                    },
                )
            }
        }
        // The card form is disabled while isLoading is true and enabled again once loading ends.
        PaymentCardContent(
            modifier = Modifier.padding(padding),
            enabled = !uiState.isLoading,
            onCreateCreditCardClick = onCreateCreditCardClick
        )
    }
}
