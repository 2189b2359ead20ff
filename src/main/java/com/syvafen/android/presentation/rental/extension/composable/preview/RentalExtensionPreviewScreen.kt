/*
 * Builds the screen that asks the user to confirm a rental's changed pickup or return time. The
 * public composable takes a view state and shows an alert when an error is present. It requires a
 * loaded preview, picks which credit card to show, and hands everything to the private layout. The
 * layout uses the preview's flags to choose the header text and to decide which date rows, payment
 * controls and detail rows appear. Card taps and the add-card action go back to the caller through
 * two callbacks, each given the preview's country code. Fixed sample values at the end build a
 * preview and a card.
 */
package com.syvafen.android.presentation.rental.extension.composable.preview

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.rental.extension.RentalExtensionPreview
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.presentation.payment.composable.PaymentMethod
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.model.DetailItem
import com.raltatia.cobalt.presentation.composable.Action
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.composable.CarSummary
import com.raltatia.cobalt.presentation.composable.Detail
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.composable.RentalDates
import com.raltatia.cobalt.presentation.composable.SectionTitle
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.internal.divider
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun RentalExtensionPreviewScreen(
    uiState: RentalExtensionPreviewViewState,
    contentScrollState: ScrollState = rememberScrollState(),
    onCreditCardClick: (creditCardId: Long?, countryCode: String) -> Unit,
    onAddCreditCardClick: (countryCode: String) -> Unit,
) {
    // Keyed on error, so each new error value resets this to true and the dialog shows
    // again. Dismissing hides it only until the error changes; an equal error keeps it hidden.
    var isErrorDialogVisible by remember(uiState.error) { mutableStateOf(true) }
    // The alert is drawn alongside the content rather than replacing it. It appears only when an
    // error is set and the user has not dismissed that same error value.
    uiState.error?.takeIf { isErrorDialogVisible }?.let { error ->
        Alert(
            title = stringResource(id = R.string.error_default),
            text = ErrorMessageUtils.getErrorMessage(LocalContext.current, error),
            positiveText = stringResource(id = R.string.shared_ok),
            onDismiss = { isErrorDialogVisible = false },
        )
    }

    // The screen cannot draw without a preview, so uiState.preview must be non-null even while an
    // error or loading state is shown. If it is null, checkNotNull throws IllegalStateException
    // with the whole state's string as its message.
    val preview = checkNotNull(uiState.preview) { "$uiState" }

    // Payment controls are disabled while loading. A card chosen in the state wins over the
    // preview's default card. When both are null, Content shows a generic "use current card" row
    // instead.
    Content(
        preview = preview,
        isPaymentMethodEnabled = uiState.isLoading.not(),
        creditCard = uiState.creditCard ?: preview.defaultCreditCard,
        scrollState = contentScrollState,
        onCreditCardClick = onCreditCardClick,
        onAddCreditCardClick = onAddCreditCardClick,
    )
}

/**
 * Lays the preview out top to bottom and holds no state of its own. Every visible section is
 * decided only by the preview's flags and nullable display strings.
 */
