/*
 * Draws a labelled radio option whose selection and clicks live on the row, not on the button
 * itself. The caller holds the selected state and must change it in onClick for the dot to follow.
 */
package com.raltatia.cobalt.presentation.composable.internal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * A radio button with its label, the whole row taking the click.
 */
@Composable
fun ExtendedRadioButton(
    modifier: Modifier = Modifier,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // selectable with Role.RadioButton makes the whole row the click target and gives it radio
    // semantics, so accessibility services announce one selectable item rather than a button and a
    // separate text. Padding comes after selectable, so the padded edge is clickable too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = Dimens.Spacing.SIZE_200),
        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onClick is null, so the button takes no clicks of its own and never doubles the row's
        // handler; it only shows the selected state in the accent fill.
        RadioButton(
            selected = selected,
            onClick = null,
            colors = RadioButtonDefaults.colors(selectedColor = CobaltTheme.colors.fillAccent),
        )
        Text(text = label, style = CobaltTheme.typography.bodyMedium, color = CobaltTheme.colors.textBase)
    }
}
