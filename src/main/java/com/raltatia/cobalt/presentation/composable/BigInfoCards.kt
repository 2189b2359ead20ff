/*
 * Renders a horizontally scrolling row of fixed-size cards. Each card is either a map card or a
 * basic card with an illustration, and both kinds show a title and optional text underneath. The
 * overload that takes a BigInfoCardsItem turns an optional actions object into plain callbacks and
 * forwards them to the list overload. That overload lays out one BigInfoCard per item. Each card
 * chooses its body from item.type and casts the item to the matching model class, and map cards
 * pass retry state and refresh callbacks on to Map.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow

import coil.compose.rememberAsyncImagePainter

import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BigInfoCardsActions
import com.raltatia.cobalt.model.AddressItem
import com.raltatia.cobalt.model.BasicBigInfoCard
import com.raltatia.cobalt.model.BigInfoCardItem
import com.raltatia.cobalt.model.BigInfoCardsItem
import com.raltatia.cobalt.model.MapBigInfoCard
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.CDNUtils

/**
 * Basic card built from a drawable resource with a long repeated text, so getContentScale picks
 * Fit for it.
 */
private val basicBigInfoCard = BasicBigInfoCard(
    title = "Big Info Basic",
    text = "Eiusmod consequat anim id magna deserunt ut fugiat aliquip minim. Eiusmod consequat anim id magna deserunt ut fugiat aliquip minim. Eiusmod consequat anim id magna deserunt ut fugiat aliquip minim. Eiusmod consequat anim id magna deserunt ut fugiat aliquip minim. Eiusmod consequat anim id magna deserunt ut fugiat aliquip minim.. Eiusmod consequat anim id magna deserunt ut fugiat aliquip minim.. Eiusmod consequat anim id magna deserunt ut fugiat aliquip minim.",
    illustrationResId = R.drawable.il_cobalt_hello
)

/**
 * Map card with a single approximate pin marker; its address repeats the marker coordinates as
 * doubles.
 */
private val mapBigInfoCard = MapBigInfoCard(
    title = "Pickup",
    text = "Within 20m from the above position",
    pageTitle = "Pickup",
    mapItem = MapItem(
        carTitle = "Open Checkin Fuel Auto",
        markers = listOf(
            MapItem.Marker(
                type = MapItem.Marker.Type.PIN,
                style = MapItem.Marker.Style.APPROXIMATE,
                latitude = 48.8699f,
                longitude = 2.3637f,
            )
        ),
    ),
    address = AddressItem(
        title = "The above position",
        carTitle = "Open Checkin Fuel Auto",
        hint = "Within 20m from",
        iconUrl = CDNUtils.getIconUrl("ping"),
        actionIconUrl = CDNUtils.getIconUrl("gps"),
        latitude = 48.869900,
        longitude = 2.363700,
    ),
)

@Composable
fun BigInfoCards(
    bigInfoCardsItem: BigInfoCardsItem,
    actions: BigInfoCardsActions? = null,
) {
    // With null actions, tooManyRetryAttempts falls back to true and every callback becomes a
    // no-op lambda rather than null, so cards from this overload always stay clickable.
    BigInfoCards(
        items = bigInfoCardsItem.items,
        tooManyRetryAttempts = actions?.isTooManyAttempts() ?: true,
        onRefreshClick = { actions?.onRefreshClick() },
        onNotUpToDateError = { actions?.onNotUpToDateError() },
        onItemClick = { actions?.onClick(bigInfoCardsItem, it) }
    )
}

@Composable
fun BigInfoCards(
    items: List<BigInfoCardItem>,
    tooManyRetryAttempts: Boolean = true,
    onRefreshClick: (() -> Unit)? = null,
    onNotUpToDateError: (() -> Unit)? = null,
    onItemClick: ((BigInfoCardItem) -> Unit)? = null,
) {
    // The scroll state is remembered, so the position survives recomposition; the outer padding
    // and the gap between cards use the same spacing.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(Dimens.Spacing.SIZE_200),
        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        verticalAlignment = Alignment.Top
    ) {
        // One card per item in list order; an empty list yields an empty padded row.
        items.forEach {
            BigInfoCard(
                item = it,
                onItemClick = onItemClick,
                onRefreshClick = onRefreshClick,
                onNotUpToDateError = onNotUpToDateError,
                tooManyRetryAttempts = tooManyRetryAttempts
            )
        }
    }
}