@Composable
private fun Content(
    preview: RentalExtensionPreview,
    isPaymentMethodEnabled: Boolean,
    creditCard: CreditCard?,
    scrollState: ScrollState,
    onCreditCardClick: (creditCardId: Long?, countryCode: String) -> Unit,
    onAddCreditCardClick: (countryCode: String) -> Unit,
) {
    // The scroll state comes from the caller, so the caller can read or keep the scroll position
    // across recompositions.
    Column(
        modifier = Modifier.verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The branch order matters: the combined case must be checked first, or the start-only
        // branch would also match it. With neither date changed, the return title is used.
        Header(
            title = stringResource(
                id = when {
                    // When both the start date and end date changed, use dedicated header title
                    preview.hasStartDateChanged && preview.hasEndDateChanged -> {
                        R.string.dashboard_rental_show_extension_preview_confirm_changes_title
                    }
                    // When only the start date changed, use dedicated header title
                    preview.hasStartDateChanged -> {
                        R.string.dashboard_rental_show_extension_preview_confirm_pickup_title
                    }
                    // Otherwise, use return title
                    else -> R.string.dashboard_rental_show_extension_preview_confirm_return_title
                },
            ),
        )

        CarSummary(
            title = preview.carTitle.orEmpty(),
            photoUrl = preview.carPhotoUrl,
            plateNumber = preview.carPlateNumber,
        )

        // Each date pair appears only when that date changed. If neither changed, the stack is
        // empty. Only the pickup pair carries a divider, because it is the one that can have a row
        // below it.
        Stack {
            if (preview.hasStartDateChanged) {
                RentalDates(
                    modifier = Modifier.divider(),
                    startTitle = stringResource(R.string.dashboard_rental_show_extension_preview_previous_pickup),
                    startSubtitle = preview.displayOriginalStartsAt,
                    endTitle = stringResource(R.string.dashboard_rental_show_extension_preview_new_pickup),
                    endSubtitle = preview.displayStartsAt,
                )
            }
            if (preview.hasEndDateChanged) {
                RentalDates(
                    startTitle = stringResource(R.string.dashboard_rental_show_extension_preview_previous_return),
                    startSubtitle = preview.displayOriginalEndsAt,
                    endTitle = stringResource(R.string.dashboard_rental_show_extension_preview_new_return),
                    endSubtitle = preview.displayEndsAt,
                )
            }
        }

        // The whole payment section, including the add-card action, is skipped when the preview
        // does not allow changing the payment method.
        if (preview.canChangePaymentMethod) {
            SectionTitle(
                title = stringResource(id = R.string.payment_method_title),
            )

            // When a card is shown, its id goes to the callback. The fallback row passes null as
            // the id, so the caller can tell that no specific card was picked. A null country code
            // is passed as an empty string.
            creditCard?.let { card ->
                PaymentMethod(
                    type = PaymentMethodType.CREDIT_CARD,
                    cardTitle = card.title,
                    cardHolder = card.holderName,
                    displayExpirationDate = card.displayExpirationDate,
                    isEnabled = isPaymentMethodEnabled,
                    onClick = { onCreditCardClick(card.id, preview.countryCode.orEmpty()) },
                )
            } ?: PaymentMethod(
                type = PaymentMethodType.CREDIT_CARD,
                cardHolder = stringResource(R.string.dashboard_rental_show_extension_preview_use_current_card),
                isEnabled = isPaymentMethodEnabled,
                onClick = { onCreditCardClick(null, preview.countryCode.orEmpty()) },
            )

            // Uses the same enabled flag as the card row, so both stay locked while the state is
            // loading.
            Action(
                modifier = Modifier,
                text = stringResource(R.string.card_list_title_add),
                icon = IconConfiguration(R.drawable.ic_cobalt_credit_card_add),
                enabled = isPaymentMethodEnabled,
                onClick = ActionType.ClickableAction.Override(
                    callback = { onAddCreditCardClick(preview.countryCode.orEmpty()) },
                ),
            )
        }

        // The section is shown only when at least one of these five values is non-null. For
        // example, if all five are null, listOfNotNull gives an empty list, any() is false, and
        // neither the title nor the stack is drawn.
        if (
            listOfNotNull(
                preview.displayDeltaAmountWithoutSalesTax,
                preview.displayDeltaAmount,
                preview.displaySalesTaxAmount,
                preview.displayDeltaDuration,
                preview.displayDeltaDistance,
            ).any()
        ) {
            SectionTitle(
                title = stringResource(id = R.string.dashboard_rental_show_extension_preview_details_title),
            )

            // The price row prefers the amount without sales tax and falls back to the full delta
            // amount. If both are null, no price row appears.
            Stack {
                (preview.displayDeltaAmountWithoutSalesTax ?: preview.displayDeltaAmount)
                    ?.let { deltaAmountDisplay ->
                        Detail(
                            modifier = Modifier.divider(),
                            title = stringResource(id = R.string.dashboard_rental_show_extension_preview_details_price),
                            detailText = deltaAmountDisplay,
                            detailModifier = DetailItem.Modifier.HEADER,
                        )
                    }

                // The sales tax and duration rows use an indented divider. The mileage row comes
                // last and has no divider, so the stack ends without a trailing line.
                preview.displaySalesTaxAmount?.let { salesTaxDisplay ->
                    Detail(
                        modifier = Modifier.divider(startOffset = Dimens.Grid.SIZE_100),
                        title = stringResource(id = R.string.dashboard_rental_show_extension_preview_details_sales_tax),
                        detailText = salesTaxDisplay,
                    )
                }

                preview.displayDeltaDuration?.let { deltaDurationDisplay ->
                    Detail(
                        modifier = Modifier.divider(startOffset = Dimens.Grid.SIZE_100),
                        title = stringResource(R.string.dashboard_rental_show_extension_preview_details_duration),
                        detailText = deltaDurationDisplay,
                        detailModifier = DetailItem.Modifier.POSITIVE,
                    )
                }

                preview.displayDeltaDistance?.let { deltaDistanceDisplay ->
                    Detail(
                        title = stringResource(R.string.dashboard_rental_show_extension_preview_details_mileage),
                        detailText = deltaDistanceDisplay,
                    )
                }
            }
        }
    }
}

/**
 * Values are passed by position, so each one's meaning depends on the order of
 * RentalExtensionPreview's constructor parameters. Reordering that constructor would silently
 * shift these values.
 */
private val basePreview = RentalExtensionPreview(
    "",
    "Fiat 500 Sport",
    "111AB22",
    "Sat, Jul 22 at 09:00 AM",
    "Sat, Jul 23 at 10:00 AM",
    "Sat, Jul 22 at 09:00 AM",
    "Sat, Jul 24 at 11:00 AM",
    "$1.25",
    null,
    "$15",
    "$16.25",
    "100 Km",
    "+30 min",
    false,
    15.0F,
    true,
    true,
    true,
    "",
    null,
)

/**
 * This sample card is not marked as the default card, has id 15, and is not expired, so its
 * expiration date is displayed as given.
 */
private val creditCard = CreditCard(
    brand = "visa",
    title = "visa",
    subtitle = "4513",
    isExpired = false,
    holderName = "John Doe",
    id = 15L,
    isDefault = false,
    displayExpirationDate = "12/24",
)
