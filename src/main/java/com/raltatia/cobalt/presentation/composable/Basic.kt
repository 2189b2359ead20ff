/*
 * Renders a list row by reducing either a BasicItem or loose parameters to a single BaseBasic
 * call. The item overload copies the item's fields and turns each BasicActions callback into an
 * ActionType, then hands everything to the parameter overload. That overload pads the modifier,
 * resolves the title and builds the left and right icon slots before delegating.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.presentation.composable.internal.BaseBasic
import com.raltatia.cobalt.presentation.composable.internal.CobaltIcon
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * This overload passes no paddingValues, endTextContent or rightIconResId, so item rows get the
 * default SIZE_200 horizontal and SIZE_100 vertical padding. The icon argument is a freshly built
 * IconConfiguration, so the left slot is never null on this path.
 */
@Composable
public fun Basic(
    modifier: Modifier = Modifier,
    item: BasicItem,
    basicActions: BasicActions<BasicItem>? = null,
) {
    // Each action is computed by calling basicActions with this item; when basicActions is null,
    // every action becomes ActionType.Default.
    Basic(
        modifier = modifier,
        title = item.title,
        subtitle = item.subtitle,
        url = item.url,
        alert = item.alert,
        icon = IconConfiguration(item.iconResId, item.iconUrl, item.iconStyle),
        basicModifier = item.modifier,
        onClick = basicActions?.onClick(item) ?: ActionType.Default,
        onAlertPositiveClick = basicActions?.onAlertPositiveClick(item) ?: ActionType.Default,
        onAlertNegativeClick = basicActions?.onAlertNegativeClick(item) ?: ActionType.Default,
    )
}

/**
 * Here the caller sets padding, alignments, text styles and the icon size directly.
 */
@Composable
public fun Basic(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = Dimens.Spacing.SIZE_200,
        vertical = Dimens.Spacing.SIZE_100,
    ),
    title: String? = null,
    subtitle: String? = null,
    url: String? = null,
    alert: Alert? = null,
    icon: IconConfiguration? = null,
    endTextContent: (
    @Composable () -> Unit
    )? = null,
    basicModifier: BasicItem.Modifier? = null,
    leftContentVerticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    rightContentVerticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    rightIconResId: Int? = null,
    defaultTitleTextStyle: TextStyle = CobaltTheme.typography.bodyMedium,
    defaultSubtitleTextStyle: TextStyle = CobaltTheme.typography.bodyMedium,
    leftIconSize: Dp = Dimens.ITEM_ICON_SIZE,
    onClick: ActionType = ActionType.Default,
    onAlertPositiveClick: ActionType = ActionType.Default,
    onAlertNegativeClick: ActionType = ActionType.Default,
    /** The title under the name older callers give it; used when [title] is null. */
    text: String? = null,
) {
    // The padding is appended after the caller's modifier, so anything the caller sets, such as a
    // background, spans the padded area. The title resolves as title "A" with text "B" giving "A",
    // and title null with text "B" giving "B".
    BaseBasic(
        modifier = modifier.padding(paddingValues),
        title = title ?: text,
        subtitle = subtitle,
        url = url,
        alert = alert,
        basicModifier = basicModifier,
        leftContentVerticalAlignment = leftContentVerticalAlignment,
        rightContentVerticalAlignment = rightContentVerticalAlignment,
        defaultTitleTextStyle = defaultTitleTextStyle,
        defaultSubtitleTextStyle = defaultSubtitleTextStyle,
        rightIconResId = rightIconResId,
        onClick = onClick,
        onAlertPositiveClick = onAlertPositiveClick,
        onAlertNegativeClick = onAlertNegativeClick,
        endTextContent = endTextContent,
        leftContent = icon?.let {
            {
                // leftContent stays null when icon is null, so BaseBasic gets no left slot.
                // rightContent is always supplied and draws the resource id it receives, with no
                // content description.
                CobaltIcon(
                    icon = it,
                    iconSize = leftIconSize,
                )
            }
        },
        rightContent = { iconResId: Int ->
            Image(
                painter = painterResource(id = iconResId),
                contentDescription = null,
            )
        },
    )
}
