package com.raltatia.cobalt.presentation.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import com.raltatia.cobalt.utils.ifThen

/**
 * Builds a badged cell from a BasicItem, mapping its icon fields into an IconConfiguration.
 */
@Composable
public fun BasicBadged(
    modifier: Modifier = Modifier,
    item: BasicItem,
    basicActions: BasicActions<BasicItem>? = null,
) {
    // This overload always shows the badge. When basicActions is null, all three actions fall back
    // to ActionType.Default.
    BasicBadged(
        modifier = modifier,
        title = item.title,
        subtitle = item.subtitle,
        url = item.url,
        alert = item.alert,
        icon =
        IconConfiguration(
            iconResId = item.iconResId,
            iconUrl = item.iconUrl,
            iconStyle = item.iconStyle
        ),
        basicModifier = item.modifier,
        showBadge = true,
        onClick = basicActions?.onClick(item) ?: ActionType.Default,
        onAlertPositiveClick = basicActions?.onAlertPositiveClick(item) ?: ActionType.Default,
        onAlertNegativeClick = basicActions?.onAlertNegativeClick(item) ?: ActionType.Default
    )
}

/**
 * A badged cell that displays a dot before an icon, a title, a
 * subtitle, a URL, and an alert message. This is a composability friendly API
 * and allows to trigger actions using its parent.
 *
 * @param modifier Compose [Modifier]
 * @param paddingValues the list of padding cell will be using
 * @param title of a cell
 * @param subtitle of a cell
 * @param url if your cell is clickable and it is a web link, it will be shown
 * in the lower right corner
 * @param alert for a cell, contains an alert message and 2 potential actions
 * @param icon allowing to set an icon in the left side of a cell
 * @param rightIconResId drawable resource shown on the right side of a cell
 * @param basicModifier for a cell
 * @param showBadge if you want to show a badge before your cell
 * @param onClick when the cell is listed and we want to tell to the parent that
 * the user clicked on the cell
 * @param onAlertPositiveClick when a cell displays an alert and we want to tell
 * to the parent that the user clicked on the positive action
 * @param onAlertNegativeClick when a cell displays an alert and we want to tell
 * to the parent that the user clicked on the negative action
 */
@Composable
public fun BasicBadged(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues =
        PaddingValues(
            start = Dimens.Spacing.SIZE_100,
            top = Dimens.Spacing.SIZE_100,
            end = Dimens.Spacing.SIZE_200,
            bottom = Dimens.Spacing.SIZE_100
        ),
    title: String? = null,
    subtitle: String? = null,
    url: String? = null,
    alert: Alert? = null,
    icon: IconConfiguration? = null,
    @DrawableRes
    rightIconResId: Int? = null,
    basicModifier: BasicItem.Modifier? = null,
    showBadge: Boolean = false,
    onClick: ActionType = ActionType.Default,
    onAlertPositiveClick: ActionType = ActionType.Default,
    onAlertNegativeClick: ActionType = ActionType.Default,
) {
    // The padding is added after the caller's modifier, so it sits inside any background or click
    // area the caller set. The trailing lambda draws the right icon from its resource id with no
    // content description, so screen readers skip it.
    BaseBasic(
        modifier = modifier.padding(paddingValues),
        title = title,
        subtitle = subtitle,
        url = url,
        alert = alert,
        basicModifier = basicModifier,
        rightIconResId = rightIconResId,
        onClick = onClick,
        onAlertPositiveClick = onAlertPositiveClick,
        onAlertNegativeClick = onAlertNegativeClick,
        leftContent = {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This box is always laid out at SIZE_50 even when showBadge is false, so the icon
                // and text start at the same offset whether or not a cell is badged; only its fill
                // depends on the flag.
                Box(
                    modifier = Modifier
                        .size(size = Dimens.Grid.SIZE_50)
                        .ifThen(condition = showBadge) {
                            // The dot is a filled circle in the theme's error icon color.
                            Modifier.background(color = CobaltTheme.colors.iconError, shape = CircleShape)
                        }
                )
                // With no icon configuration, the left slot holds only the badge dot or its empty
                // space.
                icon?.let { CobaltIcon(icon = it) }
            }
        }
    ) { resId ->
        Image(painter = painterResource(id = resId), contentDescription = null)
    }
}
