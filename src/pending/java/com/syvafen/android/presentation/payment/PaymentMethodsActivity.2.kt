package com.syvafen.android.presentation.payment

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.domain.payment.PaymentMethodsViewModel
import com.syvafen.android.domain.payment.PaymentMethodsViewModel.PaymentMethodViewState
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.presentation.payment.composable.PaymentMethod
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.AlertAction
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
private fun PaymentMethodCreditCard(
    card: CreditCard,
    state: PaymentMethodViewState,
    model: PaymentMethodsViewModel,
    onPaymentMethodClick: ((type: PaymentMethodType, card: CreditCard?) -> Unit)?,
) {
    // A brand that is not exactly a PaymentMethodType constant name (the match is case-sensitive)
    // falls back to CREDIT_CARD, so any unknown brand still renders as a generic card.
    val type = PaymentMethodType.values().find { it.name == card.brand } ?: PaymentMethodType.CREDIT_CARD

    PaymentMethod(
        contentPadding = PaddingValues(0.dp),
        type = type,
        title = card.title,
        subtitle = card.holderName,
        extraContent = card.displayExpirationDate,
        cardExpired = card.isExpired ?: false,
        isSelected = card.isSelected ?: false,
        isEditMode = state.isEditMode,
        gatewayRegion = card.gatewayRegion,
        onClick = {
            if (state.isEditMode) {
                // In edit mode a tap never selects the card. It only asks the view model to remove
                // it, and the removal waits for confirmation in AlertDeleteCard when showDialog is
                // set.
                model.removeCardRequested(card)
            } else {
                onPaymentMethodClick?.invoke(type, card)
            }
        }
    )
}

@Composable
fun PaymentMethods(
    viewModel: PaymentMethodsViewModel,
    state: PaymentMethodViewState,
    activity: Activity,
    type: ActionType = ActionType.Default,
    saveResult: () -> Unit,
) {
    CobaltTheme {
        // Selecting a method stores the choice in the view model first, then calls saveResult,
        // then finishes the activity. The up button also calls saveResult, so leaving either way
        // goes through the same save.
        Scaffold(
            topBar = {
                TopBar(
                    state = state,
                    model = viewModel,
                    activity = activity,
                    onUpClick = saveResult,
                )
            }
        ) { paddingValues ->
            PaymentMethodsContent(
                modifier = Modifier.padding(paddingValues),
                state = state,
                model = viewModel,
                type = type,
                onPaymentMethodClick = { paymentMethodType, card ->
                    viewModel.onPaymentMethodSelected(paymentMethodType, card)
                    saveResult()
                    activity.finish()
                }
            )
        }
    }
}

@Composable
private fun TopBar(
    modifier: Modifier = Modifier,
    state: PaymentMethodViewState,
    model: PaymentMethodsViewModel,
    activity: Activity,
    onUpClick: () -> Unit,
) {
    val title = stringResource(
        id = if (state.isEditMode) R.string.card_list_option_delete else R.string.payment_method_title
    )
    val configuration = ExtendedTopAppBarConfiguration()
        .navigation(NavigationType.UP, activity)
        .editMode(state.isEditMode)
    // The edit toggle appears only while personal cards exist, and null leaves the bar with no
    // actions. The icon shows a check while editing and a pencil otherwise.
    val actions =
        if (model.hasPersonalCreditCards()) {
            listOf(
                ActionMenuItem.IconableMenuItem.ImplAlwaysShow(
                    R.drawable.ic_cobalt_check.takeIf { state.isEditMode }
                        ?: R.drawable.ic_cobalt_pencil,
                    onClick = { model.isEditMode = !state.isEditMode }
                )
            )
        } else null

    ExtendedTopAppBar(
        modifier = modifier,
        configuration = configuration,
        title = title,
        onUpClick = onUpClick,
        actions = actions,
    )

    // Edit mode makes no sense once there is no personal card left to remove
    if (!model.hasPersonalCreditCards()) {
        model.isEditMode = false
    }
}

@Composable
private fun SystemUiController(
    state: PaymentMethodViewState
) {
    val systemUiController = rememberSystemUiController()
    // The system bar colour is set again on every recomposition, so it follows edit mode without
    // any extra state.
    if (state.isEditMode) {
        systemUiController.setSystemBarsColor(CobaltTheme.colors.backgroundNeutral)
    } else {
        systemUiController.setSystemBarsColor(CobaltTheme.colors.backgroundSecondary)
    }
}

