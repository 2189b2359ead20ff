/*
 * Top bar for the payment methods screen whose configuration, title and action icon all switch on
 * uiState.isEditMode. The caller supplies both the up and action click handlers, so any change of
 * mode happens outside this composable.
 */
package com.syvafen.android.presentation.payment.paymentmethods.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.payment.PaymentMethodsViewState
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem

@Composable
fun PaymentMethodsTopAppBar(
    modifier: Modifier = Modifier,
    uiState: PaymentMethodsViewState,
    configuration: ExtendedTopAppBarConfiguration,
    onUpClick: () -> Unit,
    onActionClick: () -> Unit,
) {
    ExtendedTopAppBar(
        modifier = modifier,
        configuration = configuration.editMode(uiState.isEditMode),
        title = stringResource(id = if (uiState.isEditMode) R.string.card_list_option_delete else R.string.payment_method_title),
        onUpClick = onUpClick,
        actions = if (uiState.hasPersonalCards) {
            listOf(
                ActionMenuItem.IconableMenuItem.ImplAlwaysShow(
                    iconResId = if (uiState.isEditMode) R.drawable.ic_cobalt_check else R.drawable.ic_cobalt_pencil,
                    onClick = onActionClick,
                )
            )
        } else null,
    )
}
