/*
 * Renders a read-only field showing the label of a CarUnavailabilityReason and, when enabled,
 * opens a menu listing every reason. The chosen reason is held in local state, so the field shows
 * it right away, and is also passed to the caller through onReasonSelection. Local state covers
 * whether the menu is open and which reason is shown.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.VisualTransformation

import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun OwnerCarUnavailabilityReasonDropdownMenu(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(horizontal = Dimens.Spacing.SIZE_200),
    reason: CarUnavailabilityReason?,
    enabled: Boolean,
    onReasonSelection: (CarUnavailabilityReason) -> Unit,
) {
    // Drives both the menu's visibility and the direction of the trailing arrow icon.
    val expanded = remember { mutableStateOf(false) }
    // Seeded from reason only on first composition, because remember has no key; after that, only
    // menu clicks change what the field shows.
    val selectedReason = remember { mutableStateOf(reason) }
    // A null selection yields an empty string, so the field renders blank rather than failing.
    val value = selectedReason.value?.let { stringResource(id = it.labelResId) }.orEmpty()
    val strokeValue = BorderStroke(
        width = Dimens.STROKE_100,
        color = CobaltTheme.colors.strokeBase,
    )
    val textFieldRoundedCornerShape = RoundedCornerShape(size = Dimens.CORNER_RADIUS_150)
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        modifier = modifier.padding(paddingValues),
        onExpandedChange = remember(enabled, expanded) {
            {
                if (enabled) {
                    expanded.value = !expanded.value
                }
            }
        },
    ) {
        // The field is disabled so taps reach the surrounding ExposedDropdownMenuBox rather than
        // starting text input, while the decoration box below is marked enabled so the field keeps
        // its normal colours.
        BasicTextField(
            value = value,
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    border = strokeValue,
                    shape = textFieldRoundedCornerShape,
                ),
            enabled = false,
            readOnly = true,
            textStyle = CobaltTheme.typography.bodyMedium,
            decorationBox = @Composable { innerTextField ->
                TextFieldDefaults.TextFieldDecorationBox(
                    value = value,
                    innerTextField = innerTextField,
                    enabled = true,
                    singleLine = true,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = remember { MutableInteractionSource() },
                    isError = false,
                    label = {},
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(
                            expanded = expanded.value,
                        )
                    },
                )
            },
        )
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) {
            // Lists the reasons in their enum declaration order.
            CarUnavailabilityReason.entries.forEach { reasonItem ->
                val onUnavailabilityReasonClick = remember(expanded, selectedReason, reasonItem, onReasonSelection) {
                    {
                        // Closes the menu first, then updates the shown label, then notifies the
                        // caller, so the field already shows the new reason even if the caller
                        // ignores the callback.
                        expanded.value = false
                        selectedReason.value = reasonItem
                        onReasonSelection(reasonItem)
                    }
                }
                DropdownMenuItem(
                    onClick = onUnavailabilityReasonClick,
                ) {
                    // Each entry uses the same label resource that the field displays for the
                    // selected reason.
                    Text(
                        text = stringResource(id = reasonItem.labelResId),
                        style = CobaltTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
