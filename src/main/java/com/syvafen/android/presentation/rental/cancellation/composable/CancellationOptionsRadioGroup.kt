/*
 * Draws a single-choice list of options, matching the selected one by its `value` field rather
 * than by object identity. The composable keeps no state of its own, so the caller must store what
 * `onValueChange` reports and pass it back as `value` for the selection to change.
 */
package com.syvafen.android.presentation.rental.cancellation.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.raltatia.cobalt.presentation.composable.internal.ExtendedRadioButton
import com.raltatia.cobalt.presentation.composable.internal.divider
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

/**
 * A null `value` means nothing is selected. If several options share the selected `value`, every
 * one of them shows as selected.
 */
@Composable
fun CancellationOptionsRadioGroup(
    value: CancellationOptionsRadioGroupValue?,
    values: List<CancellationOptionsRadioGroupValue>,
    onValueChange: (CancellationOptionsRadioGroupValue?) -> Unit,
) {
    // `selectableGroup` lets accessibility services announce the rows as one group of choices.
    Column(
        modifier = Modifier.selectableGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty `values` list draws an empty column.
        values.forEachIndexed { index, option ->
            val selected = option.value == value?.value

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.Grid.SIZE_450)
                    .ifThen(index != values.lastIndex) {
                        // Every row but the last gets a divider. With three options, rows 0 and 1
                        // get one and row 2 does not.
                        divider()
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This minimum height matches the row's own, so the tap target fills the row.
                ExtendedRadioButton(
                    modifier = Modifier.heightIn(min = Dimens.Grid.SIZE_450),
                    label = option.label,
                    selected = selected,
                    // Tapping the already selected option clears the selection
                    onClick = { onValueChange(if (value?.value == option.value) null else option) }
                )
            }
        }
    }
}
