package com.raltatia.cobalt.presentation.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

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
 * Basic item with title, subtitle, url
 *
 * @param item _List item
 * @param modifier _Optional modifier for the list item
 */
@Suppress("LongParameterList")
@Composable
fun BasicSubtitled(
    modifier: Modifier = Modifier,
    item: BasicItem,
    actions: BasicActions<BasicItem>? = null
) {
    // When actions is null, every click action falls back to ActionType.Default. This overload
    // passes no rightIconResId, so the right icon is never set from a BasicItem, and paddingValues
    // keeps its SIZE_200 default.
    BasicSubtitled(
        modifier = modifier,
        title = item.title,
        subtitle = item.subtitle,
        url = item.url,
        alert = item.alert,
        icon = IconConfiguration(
            iconResId = item.iconResId,
            iconUrl = item.iconUrl,
            iconStyle = item.iconStyle
        ),
        basicModifier = item.modifier,
        onClick = actions?.onClick(item) ?: ActionType.Default,
        onAlertPositiveClick = actions?.onAlertPositiveClick(item) ?: ActionType.Default,
        onAlertNegativeClick = actions?.onAlertNegativeClick(item) ?: ActionType.Default
    )
}

/**
 * Basic item with title, subtitle, url
 *
 * @param modifier _Optional modifier for the list item
 * @param paddingValues _Optional padding of the list item
 * @param title _Title of the item
 * @param subtitle _Subtitle of the item
 * @param url _Url associated to the item
 * @param alert _Alert associated to the item
 * @param icon _Configuration of the icon if present
 * @param basicModifier _Richer modifier for the list item
 * @param rightIconResId _Optional right icon resource id
 * @param onClick _Optional onClick action
 * @param onAlertPositiveClick _Optional onAlertPositiveClick action
 * @param onAlertNegativeClick _Optional onAlertNegativeClick action
 */
@Suppress("LongParameterList")
@Composable
fun BasicSubtitled(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    title: String? = null,
    subtitle: String? = null,
    url: String? = null,
    alert: Alert? = null,
    icon: IconConfiguration? = null,
    basicModifier: BasicItem.Modifier? = null,
    @DrawableRes
    rightIconResId: Int? = null,
    onClick: ActionType = ActionType.Default,
    onAlertPositiveClick: ActionType = ActionType.Default,
    onAlertNegativeClick: ActionType = ActionType.Default
) {
    // The padding is chained after the caller's modifier, so it sits inside any size, background
    // or click area the caller already set. A null icon leaves the leading slot empty. The
    // trailing Image has a null contentDescription, so accessibility services treat it as
    // decorative. Handing labelMedium and Alignment.Top to BaseBasic is what sets this variant
    // apart from the other basic items.
    BaseBasic(
        modifier = modifier.padding(paddingValues),
        title = title,
        subtitle = subtitle,
        url = url,
        alert = alert,
        basicModifier = basicModifier,
        defaultSubtitleTextStyle = CobaltTheme.typography.labelMedium,
        leftContentVerticalAlignment = Alignment.Top,
        rightIconResId = rightIconResId,
        onClick = onClick,
        onAlertPositiveClick = onAlertPositiveClick,
        onAlertNegativeClick = onAlertNegativeClick,
        leftContent = {
            icon?.let { CobaltIcon(icon = it) }
        },
        rightContent = { iconResId ->
            Image(
                painter = painterResource(id = iconResId),
                contentDescription = null
            )
        }
    )
}
