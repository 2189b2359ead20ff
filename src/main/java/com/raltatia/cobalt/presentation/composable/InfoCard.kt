package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.InfoCardActions
import com.raltatia.cobalt.model.InfoCardItem
import com.raltatia.cobalt.presentation.composable.internal.CobaltIcon
import com.raltatia.cobalt.presentation.composable.internal.HtmlText
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.componentClickable
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The InfoCard component displays information with a title and an optional icon and badge.
 * It can be positioned anywhere on the screen and adjust its height based on content.
 *
 * @param modifier Modifier to apply to the composable.
 * @param item The data item containing all the information to display.
 * @param actions Actions to be executed when card is clicked.
 */

@Composable
fun InfoCard(
    modifier: Modifier = Modifier,
    item: InfoCardItem,
    actions: InfoCardActions? = null,
) {
    // With no actions, or when onClick returns null, the card falls back to ActionType.Default.
    InfoCard(
        modifier = modifier,
        title = item.title,
        text = item.text,
        actionUrl = item.actionUrl,
        iconConfiguration = IconConfiguration(iconResId = item.iconResId, iconUrl = item.iconUrl, iconStyle = item.iconStyle),
        badge = item.badge,
        type = actions?.onClick(item) ?: ActionType.Default,
    )
}

/**
 * The InfoCard component displays information with a title and an optional icon and badge.
 * It can be positioned anywhere on the screen and adjust its height based on content.
 *
 * @param modifier Modifier to apply to the composable.
 * @param title Label of the info card.
 * @param text  Text of the info card.
 * @param actionUrl Url to be executed when card is clicked.
 * @param iconConfiguration [IconConfiguration] to configure how the icon should look like.
 * @param badge Badge to optionally display to information.
 * @param type The type of action associated with the card.
 */
@Composable
fun InfoCard(
    modifier: Modifier = Modifier,
    title: String,
    text: String,
    actionUrl: String? = null,
    iconConfiguration: IconConfiguration? = null,
    badge: String? = null,
    type: ActionType = ActionType.Default,
) {
    // A blank URL counts as absent, so the chevron only shows when there is a non-blank URL or a non-default action type.
    val isClickable = !actionUrl.isNullOrBlank() || type != ActionType.Default
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150)

    // Order matters: the outer padding sits outside the border, clip runs before the click handler
    // so the touch ripple stays inside the rounded corners, and the inner padding comes after the
    // click handler so the whole bordered area responds to taps.
    Column(
        modifier =
            modifier
                .height(IntrinsicSize.Min)
                .padding(Dimens.Spacing.SIZE_100)
                .clip(shape)
                .border(
                    width = Dimens.STROKE_100,
                    color = CobaltTheme.colors.strokeBase,
                    shape = shape,
                )
                .componentClickable(url = actionUrl, onClick = type)
                .padding(Dimens.Spacing.SIZE_200),
    ) {
        // Icon and badge
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        ) {
            // Optional icon
            if (iconConfiguration != null) {
                CobaltIcon(icon = iconConfiguration)
            }

            // Takes the leftover width so the badge is always pushed to the end of the row, even
            // when there is no icon.
            Spacer(Modifier.weight(1f))

            Badge(badge)
        }

        // Title
        Text(
            text = title,
            modifier = Modifier.padding(top = Dimens.Spacing.SIZE_200),
            style = CobaltTheme.typography.labelMedium,
        )

        // Text
        HtmlText(
            text = text,
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.bodyMedium,
        )

        // When the caller gives the card more height than its content needs, this pushes the
        // chevron to the bottom edge.
        Spacer(Modifier.weight(1f))

        if (isClickable) {
            // Decorative only, so it has no content description and screen readers skip it.
            Icon(
                painter = painterResource(id = R.drawable.ic_cobalt_chevron_right),
                contentDescription = null,
                modifier = Modifier.padding(top = Dimens.Spacing.SIZE_100).align(Alignment.End),
                tint = CobaltTheme.colors.iconSubdued,
            )
        }
    }
}

/**
 * Renders nothing for a null text, but an empty string still draws an empty pill.
 */
@Composable
private fun Badge(text: String?) {
    if (text != null) {
        // 100 is a percentage, not dp, so the ends are fully rounded into a pill.
        val shape = RoundedCornerShape(100)
        Box(
            modifier =
                Modifier
                    .background(CobaltTheme.colors.backgroundSecondary, shape)
                    .border(BorderStroke(Dimens.STROKE_100, CobaltTheme.colors.strokeBase), shape)
                    .padding(
                        start = Dimens.Spacing.SIZE_150,
                        top = Dimens.Spacing.SIZE_50,
                        end = Dimens.Spacing.SIZE_150,
                        bottom = Dimens.Spacing.SIZE_50,
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Long badge text stops at two lines and ends with an ellipsis.
            Text(
                text = text,
                style = CobaltTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                color = CobaltTheme.colors.textSubdued,
            )
        }
    }
}