@Composable
internal fun PaymentMethodsContent(
    modifier: Modifier = Modifier,
    state: PaymentMethodViewState,
    model: PaymentMethodsViewModel,
    type: ActionType = ActionType.Default,
    onPaymentMethodClick: ((type: PaymentMethodType, card: CreditCard?) -> Unit)? = null,
) {
    Surface(
        modifier = modifier
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The dialogs are placed before the loading check, so they can still show while the
            // loader is displayed.
            SystemUiController(state)
            if (state.showDialog) AlertDeleteCard(model)
            if (state.showDialogError) AlertError(model = model)
            if (state.isLoading) {
                Loader()
            } else {
                // The empty illustration replaces the list only when the screen was opened from
                // the more menu. From other entry points the list still renders with no cards, so
                // the add-card header stays reachable.
                if (state.isFromMoreMenu && model.getPersonalCreditCards().isEmpty()) {
                    val footer = stringResource(R.string.card_list_footer)
                    val emptyMessage = stringResource(R.string.card_list_empty_message)
                    ErrorView(
                        icon = R.drawable.il_cobalt_hand_with_card,
                        message = "$footer\n$emptyMessage",
                    )
                } else {

                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The business block and the personal title appear only when a business
                        // account name is present. Without one, the personal methods show with no
                        // section title.
                        state.businessAccountName?.let { businessAccountName ->
                            AnimatedVisibility(visible = !state.isEditMode) {
                                Column(
                                    modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                                    verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
                                    horizontalAlignment = Alignment.Start,
                                ) {

                                    Title(title = stringResource(R.string.payment_method_business_title))

                                    // Only the selected business card is passed on. When none is
                                    // selected it is null, which disables the business row.
                                    val selectedBusinessCreditCard =
                                        model.businessCreditCards.firstOrNull { it.isSelected == true }

                                    BusinessPaymentMethod(
                                        businessAccountName = businessAccountName,
                                        state = state,
                                        card = selectedBusinessCreditCard,
                                        onPaymentMethodClick = onPaymentMethodClick
                                    )

                                    BusinessNote(model = model, businessAccountName = businessAccountName)
                                }
                            }
                            Title(title = stringResource(R.string.payment_method_personal_title))
                        }

                        Column(
                            modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                            verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // PayPal is hidden in edit mode because only personal cards can be
                            // removed here.
                            AnimatedVisibility(visible = state.paymentMethods.contains(PaymentMethodType.PAYPAL) && !state.isEditMode) {
                                PaymentMethodsPayPalCard(
                                    onPaymentMethodClick = onPaymentMethodClick,
                                    model = model,
                                    state = state
                                )
                            }
                            // A card whose isBusiness is null counts as personal.
                            val personalCards = state.cardsList.filterNot { it.isBusiness ?: false }
                            personalCards.forEach { card ->
                                PaymentMethodCreditCard(card, state, model, onPaymentMethodClick)
                            }
                            // The add-card header is hidden while editing, so edit mode offers
                            // removal only.
                            AnimatedVisibility(visible = state.paymentMethods.contains(PaymentMethodType.CREDIT_CARD) && !state.isEditMode) {
                                PaymentMethodsCreditCardHeader(type = type)
                            }

                            if (state.isFromMoreMenu) {
                                val footer = stringResource(R.string.card_list_footer)
                                Note(contentPadding = PaddingValues(0.dp), text = footer)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun BusinessPaymentMethod(
    modifier: Modifier = Modifier,
    businessAccountName: String,
    state: PaymentMethodViewState,
    card: CreditCard?,
    onPaymentMethodClick: ((type: PaymentMethodType, card: CreditCard?) -> Unit)?,
) {
    PaymentMethod(
        modifier = modifier,
        contentPadding = PaddingValues(
            horizontal = Dimens.Spacing.SIZE_200,
            vertical = Dimens.Spacing.SIZE_100
        ),
        type = PaymentMethodType.BUSINESS,
        subtitle = businessAccountName,
        extraContent = null,
        isEnabled = (state.isOpen && state.isBusinessTrip && !state.isEditMode && card != null),
        isSelected = card?.isSelected ?: false,
        onClick = onPaymentMethodClick?.let { { it(PaymentMethodType.BUSINESS, card) } }
    )
}

@Composable
internal fun Title(modifier: Modifier = Modifier, title: String) {
    Text(
        modifier = modifier.padding(
            start = Dimens.Spacing.SIZE_200,
            top = Dimens.Spacing.SIZE_300,
            end = Dimens.Spacing.SIZE_200,
            bottom = Dimens.Spacing.SIZE_150
        ),
        text = title,
        style = CobaltTheme.typography.titleMedium,
    )
}

@Composable
private fun AlertDeleteCard(model: PaymentMethodsViewModel) {
    val alert = Alert(
        title = stringResource(R.string.card_list_delete_info),
        primaryAction = AlertAction(
            actionText = stringResource(R.string.card_list_delete_button),
        ),
        secondaryAction = AlertAction(
            actionText = stringResource(R.string.shared_cancel)
        )
    )

    // Dismissing the alert acts like Cancel. Only the primary action confirms the removal.
    Alert(
        alert = alert,
        onDismiss = { model.dismissDialog() },
        onPrimaryAction = ActionType.ClickableAction.Override { model.onRemoveCardConfirmed() },
        onSecondaryAction = ActionType.ClickableAction.Override { model.dismissDialog() }
    )
}

@Composable
private fun AlertError(model: PaymentMethodsViewModel) {
    val alert = Alert(
        title = stringResource(R.string.error_default),
        primaryAction = AlertAction(
            actionText = stringResource(R.string.shared_ok)
        )
    )
    Alert(
        alert = alert,
        onDismiss = { model.dismissDialogError() },
        onPrimaryAction = ActionType.ClickableAction.Override { model.dismissDialogError() }
    )
}

@Composable
internal fun BusinessNote(
    modifier: Modifier = Modifier,
    model: PaymentMethodsViewModel,
    businessAccountName: String
) {
    // The order sets the priority: a missing business card wins, then not being on a business
    // trip, then isOpen being false. These checks read model.uiState rather than a state
    // parameter.
    val noteText = when {
        model.businessCreditCards.isEmpty() -> {
            stringResource(id = R.string.payment_method_business_note_no_card, businessAccountName)
        }
        model.uiState.isBusinessTrip.not() -> {
            stringResource(id = R.string.payment_method_business_note_cant_pay)
        }
        !model.uiState.isOpen -> {
            stringResource(id = R.string.payment_method_business_note_name_match)
        }
        else -> null
    }
    // A null text means none of the blocking cases applied, so no note is drawn.
    noteText?.let { text ->
        Note(
            modifier = modifier,
            contentPadding = PaddingValues(
                horizontal = Dimens.Spacing.SIZE_200,
                vertical = Dimens.Spacing.SIZE_100
            ),
            text = text,
        )
    }
}
