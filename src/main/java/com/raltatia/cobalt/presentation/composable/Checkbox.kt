/*
 * A labelled checkbox row in which a click anywhere on the row toggles the state, while the box
 * itself only displays it. The first composable keeps its own checked state, seeded from
 * `checked`, flips it on each enabled row click and passes the new value to the optional callback.
 * The second maps a `CheckboxItem` onto the first and forwards each change to `CheckboxActions`.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.domain.CheckboxActions
import com.raltatia.cobalt.model.CheckboxItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun Checkbox(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_100),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    text: String,
    checked: Boolean? = false,
    enabled: Boolean = true,
    onCheckedChange: ((Boolean) -> Unit)? = null,
) {
    // The state is seeded from `checked` only on first composition, with null treated as
    // unchecked; `remember` has no key, so later values of `checked` do not reset it.
    var isChecked by remember { mutableStateOf(checked ?: false) }
    // Local state is updated before the callback, so the row redraws even when no callback is
    // given.
    fun onCheckChange(checked: Boolean) {
        isChecked = checked
        onCheckedChange?.invoke(checked)
    }

    // Checked and unchecked boxes share one fill colour, which switches to the subdued shade when
    // disabled.
    val fillColor =
        if (enabled) CobaltTheme.colors.fillAccent else CobaltTheme.colors.fillSubdued
    val textColor =
        if (enabled) CobaltTheme.colors.textBase else CobaltTheme.colors.textSubdued

    // Padding is applied after `clickable`, so the padded area still toggles the box; with
    // `enabled` false, clicks are ignored.
    val defaultModifier = Modifier
        .fillMaxWidth()
        .heightIn(min = Dimens.Grid.SIZE_350)
        .clickable(
            interactionSource = interactionSource,
            indication = LocalIndication.current,
            enabled = enabled
        ) { onCheckChange(!isChecked) }

    Row(
        modifier = defaultModifier.then(modifier)
            .padding(paddingValues),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clicks are handled by the whole row, so the box itself has no handler
        Checkbox(
            checked = isChecked, onCheckedChange = null,
            modifier = Modifier.padding(Dimens.Spacing.SIZE_150),
            colors = CheckboxDefaults.colors(
                checkedColor = fillColor,
                uncheckedColor = fillColor,
            )
        )
        Text(
            text = text,
            modifier = Modifier
                .padding(end = Dimens.Spacing.SIZE_200),
            color = textColor,
            style = CobaltTheme.typography.bodyMedium
        )
    }
}

@Composable
fun Checkbox(
    modifier: Modifier = Modifier,
    item: CheckboxItem,
    checkboxActions: CheckboxActions? = null
) {
    // With no actions given, the row still toggles visually but reports nothing.
    Checkbox(
        modifier = modifier,
        text = item.text,
        checked = item.checked,
        onCheckedChange = { checked ->
            checkboxActions?.onCheckedChange(checked)
        })
}
