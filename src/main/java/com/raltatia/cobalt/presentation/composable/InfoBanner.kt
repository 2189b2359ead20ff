/*
 * Renders a full-width card with a rounded border that shows a title, body text, an optional
 * detail line, an optional leading icon and, when tappable, a trailing chevron. The item-based
 * overload unpacks an InfoBannerItem and asks the optional actions object for an ActionType before
 * delegating. The parameter-based overload does all layout and styling and hands the url and
 * ActionType to componentClickable.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.InfoBannerActions
import com.raltatia.cobalt.model.InfoBannerItem
import com.raltatia.cobalt.presentation.composable.internal.CobaltIcon
import com.raltatia.cobalt.presentation.composable.internal.componentClickable
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.presentation.theme.Dimens.Spacing

@Composable
fun InfoBanner(
    modifier: Modifier = Modifier,
    item: InfoBannerItem,
    actions: InfoBannerActions? = null,
) {
    // The ActionType is obtained here, while the banner is composed, and is only passed on as
    // data. It falls back to Default when actions is null or its onClick returns null.
    val type = actions?.onClick(item) ?: ActionType.Default

    InfoBanner(
        modifier = modifier,
        title = item.title,
        text = item.text,
        detailText = item.detailText,
        icon = IconConfiguration(item.iconResId, item.iconUrl, item.iconStyle),
        url = item.actionUrl,
        infoBannerModifier = item.modifier,
        onClick = type,
    )
}

@Composable
fun InfoBanner(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(horizontal = Spacing.SIZE_200, vertical = Spacing.SIZE_100),
    title: String,
    text: String,
    detailText: String? = null,
    icon: IconConfiguration? = null,
    url: String? = null,
    infoBannerModifier: InfoBannerItem.Modifier? = null,
    onClick: ActionType = ActionType.Default,
) {
    // A tap affordance is signalled if either a navigable url or a non-default action exists. For
    // example, url = " " with Default gives false, but url = "x" or any other ActionType gives
    // true.
    val showChevron = !url.isNullOrBlank() || onClick !is ActionType.Default

    // This colour applies only to the detail line. A null or any other modifier value falls back
    // to the subdued colour.
    val textColor = when (infoBannerModifier) {
        InfoBannerItem.Modifier.POSITIVE -> CobaltTheme.colors.textSuccess
        InfoBannerItem.Modifier.NEGATIVE -> CobaltTheme.colors.textError
        else -> CobaltTheme.colors.textSubdued
    }

    // The border and the clip share one shape, so the corners of the outline and of the clipped
    // content line up.
    val stroke = BorderStroke(Dimens.STROKE_100, CobaltTheme.colors.strokeBase)
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150)

    // Outer padding comes before the border, so the spacing sits outside the outline rather than
    // inside it.
    Box(
        modifier = modifier
            .padding(paddingValues)
            .fillMaxWidth()
            .border(border = stroke, shape = shape)
            .clip(shape = shape),
    ) {
        // The clickable sits inside the clipped box, so its touch feedback stays within the
        // rounded corners. Padding applied after the clickable keeps the inner spacing part of the
        // tap area.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .componentClickable(url = url, onClick = onClick)
                .padding(Spacing.SIZE_200),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.SIZE_150),
                verticalAlignment = Alignment.Top,
            ) {
                icon?.let {
                    CobaltIcon(icon = it)
                }
                // Weight 1 makes the text column take all width left after the icon and chevron,
                // so the chevron stays at the trailing edge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = title,
                        style = CobaltTheme.typography.labelMedium,
                    )
                    // The body text is always subdued, whatever the modifier.
                    Text(
                        text = text,
                        color = CobaltTheme.colors.textSubdued,
                        style = CobaltTheme.typography.bodyMedium,
                    )
                    // The spacer is added only together with the detail text, so there is no gap
                    // when detailText is null.
                    detailText?.let {
                        Spacer(Modifier.height(Spacing.SIZE_100))
                        Text(
                            text = it,
                            color = textColor,
                            style = CobaltTheme.typography.bodyMedium,
                        )
                    }
                }
                if (showChevron) {
                    // A null content description marks the chevron as decorative for
                    // accessibility.
                    Icon(
                        painter = painterResource(R.drawable.ic_cobalt_chevron_right),
                        contentDescription = null,
                        tint = CobaltTheme.colors.iconSubdued,
                    )
                }
            }
        }
    }
}
