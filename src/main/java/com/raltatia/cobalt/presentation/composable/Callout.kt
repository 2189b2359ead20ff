package com.raltatia.cobalt.presentation.composable

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.CalloutActions
import com.raltatia.cobalt.model.CalloutItem
import com.raltatia.cobalt.presentation.composable.internal.ActionRow
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen
import com.raltatia.router.Router

/**
 * An informational [Card] used to display messages of various types.
 *
 * @param modifier The modifier to be applied to the callout.
 * @param item The [CalloutItem] to be displayed.
 * @param actions The [CalloutActions] to be applied to the callout.
 */
@Composable
fun Callout(
    modifier: Modifier = Modifier,
    item: CalloutItem,
    actions: CalloutActions? = null
) {
    val context = LocalContext.current

    // Maps the action returned for this item to a click handler. Override replaces the URL routing
    // entirely. Passthrough opens the URL first, then runs the callback. Default only opens the
    // URL. When actions is null or returns another type, onClick stays null and the inner Callout
    // falls back to actionUrl.
    val onClick: (() -> Unit)? = when (val clickableAction = actions?.onClick(item)) {
        is ActionType.ClickableAction.Override -> {
            { clickableAction.callback.invoke() }
        }

        is ActionType.ClickableAction.Passthrough -> {
            {
                // Passthrough requires item.action with a non-null url; otherwise the
                // !! throws when the callout is tapped.
                onCalloutClick(context, item.action?.url!!)
                clickableAction.callback.invoke()
            }
        }

        is ActionType.Default -> {
            item.action?.url?.let { url -> { onCalloutClick(context, url) } }
        }

        else -> null
    }

    // Any ClickableAction subtype forwards its callback. Otherwise onDismiss is null, and a
    // dismissible callout still shows the close icon, but tapping it does nothing.
    val onDismiss: (() -> Unit)? = when (val dismissAction = actions?.onDismiss(item)) {
        is ActionType.ClickableAction -> {
            { dismissAction.callback.invoke() }
        }

        else -> null
    }

    Callout(
        modifier = modifier,
        status = item.status,
        title = item.title,
        description = item.description,
        dismissible = item.dismissible,
        actionText = item.action?.title,
        actionUrl = item.action?.url,
        onClick = onClick,
        onDismiss = onDismiss
    )
}

/**
 * An informational [Card] used to display messages of various types.
 *
 * @param modifier The modifier to be applied to the callout.
 * @param values The padding to be applied to the callout.
 * @param status The [CalloutItem.Status] to be displayed.
 * @param title The title to be displayed.
 * @param description The description to be displayed.
 * @param dismissible Whether or not the callout is dismissible.
 * @param actionText The text to be displayed for the action.
 * @param actionUrl The url to be opened when the action is clicked and no [onClick] is given.
 * @param onClick The callback to be invoked when the callout is clicked.
 * @param onDismiss The callback to be invoked when the callout is dismissed.
 */
@Composable
fun Callout(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(
        horizontal = Dimens.Spacing.SIZE_200,
        vertical = Dimens.Spacing.SIZE_100
    ),
    status: CalloutItem.Status,
    title: String,
    description: String,
    dismissible: Boolean = false,
    actionText: String? = null,
    actionUrl: String? = null,
    onClick: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
) {
    // The whole content area becomes tappable when either a URL or a callback exists.
    val isClickable = actionUrl != null || onClick != null
    val context = LocalContext.current
    val colors = when (status) {
        CalloutItem.Status.STANDARD -> CalloutColors(
            titleColor = CobaltTheme.colors.textBase,
            descriptionColor = CobaltTheme.colors.textSubdued,
            backgroundColor = CobaltTheme.colors.backgroundPrimary,
            actionTextColor = CobaltTheme.colors.textAccent,
            actionIconColor = CobaltTheme.colors.iconAccent,
            strokeColor = CobaltTheme.colors.strokeBase
        )

        // No strokeColor is passed for ERROR, and the border below is drawn only when strokeColor
        // is non-null.
        CalloutItem.Status.ERROR -> CalloutColors(
            titleColor = CobaltTheme.colors.textErrorAlt,
            descriptionColor = CobaltTheme.colors.textErrorAlt,
            backgroundColor = CobaltTheme.colors.backgroundErrorAlt,
            actionTextColor = CobaltTheme.colors.textErrorAlt,
            actionIconColor = CobaltTheme.colors.iconErrorAlt,
        )
    }

    // The card and its border share one shape so the outline follows the rounded corners.
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150)

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(values)
            .ifThen(colors.strokeColor != null) {
                // The !! holds because ifThen runs this block only when strokeColor is non-null.
                border(
                    width = Dimens.STROKE_100,
                    color = colors.strokeColor!!,
                    shape = shape
                )
            },
        shape = shape,
        backgroundColor = colors.backgroundColor,
        elevation = 0.dp
    ) {
        // clickable comes before padding, so the padded area is part of the touch target and the
        // ripple.
        val contentModifier = Modifier
            .ifThen(isClickable) {
                clickable(
                    onClick = {
                        if (onClick != null) {
                            onClick.invoke()
                        } else {
                            // Reached only when onClick is null, so isClickable guarantees
                            // actionUrl is non-null here.
                            onCalloutClick(context, actionUrl!!)
                        }
                    }
                )
            }.padding(Dimens.Spacing.SIZE_200)

        Column(
            modifier = contentModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f, false) lets a long title wrap instead of pushing the close icon out
                // of the row, without stretching short titles.
                Text(
                    text = title,
                    modifier = Modifier
                        .weight(1f, false)
                        .wrapContentWidth(Alignment.Start),
                    color = colors.titleColor,
                    style = CobaltTheme.typography.titleSmall
                )

                if (dismissible) {
                    Icon(
                        painter = painterResource(R.drawable.ic_cobalt_close),
                        contentDescription = null,
                        modifier = Modifier
                            .clip(CircleShape)
                            .clickable(onClick = { onDismiss?.invoke() })
                            .align(Alignment.Top),
                        tint = CobaltTheme.colors.iconSubdued
                    )
                }
            }

            Text(
                text = description,
                color = colors.descriptionColor,
                style = CobaltTheme.typography.bodyMedium
            )

            // The action row needs both a tap target and text. A title with no URL and no onClick
            // is not shown.
            if (isClickable && actionText != null) {
                ActionRow(
                    Modifier.padding(top = Dimens.Spacing.SIZE_200),
                    actionText,
                    colors.actionTextColor,
                    colors.actionIconColor
                )
            }
        }
    }
}

private fun onCalloutClick(context: Context, url: String) {
    Router.open(context, url)
}
