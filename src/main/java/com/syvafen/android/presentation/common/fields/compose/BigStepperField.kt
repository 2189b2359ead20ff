/*
 * Draws a large stepper field in Compose: a minus button, the current value and a plus button in
 * one row, with the field label below, all centred in a padded, full-width column. The enabled
 * states, the click handlers and the value's text and colour all come from Stepper, so this class
 * decides only the layout and the styling.
 */
package com.syvafen.android.presentation.common.fields.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.fields.Stepper
import com.raltatia.cobalt.presentation.composable.internal.IconButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

class BigStepperField(field: Field) : Stepper(field) {

    @Composable
    override fun Content() {
        Column(
            modifier = Modifier
                .padding(Dimens.Spacing.SIZE_200)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The enabled state comes from minusEnabled, and clicks are forwarded to
                // onMinusClick.
                IconButton(
                    enabled = minusEnabled,
                    iconResId = R.drawable.ic_cobalt_minus,
                    onClick = { onMinusClick() },
                )
                // With a null value, the row shows only the two buttons side by side.
                value?.let {
                    Text(
                        text = getTextValue(LocalContext.current, it),
                        modifier = Modifier
                            .padding(horizontal = Dimens.Spacing.SIZE_200),
                        color = getValueColor(it),
                        style = CobaltTheme.typography.headlineLarge.copy(
                            fontFeatureSettings = "tnum"
                        )
                    )
                }
                IconButton(
                    enabled = plusEnabled,
                    iconResId = R.drawable.ic_cobalt_plus,
                    onClick = { onPlusClick() },
                )
            }
            // Without a label, the column holds only the stepper row.
            field.label?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(top = Dimens.Spacing.SIZE_100),
                    color = CobaltTheme.colors.textBase,
                    style = CobaltTheme.typography.labelMedium
                )
            }
        }
    }
}
