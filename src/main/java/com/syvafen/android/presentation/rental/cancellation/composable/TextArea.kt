/*
 * Shows an outlined text input that fills the available width and keeps a minimum height, with a
 * subdued placeholder. It holds no text state of its own, so the caller keeps the text in value
 * and updates it from onValueChange.
 */
package com.syvafen.android.presentation.rental.cancellation.composable

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * By default the padding uses the same spacing on start, end and bottom, with none on top, and the
 * field is enabled.
 */
@Composable
fun TextArea(
    paddingValues: PaddingValues = PaddingValues(
        start = Dimens.Spacing.SIZE_200,
        end = Dimens.Spacing.SIZE_200,
        bottom = Dimens.Spacing.SIZE_200
    ),
    enabled: Boolean = true,
    placeholderText: String,
    value: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    onValueChange: (String) -> Unit,
) {
    // Padding comes before heightIn, so the minimum height applies to the field inside the padding
    // and does not count the padding.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(paddingValues)
            .heightIn(min = Dimens.Grid.SIZE_800),
        enabled = enabled,
        placeholder = {
            Text(
                text = placeholderText,
                color = CobaltTheme.colors.textSubdued,
                style = CobaltTheme.typography.bodyMedium
            )
        },
        keyboardOptions = keyboardOptions
    )
}
