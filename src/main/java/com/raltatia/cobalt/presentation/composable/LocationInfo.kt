/*
 * Renders a location summary: an optional pinned address header above a row holding a fixed-size
 * map card and optional body text. The item overload unpacks a LocationInfoItem and resolves the
 * map's click action, then hands off to the parameter overload, which lays everything out. A tap
 * on the column opens the itinerary from the first map marker, while the map handles its own taps
 * through the resolved ActionType.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.LocationInfoActions
import com.raltatia.cobalt.model.LocationInfoItem
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.onItineraryClick

@Composable
public fun LocationInfo(
    modifier: Modifier,
    item: LocationInfoItem,
    locationInfoActions: LocationInfoActions?
) {
    // The elvis covers both a null actions object and a null onClick result, so the map falls back
    // to ActionType.Default.
    LocationInfo(
        modifier = modifier,
        title = item.title,
        subtitle = item.subtitle,
        text = item.text,
        mapItem = item.mapItem,
        carTitle = item.carTitle,
        onMapClick = locationInfoActions?.onClick(item) ?: ActionType.Default
    )
}

/**
 * Each part is optional: a missing header or text is skipped, but the map card is still drawn.
 */
@Composable
public fun LocationInfo(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = Dimens.Spacing.SIZE_200,
        vertical = Dimens.Spacing.SIZE_100
    ),
    title: String? = null,
    subtitle: String? = null,
    text: String? = null,
    mapItem: MapItem? = null,
    carTitle: String? = null,
    onMapClick: ActionType = ActionType.Default
) {
    // Read here because LocalContext.current can only be read during composition, not inside the
    // click lambda.
    val context = LocalContext.current
    // clickable comes before the caller's modifier and the padding, so padded space is also
    // tappable; with no map or no markers a tap does nothing.
    Column(
        modifier = Modifier
            // Opens the itinerary to the first marker of the map
            .clickable(onClick = {
                mapItem?.markers?.firstOrNull()?.run { onItineraryClick(context, carTitle) }
            })
            .then(modifier)
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        horizontalAlignment = Alignment.Start
    ) {
        // Both values are required, and the item's title becomes the Address hint while its
        // subtitle becomes the Address title.
        if (title != null && subtitle != null) {
            Address(
                hint = title,
                title = subtitle,
                paddingValues = PaddingValues(0.dp),
                iconDrawable = R.drawable.ic_cobalt_pin
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
            verticalAlignment = Alignment.Top
        ) {
            // The card keeps its size even with no map, so the text sits in the same place.
            Card(
                modifier = Modifier
                    .size(Dimens.Grid.SIZE_700),
                shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100),
                elevation = Dimens.ELEVATION,
                content = {
                    if (mapItem != null) {
                        Map(
                            item = mapItem,
                            onMapClick = onMapClick
                        )
                    }
                }
            )
            if (text != null) {
                Text(
                    text = text,
                    color = CobaltTheme.colors.textSubdued,
                    style = CobaltTheme.typography.bodyMedium
                )
            }
        }
    }
}
