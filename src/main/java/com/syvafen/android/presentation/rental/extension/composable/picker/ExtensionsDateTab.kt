package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * A tab of ExtensionStartEndTabRow showing a date over its time. A disabled tab can't be picked
 * and is drawn in the disabled text colour; the selected one in the base colour.
 */
@Composable
fun ExtensionsDateTab(
    modifier: Modifier = Modifier,
    date: String,
    time: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val color = when {
        !enabled -> CobaltTheme.colors.textDisabled
        selected -> CobaltTheme.colors.textBase
        else -> CobaltTheme.colors.textSubdued
    }
    Tab(
        modifier = modifier,
        selected = selected,
        enabled = enabled,
        onClick = onClick
    ) {
        Column(
            modifier = Modifier.padding(vertical = Dimens.Spacing.SIZE_150),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = date, color = color, style = CobaltTheme.typography.bodyMedium)
            Text(text = time, color = color, style = CobaltTheme.typography.bodySmall)
        }
    }
}
