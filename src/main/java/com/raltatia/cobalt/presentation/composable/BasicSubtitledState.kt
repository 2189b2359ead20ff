package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.IconStyle
import com.raltatia.cobalt.presentation.composable.internal.BaseBasic
import com.raltatia.cobalt.presentation.composable.internal.CobaltIcon
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Composable function for rendering a basic state with title and subtitle.
 * This function serves as a convenient wrapper that handles various aspects
 * of the UI rendering based on the item's state.
 *
 * @param modifier Modifier to be applied to the composable.
 * @param item The basic item to be displayed.
 * @param basicActions Actions associated with the basic item.
 */
@Composable
public fun BasicSubtitledState(
    modifier: Modifier = Modifier,
    item: BasicItem,
    basicActions: BasicActions<BasicItem>?,
) {
    // When basicActions is null, all three actions fall back to ActionType.Default. Each action is
    // taken from basicActions with this item on every recomposition.
    BasicSubtitledState(
        modifier = modifier,
        title = item.title,
        subtitle = item.subtitle,
        url = item.url,
        alert = item.alert,
        icon = IconConfiguration(item.iconResId, item.iconUrl, item.iconStyle),
        basicModifier = item.modifier,
        state = item.state,
        onClick = basicActions?.onClick(item) ?: ActionType.Default,
        onAlertPositiveClick = basicActions?.onAlertPositiveClick(item) ?: ActionType.Default,
        onAlertNegativeClick = basicActions?.onAlertNegativeClick(item) ?: ActionType.Default,
    )
}

/**
 * Composable function for rendering a basic state with a different layout.
 * This function serves as a convenient wrapper that handles various aspects
 * of the UI rendering based on the item's state.
 *
 * @param modifier Modifier to be applied to the basic composable.
 * @param paddingValues Padding values for the composable.
 * @param title Title to be displayed.
 * @param subtitle Subtitle to be displayed.
 * @param url URL associated with the item.
 * @param alert Alert dialog configuration.
 * @param icon Configuration for the icon.
 * @param basicModifier Additional modifiers for the basic item.
 * @param state State of the item (pending, success, error).
 * @param onClick ActionType when the item is clicked.
 * @param onAlertPositiveClick ActionType when the positive button in the alert dialog is clicked.
 * @param onAlertNegativeClick ActionType when the negative button in the alert dialog is clicked.
 */
@Composable
public fun BasicSubtitledState(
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
    basicModifier: BasicItem.Modifier? = null,
    state: BasicItem.State? = null,
    onClick: ActionType = ActionType.Default,
    onAlertPositiveClick: ActionType = ActionType.Default,
    onAlertNegativeClick: ActionType = ActionType.Default,
) {
    // The padding is appended after the caller's modifier, so any background or size the caller
    // sets covers the padded area too.
    BaseBasic(
        modifier = modifier.padding(paddingValues),
        title = title,
        subtitle = subtitle,
        url = url,
        alert = alert,
        basicModifier = basicModifier,
        defaultTitleTextStyle = CobaltTheme.typography.labelMedium,
        onClick = onClick,
        onAlertPositiveClick = onAlertPositiveClick,
        onAlertNegativeClick = onAlertNegativeClick,
        leftContent = {
            icon?.let {
                // With a null icon the leading slot composes nothing.
                CobaltIcon(icon = it)
            }
        },
        rightContent = {
            when (state) {
                // A null state, or any state not listed here, leaves the trailing slot empty, so
                // no spinner or status icon is shown.
                BasicItem.State.PENDING -> CircularProgressIndicatorRight()
                // Success and error use fixed drawables and styles. The item's own icon settings
                // never affect the trailing icon.
                BasicItem.State.SUCCESS -> CobaltIcon(
                    icon = IconConfiguration(
                        iconResId = R.drawable.ic_cobalt_check,
                        iconStyle = IconStyle.Success,
                    ),
                )
                BasicItem.State.ERROR -> CobaltIcon(
                    icon = IconConfiguration(
                        iconResId = R.drawable.ic_cobalt_info_circle,
                        iconStyle = IconStyle.Error,
                    ),
                )
                else -> Unit
            }
        },
    )
}

@Composable
private fun CircularProgressIndicatorRight() {
    // Size is applied before padding, so the padding is taken from inside the fixed ITEM_ICON_SIZE
    // box. The spinner therefore draws smaller than that box, while the space it takes up stays
    // the same.
    CircularProgressIndicator(
        modifier = Modifier
            .size(size = Dimens.ITEM_ICON_SIZE)
            .padding(all = Dimens.Spacing.SIZE_100),
        color = CobaltTheme.colors.fillSecondary,
        strokeWidth = Dimens.STROKE_200,
    )
}
