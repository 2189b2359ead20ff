package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BannerActions
import com.raltatia.cobalt.model.BannerItem
import com.raltatia.cobalt.presentation.composable.internal.ActionRow
import com.raltatia.cobalt.presentation.composable.internal.componentClickable
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

/**
 * Displays a [BannerItem]. The optional [actions] allow tracking the user's interactions with the Banner.
 *
 * @param modifier modifies this component
 * @param item the payload to be displayed in the Banner
 * @param actions an optional provider of the [ActionType] used when the banner is clicked. When
 * null, no action type is passed to the banner.
 */
@Composable
fun Banner(
    modifier: Modifier = Modifier,
    item: BannerItem,
    actions: BannerActions? = null,
) {
    // The action's URL wins over the item's own URL. Without actions, onClick is null, so the
    // banner is clickable only if some URL exists.
    return Banner(
        modifier = modifier,
        title = item.title,
        subtitle = item.subtitle,
        illustrationResId = item.illustrationResId,
        illustrationUrl = item.illustrationUrl,
        actionText = item.action?.title,
        actionUrl = item.action?.url ?: item.url,
        onClick = actions?.onClick(item),
    )
}

/**
 * This component will display a banner with an illustration, a title, a subtitle and an optional action.
 * @Param modifier: Modifier
 * @param paddingValues: used to determine the Padding around the Component
 * @param title: text to be presented at the top of this component
 * @param subtitle: text to be displayed below the title
 * @param illustrationResId: optional resource-id of the illustration.
 * @param illustrationUrl: optional URL to download the illustration from.
 * @param actionText: Title that will be shown on the action row
 * @param actionUrl: URL that will be opened when clicking the component
 * @param onClick: action type passed to the click handler
 */
@Composable
fun Banner(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        Dimens.Spacing.SIZE_200,
        Dimens.Spacing.SIZE_100,
    ),
    title: String,
    subtitle: String,
    illustrationResId: Int? = null,
    illustrationUrl: String? = null,
    actionText: String? = null,
    actionUrl: String? = null,
    onClick: ActionType? = ActionType.Default,
) {
    // The action row needs both text and URL, and this is why actionText!! below cannot fail.
    val hasAction = actionText != null && actionUrl != null
    // onClick defaults to ActionType.Default, so a banner is clickable even without a URL unless
    // the caller passes null.
    val hasClick = onClick != null || actionUrl != null
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150)
    // Modifier order matters here. The outer padding sits outside the border, clip comes before
    // componentClickable so the ripple keeps the rounded shape, and the inner padding lies inside
    // the clickable area. IntrinsicSize.Min gives the inner Column a bounded height for
    // fillMaxHeight.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .then(modifier)
            .padding(paddingValues)
            .border(Dimens.STROKE_100, CobaltTheme.colors.strokeBase, shape)
            .clip(shape)
            .componentClickable(actionUrl, onClick = onClick)
            .padding(Dimens.Spacing.SIZE_200),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
            verticalAlignment = Alignment.Top,
        ) {
            LeftIllustration(illustrationResId, illustrationUrl)
            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // With an action row, this Row takes the leftover height, pushing the action row
                // to the bottom.
                Row(
                    modifier = Modifier.ifThen(hasAction) { weight(1f) },
                    horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Weighting the texts keeps the chevron pinned to the trailing edge, however
                    // long the texts are.
                    Column(
                        modifier = Modifier
                            .weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = title,
                            style = CobaltTheme.typography.labelMedium,
                        )
                        Text(
                            text = subtitle,
                            style = CobaltTheme.typography.bodyMedium,
                            color = CobaltTheme.colors.textSubdued,
                        )
                    }
                    // Clickable banners without an action row show a chevron instead
                    if (!hasAction && hasClick) {
                        Icon(
                            painterResource(R.drawable.ic_cobalt_chevron_right),
                            contentDescription = null,
                            tint = CobaltTheme.colors.iconSubdued,
                        )
                    }
                }

                if (hasAction) {
                    // The top padding separates the action row from the texts above.
                    ActionRow(Modifier.padding(top = Dimens.Spacing.SIZE_200), actionText!!)
                }
            }
        }
    }
}

/**
 * The fixed-size box reserves the illustration slot even when there is no illustration, so the
 * texts line up across banners.
 */
@Composable
private fun LeftIllustration(illustrationResId: Int?, illustrationUrl: String?) {
    Box(
        modifier = Modifier.size(Dimens.Grid.SIZE_700),
        contentAlignment = Alignment.TopStart,
    ) {
        // Resource id 0 counts as no illustration, since it never names a valid Android resource.
        if (illustrationResId != null && illustrationResId != 0) {
            Image(
                painter = painterResource(id = illustrationResId),
                contentDescription = null,
            )
        }

        // If both sources are given, the downloaded image is drawn over the drawable resource.
        if (illustrationUrl != null) {
            AsyncImage(
                model = illustrationUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
            )
        }
    }
}
