/*
 * Renders a loading-style row by delegating to BaseBasic with a CircularProgress in its end slot.
 * The item overload unpacks a BasicItem into the parameter overload, so both end in the same
 * BaseBasic call.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.presentation.composable.internal.BaseBasic
import com.raltatia.cobalt.presentation.composable.internal.CircularProgress
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
public fun BasicLoading(
    modifier: Modifier = Modifier,
    item: BasicItem,
    actions: BasicActions<BasicItem>?
) {
    // Inside with, the bare modifier is the function parameter, which shadows the receiver's
    // member, so this.modifier is needed to reach the item's own modifier.
    with(item) {
        // When actions is null, every click falls back to ActionType.Default; padding,
        // rightIconResId and progress keep their defaults, so progress is always null on this
        // path.
        BasicLoading(
            modifier = modifier,
            title = title,
            subtitle = subtitle,
            url = url,
            alert = alert,
            basicModifier = this.modifier,
            onClick = actions?.onClick(this) ?: ActionType.Default,
            onAlertPositiveClick = actions?.onAlertPositiveClick(this) ?: ActionType.Default,
            onAlertNegativeClick = actions?.onAlertNegativeClick(this) ?: ActionType.Default
        )
    }
}

@Composable
public fun BasicLoading(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = Dimens.Spacing.SIZE_200,
        vertical = Dimens.Spacing.SIZE_100
    ),
    title: String? = null,
    subtitle: String? = null,
    url: String? = null,
    alert: Alert? = null,
    basicModifier: BasicItem.Modifier? = null,
    rightIconResId: Int? = null,
    progress: Float? = null,
    onClick: ActionType = ActionType.Default,
    onAlertPositiveClick: ActionType = ActionType.Default,
    onAlertNegativeClick: ActionType = ActionType.Default
) {
    // Padding is chained after the caller's modifier, so the caller's own modifiers apply outside
    // it; the trailing content lambda is left empty.
    BaseBasic(
        modifier = modifier
            .padding(paddingValues = paddingValues),
        title = title,
        subtitle = subtitle,
        url = url,
        alert = alert,
        basicModifier = basicModifier,
        rightIconResId = rightIconResId,
        onClick = onClick,
        onAlertPositiveClick = onAlertPositiveClick,
        onAlertNegativeClick = onAlertNegativeClick,
        endTextContent = {
            Box(
                modifier = Modifier
                    .requiredSize(Dimens.ITEM_ICON_SIZE)
                    .padding(Dimens.Spacing.SIZE_100),
                contentAlignment = Alignment.Center
            ) {
                // The box ignores parent constraints at ITEM_ICON_SIZE, and its inner padding
                // shrinks the area left for the progress indicator.
                CircularProgress(progress = progress)
            }
        }
    ) {
    }
}