@Composable
private fun BigInfoCard(
    onItemClick: ((BigInfoCardItem) -> Unit)?,
    item: BigInfoCardItem,
    onRefreshClick: (() -> Unit)?,
    onNotUpToDateError: (() -> Unit)?,
    tooManyRetryAttempts: Boolean,
) {
    // The same shape is used for clip and border so the outline follows the clipped corners.
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150)
    // requiredSize fixes the card size whatever the parent allows. Clicks are enabled only when
    // onItemClick is non-null, which is what makes the !! below reachable only with a callback.
    // Alignment.End places the chevron at the right edge.
    Column(
        modifier = Modifier
            .requiredSize(Dimens.Grid.SIZE_1500, Dimens.Grid.SIZE_1750)
            .clip(shape)
            .border(Dimens.STROKE_100, CobaltTheme.colors.strokeBase, shape)
            .clickable(enabled = onItemClick != null) { onItemClick!!.invoke(item) }
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        // weight(1f) gives the body all the height left after the chevron, keeping the chevron
        // pinned at the bottom.
        Column(modifier = Modifier.fillMaxSize().weight(1f)) {
            // Each cast assumes that type matches the subclass; a mismatch throws
            // ClassCastException. Any other type leaves the body empty but still draws the border
            // and chevron.
            when (item.type) {
                BigInfoCardItem.Type.BIG_INFO_CARD_MAP -> BigInfoCardMap(
                    item as MapBigInfoCard,
                    tooManyRetryAttempts = tooManyRetryAttempts,
                    onRefreshClick = onRefreshClick,
                    onNotUpToDateError = onNotUpToDateError,
                )

                BigInfoCardItem.Type.BIG_INFO_CARD_BASIC -> BigInfoCardBasic(item as BasicBigInfoCard)
                else -> Unit
            }
        }
        // Decorative chevron, so it has no content description.
        Icon(
            painter = painterResource(R.drawable.ic_cobalt_chevron_right),
            contentDescription = null,
            modifier = Modifier.padding(
                end = Dimens.Spacing.SIZE_200,
                bottom = Dimens.Spacing.SIZE_200
            ),
            tint = CobaltTheme.colors.iconSubdued
        )
    }
}

@Composable
private fun BigInfoCardsTexts(item: BigInfoCardItem) {
    Column(
        modifier = Modifier.padding(
            start = Dimens.Spacing.SIZE_200,
            top = Dimens.Spacing.SIZE_200,
            end = Dimens.Spacing.SIZE_200
        )
    ) {
        Text(text = item.title, style = CobaltTheme.typography.labelMedium)
        // When text is null, only the title is shown.
        item.text?.let { text ->
            Text(
                text = text,
                style = CobaltTheme.typography.bodyMedium,
                color = CobaltTheme.colors.textSubdued,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun BigInfoCardMap(
    item: MapBigInfoCard,
    onRefreshClick: (() -> Unit)? = null,
    onNotUpToDateError: (() -> Unit)? = null,
    tooManyRetryAttempts: Boolean,
) {
    // Inside with(item), mapItem resolves to item.mapItem and this is the card itself, passed on
    // to the texts.
    with(item) {
        // The map takes half the body height. Arguments are positional, so their order must match
        // Map's parameter list.
        Map(
            Modifier.fillMaxHeight(0.5f),
            mapItem,
            ActionType.Default,
            onRefreshClick,
            tooManyRetryAttempts,
            onNotUpToDateError
        )
        BigInfoCardsTexts(this)
    }
}

@Composable
private fun BigInfoCardBasic(
    item: BasicBigInfoCard,
) {
    // Without a painter no image is drawn, and the texts move to the top of the card.
    getPainter(card = item)?.let { painter ->
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.5f),
            contentScale = getContentScale(card = item)
        )
    }
    BigInfoCardsTexts(item)
}

/**
 * A resource id takes precedence over a URL when both are set; with neither, the result is null.
 */
@Composable
private fun getPainter(card: BasicBigInfoCard): Painter? =
    when {
        card.illustrationResId != null -> painterResource(card.illustrationResId)
        card.illustrationUrl != null -> rememberAsyncImagePainter(card.illustrationUrl)
        else -> null
    }

/**
 * Drawable illustrations use Fit so they show whole. A URL image uses Crop to fill the full width
 * at half height; for example, a wide photo loses its sides.
 */
private fun getContentScale(card: BasicBigInfoCard) =
    when (card.illustrationResId) {
        null -> ContentScale.Crop
        else -> ContentScale.Fit
    }
