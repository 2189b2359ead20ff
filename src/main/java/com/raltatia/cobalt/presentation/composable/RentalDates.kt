/*
 * Lays out a rental period as one horizontal row: a start date block, an arrow icon, an end date
 * block and an optional tinted action icon loaded from a URL. The item overload only unpacks a
 * RentalDatesItem into the parameter overload, which does all the drawing. The row opens its URL
 * through Router on click, but only when that URL has non-blank text. Each date block shows a
 * muted title over a subtitle and leaves out whichever of the two is null.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.RentalDatesItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen
import com.raltatia.router.Router

@Composable
public fun RentalDates(
    modifier: Modifier = Modifier,
    item: RentalDatesItem,
) {
    // Copies the item's fields across one to one, so paddingValues keeps its default.
    RentalDates(
        modifier = modifier,
        startTitle = item.startTitle,
        startSubtitle = item.startSubtitle,
        endTitle = item.endTitle,
        endSubtitle = item.endSubtitle,
        url = item.url,
        actionIconUrl = item.actionIconUrl,
    )
}

@Composable
public fun RentalDates(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = Dimens.Spacing.SIZE_200,
        vertical = Dimens.Spacing.SIZE_200,
    ),
    startTitle: String? = null,
    startSubtitle: String? = null,
    endTitle: String? = null,
    endSubtitle: String? = null,
    url: String? = null,
    actionIconUrl: String? = null,
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .ifThen(!url.isNullOrBlank()) {
                clickable {
                    Router.open(context, url!!)
                }
            }
            .then(modifier)
            .padding(paddingValues),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 2:1:2 weights split whatever width the action icon leaves: with 250dp remaining,
        // each date column gets 100dp and the arrow gets 50dp.
        Column(
            Modifier.weight(2f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DateBlock(startTitle, startSubtitle)
        }

        Icon(
            painter = painterResource(id = R.drawable.ic_cobalt_circled_arrow_right),
            contentDescription = null,
            modifier = Modifier
                .padding(end = Dimens.Spacing.SIZE_100)
                .weight(1f),
            tint = CobaltTheme.colors.iconSubdued,
        )

        Column(
            Modifier.weight(2f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DateBlock(title = endTitle, subtitle = endSubtitle)
        }

        // Only null hides the icon, so a blank string still renders an AsyncImage.
        if (actionIconUrl != null) {
            AsyncImage(
                model = actionIconUrl,
                contentDescription = null,
                modifier = Modifier.size(Dimens.Grid.SIZE_300),
                contentScale = ContentScale.Inside,
                colorFilter = ColorFilter.tint(color = CobaltTheme.colors.iconAccent),
            )
        }
    }
}

@Composable
private fun DateBlock(title: String?, subtitle: String?) {
    // If both values are null, the column draws nothing but still takes its weighted share of the
    // width.
    if (title != null) {
        Text(
            text = title,
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.bodyMedium
        )
    }
    if (subtitle != null) {
        Text(
            text = subtitle,
            style = CobaltTheme.typography.bodyMedium
        )
    }
}
