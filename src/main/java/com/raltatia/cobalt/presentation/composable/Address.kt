/*
 * Renders an address row in Compose with a left icon, a text column and an optional right action
 * icon. The first overload unpacks an AddressItem into the second, which builds the layout. Each
 * icon uses its drawable resource when one is given; otherwise Coil loads it from its URL. When
 * both latitude and longitude are set, tapping the row opens a geo URL built from them and
 * carTitle through Router.open.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.raltatia.cobalt.model.AddressItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.URLUtils
import com.raltatia.cobalt.utils.ifThen
import com.raltatia.router.Router

@Composable
fun Address(modifier: Modifier = Modifier, item: AddressItem) {
    // This overload passes no drawable ids or paddingValues, so both icons come only from URLs and
    // the default padding applies.
    Address(
        modifier = modifier,
        title = item.title,
        carTitle = item.carTitle,
        iconUrl = item.iconUrl,
        actionIconUrl = item.actionIconUrl,
        latitude = item.latitude,
        longitude = item.longitude,
        hint = item.hint
    )
}

@Composable
fun Address(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(all = Dimens.Spacing.SIZE_200),
    title: String,
    carTitle: String? = null,
    iconUrl: String? = null,
    actionIconUrl: String? = null,
    @DrawableRes iconDrawable: Int? = null,
    @DrawableRes actionIconDrawable: Int? = null,
    latitude: Double? = null,
    longitude: Double? = null,
    hint: String? = null
) {
    val context = LocalContext.current
    // clickable comes before the caller's modifier and the padding, so the tap area covers the
    // full width, including the padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .ifThen(latitude != null && longitude != null) {
                clickable {
                    // The non-null assertions depend on the latitude and longitude check passed to
                    // ifThen just above; carTitle may still be null here.
                    Router.open(context, URLUtils.getGeoUrl(latitude!!, longitude!!, carTitle))
                }
            }
            .then(modifier)
            .padding(paddingValues),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        AddressLeftIcon(
            Modifier
                .align(Alignment.CenterVertically), iconDrawable, iconUrl
        )
        // weight(1f) gives the text column all the width the two icons leave, which pushes the
        // right icon to the row's end.
        AddressTexts(
            Modifier
                .align(Alignment.CenterVertically)
                .weight(1f), hint, title
        )
        // This icon gets no vertical alignment modifier, so it keeps the row's Alignment.Top and
        // sits at the top when the texts are taller.
        AddressRightIcon(actionIconDrawable, actionIconUrl)
    }
}

@Composable
private fun AddressTexts(modifier: Modifier, hint: String?, title: String) {
    Column(
        modifier = modifier
            .padding(horizontal = Dimens.Spacing.SIZE_200, vertical = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The hint appears above the title only when it is non-null; an empty string still adds a
        // Text.
        hint?.let {
            Text(
                text = it,
                color = CobaltTheme.colors.textSubdued,
                style = CobaltTheme.typography.bodyMedium
            )
        }
        Text(
            text = title,
            style = CobaltTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun AddressLeftIcon(
    modifier: Modifier,
    @DrawableRes iconDrawable: Int?,
    iconUrl: String?
) {
    // If both a drawable and a URL are given, the drawable wins and the URL is ignored.
    val painter = if (iconDrawable == null) {
        rememberAsyncImagePainter(iconUrl)
    } else {
        painterResource(id = iconDrawable)
    }
    // The icon is a tall shape, SIZE_150 wide and ITEM_ICON_SIZE high, and the iconBase tint
    // recolours URL-loaded images too.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier
            .size(
                width = Dimens.Grid.SIZE_150,
                height = Dimens.ITEM_ICON_SIZE
            )
            .clip(CircleShape),
        contentScale = ContentScale.Inside,
        colorFilter = ColorFilter.tint(
            color = CobaltTheme.colors.iconBase
        )
    )
}

@Composable
private fun AddressRightIcon(
    @DrawableRes actionIconDrawable: Int?,
    actionIconUrl: String?
) {
    // With no drawable and no URL, nothing is composed, so the row has no gap on the right; the
    // left icon has no such check.
    if (actionIconDrawable == null && actionIconUrl == null) {
        return
    }
    val painter = if (actionIconDrawable == null) {
        rememberAsyncImagePainter(actionIconUrl)
    } else {
        painterResource(id = actionIconDrawable)
    }
    // A square ITEM_ICON_SIZE image clipped to a circle on a neutral background, tinted with the
    // accent colour.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .size(
                Dimens.ITEM_ICON_SIZE
            )
            .clip(CircleShape)
            .background(
                color = CobaltTheme.colors.backgroundNeutralAlt
            ),
        contentScale = ContentScale.Inside,
        colorFilter = ColorFilter.tint(
            color = CobaltTheme.colors.iconAccent
        )
    )
}
