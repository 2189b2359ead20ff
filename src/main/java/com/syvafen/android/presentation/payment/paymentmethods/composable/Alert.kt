/*
 * Two alert dialogs for the payment methods screen, both wired to PaymentMethodsViewModel: one
 * shows the error held in uiState.errorAlert with an OK button, and the other asks the user to
 * confirm deleting a card. Each button click and dismissal is forwarded to a view model callback.
 */
package com.syvafen.android.presentation.payment.paymentmethods.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.payment.PaymentMethodsViewModel
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Alert as CobaltAlert

@Composable
fun PaymentMethodsErrorAlert(
    paymentMethodsViewModel: PaymentMethodsViewModel,
) {
    CobaltAlert(
        title = stringResource(id = R.string.error_default),
        text = ErrorMessageUtils.getErrorMessage(LocalContext.current, paymentMethodsViewModel.uiState.errorAlert),
        positiveText = stringResource(id = R.string.shared_ok),
        negativeText = null,
        onDismiss = paymentMethodsViewModel::onAlertPositiveActionClick,
    )
}

@Composable
fun PaymentMethodsDeleteCardAlert(
    viewModel: PaymentMethodsViewModel,
) {
    CobaltAlert(
        title = stringResource(id = R.string.card_list_delete_info),
        positiveText = stringResource(id = R.string.card_list_delete_button),
        negativeText = stringResource(id = R.string.shared_cancel),
        onDismiss = viewModel::dismissDeleteCardAlert,
        onPositiveClick = ActionType.ClickableAction.Override { viewModel.onDeleteCardConfirm() },
        onNegativeClick = ActionType.ClickableAction.Override { viewModel.dismissDeleteCardAlert() },
    )
}
