/*
 * Renders a tappable action row as a rounded, coloured box holding an optional leading icon, a
 * title and a trailing chevron. The ActionItem overload maps the item onto the parameter-based
 * overload, which chooses colours and wires the click. Colours are chosen in priority order:
 * disabled, then destructive, then accent.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionActions
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.model.ActionItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.presentation.composable.internal.componentClickable
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen
import com.raltatia.cobalt.utils.toPainter

@Composable
fun Action(
    modifier: Modifier = Modifier,
    item: ActionItem,
    actions: ActionActions? = null,
) {
    // An item counts as destructive only when its type is ACTION_DESTRUCTIVE, and onClick is null
    // whenever no actions are supplied.
    Action(
        modifier = modifier,
        text = item.title,
        icon = IconConfiguration(item.iconResId),
        url = item.url,
        isDestructive = item.type == ComponentItem.Type.ACTION_DESTRUCTIVE,
        onClick = actions?.onClick(item),
    )
}

@Composable
fun Action(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = Dimens.Spacing.SIZE_200,
        vertical = Dimens.Spacing.SIZE_100
    ),
    text: String,
    icon: IconConfiguration? = null,
    url: String? = null,
    enabled: Boolean = true,
    isDestructive: Boolean = false,
    onClick: ActionType? = ActionType.Default,
) {
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)

    // Order matters: the enabled check comes first, so a disabled destructive action gets the
    // disabled colour, not the error colour. The text and icon colours below follow the same
    // order.
    val backgroundColor = when {
        !enabled -> CobaltTheme.colors.backgroundDisabled
        isDestructive -> CobaltTheme.colors.backgroundErrorAlt
        else -> CobaltTheme.colors.backgroundAccentAlt
    }

    val textColorSubdued = when {
        !enabled -> CobaltTheme.colors.textSubdued
        isDestructive -> CobaltTheme.colors.textError
        else -> CobaltTheme.colors.textAccentAlt
    }

    val iconColor = when {
        !enabled -> CobaltTheme.colors.iconDisabledAlt
        isDestructive -> CobaltTheme.colors.iconErrorAlt
        else -> CobaltTheme.colors.iconAccentAlt
    }

    // Modifier order shapes the layout: the outer padding sits outside the clip, so it acts as a
    // margin. Clipping before the background rounds the fill. The click area follows the clip and
    // background, and the final padding insets the content inside the coloured shape.
    Box(
        modifier = modifier
            .padding(paddingValues)
            .wrapContentHeight()
            .fillMaxWidth()
            .clip(shape)
            .background(backgroundColor)
            .ifThen(enabled) {
                // The url and onClick are handed to componentClickable only through
                // ifThen(enabled).
                Modifier.componentClickable(url = url, onClick = onClick)
            }
            .padding(Dimens.Grid.SIZE_100),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200)
        ) {
            // The leading icon appears only when a configuration is given and it yields a painter.
            // It is tinted with iconColor and has no content description.
            icon?.toPainter()?.let { icon ->
                Image(
                    painter = icon,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(iconColor),
                )
            }

            // Weight 1f gives the title all remaining row width, which keeps the chevron pinned to
            // the end.
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = textColorSubdued,
                style = CobaltTheme.typography.labelMedium
            )

            // The chevron is drawn for every action, tinted like the leading icon.
            Icon(
                painterResource(R.drawable.ic_cobalt_chevron_right),
                contentDescription = null,
                tint = iconColor
            )
        }
    }
}
