/*
 * Renders a clickable, bordered card with a title, a chevron, and an optional illustration below
 * them. The item-based overload resolves the click action from the optional actions object and
 * passes the item's fields to the field-based overload, which builds the layout. Click and URL
 * handling are handed to componentClickable, which receives both the url and the resolved
 * ActionType. The private Illustration helper picks an image source, preferring a local resource
 * over a remote URL, and draws nothing when neither can be used.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter

import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.IllustratedCardActions
import com.raltatia.cobalt.model.IllustratedCardItem
import com.raltatia.cobalt.presentation.composable.internal.componentClickable
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * A composable function that renders an illustrated card with a title, optional URL, and action handling.
 *
 * @param modifier The modifier to be applied to the card.
 * @param item The illustrated card item containing title, URL, and illustration details.
 * @param actions Optional actions for handling click events on the illustrated card.
 */

@Composable
fun IllustratedCard(
    modifier: Modifier = Modifier,
    item: IllustratedCardItem,
    actions: IllustratedCardActions? = null,
) {
    // onClick(item) runs during composition, not when the card is tapped; its returned ActionType
    // is what gets passed down. When actions is null, the card falls back to ActionType.Default.
    val type = actions?.onClick(item) ?: ActionType.Default
    IllustratedCard(
        modifier = modifier,
        title = item.title,
        url = item.url,
        illustrationResId = item.illustrationResId,
        illustrationUrl = item.illustrationUrl,
        onClick = type,
    )
}

/**
 * Field-based overload; callers without an IllustratedCardItem can use it directly.
 */
@Composable
fun IllustratedCard(
    modifier: Modifier = Modifier,
    title: String,
    url: String? = null,
    illustrationResId: Int? = null,
    illustrationUrl: String? = null,
    onClick: ActionType = ActionType.Default,
) {
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)

    // Modifier order matters here. Padding comes first, so it acts as an outer margin outside the
    // border. Clip comes after the border, so clicks are confined to the rounded shape. The
    // intrinsic width and height size the card to its content, but never below 180 by 170 dp.
    val cardModifier =
        modifier
            .padding(Dimens.Spacing.SIZE_100)
            .sizeIn(minWidth = 180.dp, minHeight = 170.dp)
            .width(IntrinsicSize.Min)
            .height(IntrinsicSize.Max)
            .border(BorderStroke(Dimens.STROKE_100, CobaltTheme.colors.strokeBase), shape)
            .clip(shape)
            .componentClickable(
                url = url,
                onClick = onClick,
            )

    Box(
        modifier = cardModifier,
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxHeight()
                    .padding(Dimens.Spacing.SIZE_200),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives the title row all the Column height left after the illustration,
            // which pushes the illustration to the bottom of the card.
            Row(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .padding(bottom = Dimens.Spacing.SIZE_100),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Weighting the text lets a long title wrap within the width left beside the
                // chevron instead of pushing the icon out of the row.
                Text(
                    modifier = Modifier.weight(1f),
                    text = title,
                    style = CobaltTheme.typography.labelMedium,
                )
                Icon(
                    painter = painterResource(R.drawable.ic_cobalt_chevron_right),
                    contentDescription = null,
                    tint = CobaltTheme.colors.iconSubdued,
                )
            }

            // Illustration Image
            Illustration(
                modifier = Modifier.requiredSize(Dimens.Grid.SIZE_700),
                illustrationResId = illustrationResId,
                illustrationUrl = illustrationUrl,
            )
        }
    }
}

@Composable
private fun Illustration(
    modifier: Modifier = Modifier,
    illustrationResId: Int?,
    illustrationUrl: String?,
) {
    val painter =
        when {
            // A resource id of 0 counts as absent, and a resource takes priority over a URL. For
            // example, id 0 with a URL loads the URL asynchronously, while id 5 with a URL uses
            // resource 5.
            illustrationResId != null && illustrationResId != 0 -> painterResource(illustrationResId)
            illustrationUrl != null -> rememberAsyncImagePainter(illustrationUrl)
            else -> null
        }

    // When there is no painter, no Image is emitted, so the requiredSize modifier is never applied
    // and no space is reserved.
    painter?.let {
        Image(
            painter = painter,
            contentDescription = null,
            modifier = modifier,
        )
    }
}
