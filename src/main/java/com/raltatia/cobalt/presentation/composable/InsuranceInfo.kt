/*
 * Draws a left-aligned column of an optional icon, title and subtitle inside padding. The
 * BasicItem overload copies the item's fields into an IconConfiguration and forwards them to the
 * main overload, which uses the default padding. Each of the three parts is emitted only when its
 * argument is non-null, so a call with all nulls gives an empty padded column.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.runtime.Composable
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.toPainter

@Composable
fun InsuranceInfo(
    modifier: Modifier = Modifier,
    item: BasicItem
) {
    // The icon resource id and URL are always wrapped in a new IconConfiguration, so this path
    // never passes a null icon, and TopIcon decides whether anything is drawn.
    InsuranceInfo(
        modifier = modifier,
        title = item.title,
        icon = IconConfiguration(
            iconResId = item.iconResId,
            iconUrl = item.iconUrl
        ),
        subtitle = item.subtitle
    )
}

@Composable
fun InsuranceInfo(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues =
        PaddingValues(
            horizontal = Dimens.Spacing.SIZE_200,
            vertical = Dimens.Spacing.SIZE_100
        ),
    title: String?,
    icon: IconConfiguration? = null,
    subtitle: String? = null
) {
    // The padding is chained onto the caller's modifier, so the caller's modifiers apply outside
    // it.
    Column(
        modifier = modifier.padding(paddingValues),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The spacer sits inside the same let, so the gap below the icon appears only when an icon
        // configuration is given.
        icon?.let {
            TopIcon(icon)
            Spacer(Modifier.height(Dimens.Spacing.SIZE_100))
        }
        title?.let {
            Text(
                text = title,
                style = CobaltTheme.typography.bodyMedium
            )
        }
        // The subtitle uses the same style as the title, so only their order tells them apart.
        subtitle?.let {
            Text(
                text = subtitle,
                style = CobaltTheme.typography.bodyMedium
            )
        }
    }
}

@Composable
private fun TopIcon(
    icon: IconConfiguration
) {
    val painter = icon.toPainter()
    // Nothing is drawn when the icon cannot be resolved to a painter
    if (painter != null) {
        // A null contentDescription marks the image as decorative for accessibility services.
        // requiredHeight keeps the fixed grid height even when the parent's constraints are
        // tighter.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.requiredHeight(Dimens.Grid.SIZE_250)
        )
    }
}
