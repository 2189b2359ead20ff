/*
 * Renders a detail row in Compose, with a title on the left and, when present, a detail text and
 * an optional trailing icon on the right. The DetailItem overload unpacks the item and forwards it
 * to the full overload. That overload resolves color and style through the two private helpers,
 * picks an icon, and lays out nested rows. Click handling goes to componentClickable, which gets
 * the same url and alert that drive the icon choice.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.DetailActions
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.DetailItem
import com.raltatia.cobalt.presentation.composable.internal.componentClickable
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Displays a [DetailItem] as a row with its title, optional detail text and optional icon.
 *
 * @param modifier Modifier to be applied to the Detail
 * @param item An instance of the involved [DetailItem]
 * @param actions An instance of the involved [DetailActions]
 */
@Composable
public fun Detail(
    modifier: Modifier = Modifier,
    item: DetailItem,
    actions: DetailActions? = null
) {
    // When actions is null, or its onClick result is null, the row falls back to
    // ActionType.Default.
    Detail(
        modifier = modifier,
        title = item.title,
        detailText = item.detailText,
        detailModifier = item.modifier,
        alert = item.alert,
        url = item.url,
        onClick = actions?.onClick(item) ?: ActionType.Default
    )
}

@Composable
public fun Detail(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    title: String,
    detailText: String? = null,
    detailModifier: DetailItem.Modifier? = null,
    alert: Alert? = null,
    url: String? = null,
    collapsible: Boolean? = false,
    iconAngle: Float = 0f,
    iconTint: Color = CobaltTheme.colors.iconSubdued,
    onClick: ActionType = ActionType.Default,
) {
    // Resolve text color and style from the detail modifier
    val textColor = getTextColor(detailModifier)
    val textStyle = getTextStyle(detailModifier)

    // Priority runs alert, then url, then collapsible, so an item with both an alert and a url
    // shows the info icon, not the chevron. A null collapsible counts as false, because only true
    // matches.
    val iconId = when {
        alert != null -> R.drawable.ic_cobalt_info_circle
        url != null -> R.drawable.ic_cobalt_chevron_right
        collapsible == true -> R.drawable.ic_cobalt_chevron_down
        else -> null
    }

    // The clickable modifier comes first, so the caller's modifier and the padding sit inside it
    // and the whole padded area responds to clicks.
    Row(
        modifier = Modifier
            .componentClickable(
                url = url,
                alert = alert,
                onClick = onClick
            )
            .then(modifier)
            .padding(paddingValues),
        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title take the remaining width, which pushes the detail group to the
        // end of the row.
        Row(
            modifier = Modifier
                .weight(1f),
            horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title takes textStyle but not textColor, so its color comes from the style or
            // the Text default.
            Text(
                text = title,
                style = textStyle
            )
        }

        detailText?.let { detailText ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = detailText,
                    color = textColor,
                    style = textStyle
                )

                // The icon sits inside the detailText block, so a row without detail text shows no
                // icon even when alert, url or collapsible selected one.
                iconId?.let { id ->
                    Icon(
                        modifier = Modifier.rotate(iconAngle),
                        painter = painterResource(id = id),
                        contentDescription = null,
                        tint = iconTint
                    )
                }
            }
        }
    }
}

/**
 * HEADER and POSITIVE get their own colors; null and every other modifier fall back to
 * textSubdued.
 */
@Composable
private fun getTextColor(modifier: DetailItem.Modifier?): Color =
    when (modifier) {
        DetailItem.Modifier.HEADER -> CobaltTheme.colors.textBase
        DetailItem.Modifier.POSITIVE -> CobaltTheme.colors.textSuccess
        else -> CobaltTheme.colors.textSubdued
    }

@Composable
private fun getTextStyle(modifier: DetailItem.Modifier?): TextStyle =
    when (modifier) {
        // Only HEADER switches to the label style; null and all other modifiers use bodyMedium.
        DetailItem.Modifier.HEADER -> CobaltTheme.typography.labelMedium
        else -> CobaltTheme.typography.bodyMedium
    }
