/*
 * Renders a business-account section from a caller-supplied item: a title, a toggle group of
 * options, and an optional note tied to the selection. It keeps no state, so the caller owns the
 * selected option, receives each change through onValueChange and must pass the new selection back
 * for the group and note to update.
 */
package com.syvafen.android.presentation.payment.composable

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.syvafen.android.data.model.payment.BusinessAccountSectionItem
import com.syvafen.android.domain.payment.PaymentMethodType
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.SectionTitle
import com.raltatia.cobalt.presentation.composable.ToggleButtonGroup
import com.raltatia.cobalt.presentation.composable.ToggleButtonGroupItem
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun BusinessAccountSection(
    businessAccountSectionItem: BusinessAccountSectionItem,
    selectedOption: ToggleButtonGroupItem,
    options: List<ToggleButtonGroupItem>,
    onValueChange: (ToggleButtonGroupItem) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SectionTitle(
            title = businessAccountSectionItem.title
        )

        // Taps go straight to the caller, and the highlighted item moves only when the caller
        // recomposes with a new selectedOption.
        ToggleButtonGroup(
            modifier = Modifier.padding(all = Dimens.Spacing.SIZE_200),
            selectedToggleButtonGroupItem = selectedOption,
            onValueChange = onValueChange,
            toggleButtonGroupItems = options
        )

        // The note is only shown while the business option is selected
        businessAccountSectionItem.note?.let { text ->
            AnimatedVisibility(selectedOption.value == PaymentMethodType.BUSINESS.toString()) {
                // With no note on the item nothing is composed here, and visibility needs the
                // option's value to equal the enum's toString exactly.
                Note(
                    paddingValues = PaddingValues(
                        start = Dimens.Spacing.SIZE_200,
                        end = Dimens.Spacing.SIZE_200,
                        bottom = Dimens.Spacing.SIZE_200
                    ),
                    text = text
                )
            }
        }
    }
}
