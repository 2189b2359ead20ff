/*
 * Shows a footer string as subdued body text, vertically centred at the start of a box with a
 * minimum height and themed padding.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The caller's modifier comes first in the chain, followed by the minimum height and padding.
 */
@Composable
fun SectionFooter(
    modifier: Modifier = Modifier,
    footer: String,
) = Box(
    modifier = modifier
        .defaultMinSize(minHeight = Dimens.MIN_HEIGHT_SECTION)
        .padding(
            horizontal = Dimens.Spacing.SIZE_200,
            vertical = Dimens.Spacing.SIZE_100,
        ),
    contentAlignment = Alignment.CenterStart,
) {
    // The Text gets a fresh Modifier, so any modifier the caller passes affects only the
    // surrounding Box.
    Text(
        text = footer,
        modifier = Modifier,
        color = CobaltTheme.colors.textSubdued,
        style = CobaltTheme.typography.bodyMedium,
    )
}
