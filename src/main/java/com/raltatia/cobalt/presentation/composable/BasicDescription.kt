/*
 * Renders a description-style row. The item overload unpacks a BasicDescriptionItem and its
 * optional actions into plain values and calls the parameter overload, which forwards everything
 * to Basic with top-aligned side content and description typography.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.BasicDescriptionItem
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Each click value is computed once per composition by calling the matching actions function with
 * the item, and falls back to ActionType.Default when actions is null.
 */
@Composable
fun BasicDescription(
    modifier: Modifier = Modifier,
    item: BasicDescriptionItem,
    actions: BasicActions<BasicDescriptionItem>? = null
) {
    // The icon is always wrapped in a non-null IconConfiguration, even when the item has no icon
    // fields set. paddingValues, basicModifier and rightIconResId are not passed, so they take
    // their defaults: SIZE_200 padding, no modifier and no right icon.
    BasicDescription(
        modifier = modifier,
        title = item.title,
        subtitle = item.description,
        url = item.url,
        alert = item.alert,
        icon = IconConfiguration(item.iconResId, item.iconUrl, item.iconStyle),
        onClick = actions?.onClick(item) ?: ActionType.Default,
        onAlertPositiveClick = actions?.onAlertPositiveClick(item) ?: ActionType.Default,
        onAlertNegativeClick = actions?.onAlertNegativeClick(item) ?: ActionType.Default
    )
}

@Composable
fun BasicDescription(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    title: String? = null,
    subtitle: String? = null,
    url: String? = null,
    alert: Alert? = null,
    icon: IconConfiguration? = null,
    basicModifier: BasicItem.Modifier? = null,
    rightIconResId: Int? = null,
    onClick: ActionType = ActionType.Default,
    onAlertPositiveClick: ActionType = ActionType.Default,
    onAlertNegativeClick: ActionType = ActionType.Default,
) {
    // Both side contents are aligned to the top, so they stay level with the first line when the
    // title or subtitle wraps. The labelMedium and bodyMedium styles are passed as the default
    // title and subtitle styles.
    Basic(
        modifier = modifier,
        paddingValues = paddingValues,
        title = title,
        subtitle = subtitle,
        url = url,
        alert = alert,
        icon = icon,
        basicModifier = basicModifier,
        leftContentVerticalAlignment = Alignment.Top,
        rightContentVerticalAlignment = Alignment.Top,
        rightIconResId = rightIconResId,
        defaultTitleTextStyle = CobaltTheme.typography.labelMedium,
        defaultSubtitleTextStyle = CobaltTheme.typography.bodyMedium,
        onClick = onClick,
        onAlertPositiveClick = onAlertPositiveClick,
        onAlertNegativeClick = onAlertNegativeClick,
    )
}
