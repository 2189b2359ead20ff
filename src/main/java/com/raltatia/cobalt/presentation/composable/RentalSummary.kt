/*
 * Renders a rental summary row in Compose, with an image and optional circular badge on the left,
 * a title with an optional tag, an optional subtitle, start and end dates, and a trailing chevron.
 * The item-based overload unpacks a RentalSummaryItem into the parameter-based overload. That
 * overload lays out the row and hands the picture to BadgedImage and the dates to RentalDates,
 * which calls DateWithIcon twice. One non-blank check on url decides both whether the row is
 * clickable and whether the chevron appears. Images load asynchronously through Coil, and drawable
 * placeholders are shown while loading and on error.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.content.ContextCompat
import coil.compose.rememberAsyncImagePainter
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.RentalSummaryItem
import com.raltatia.cobalt.model.TagItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.router.Router

/**
 * Primary component for displaying a Rental Summary.
 * Displays a brief summary of the rental, including a title and its start and end date and time.
 */
@Composable
fun RentalSummary(
    modifier: Modifier = Modifier,
    item: RentalSummaryItem,
) {
    // Every item field is forwarded except paddingValues, so callers using this overload always
    // get the default SIZE_200 padding.
    RentalSummary(
        title = item.title,
        startsAt = item.startsAt,
        endsAt = item.endsAt,
        url = item.url,
        subtitle = item.subtitle,
        modifier = modifier,
        imageUrl = item.imageUrl,
        imageBadgeUrl = item.imageBadgeUrl,
        tag = item.tag,
    )
}

/**
 * Stacks the main image and, when imageBadgeUrl is non-null, a circular badge in the same Box. The
 * badge is aligned to the bottom-end corner of the area set by the larger main image.
 */
@Composable
private fun BadgedImage(
    modifier: Modifier,
    imageUrl: String?,
    imageBadgeUrl: String?,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Local drawables are wrapped as painters so that each one can serve as both the
        // placeholder and the error painter for its URL load below.
        val defaultImageResource = rememberAsyncImagePainter(
            ContextCompat.getDrawable(LocalContext.current, R.drawable.placeholder_car),
        )
        val defaultBadgeResource = rememberAsyncImagePainter(
            ContextCompat.getDrawable(LocalContext.current, R.drawable.placeholder_user),
        )
        // Rounded corners apply only to the main image; the badge uses CircleShape instead.
        val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)
        Image(
            painter = rememberAsyncImagePainter(
                model = imageUrl,
                placeholder = defaultImageResource,
                error = defaultImageResource,
            ),
            contentDescription = null,
            modifier = Modifier
                .size(Dimens.Grid.SIZE_400)
                .clip(shape)
                .background(
                    color = CobaltTheme.colors.backgroundNeutralAlt,
                ),
            contentScale = ContentScale.Crop,
        )
        // Only null suppresses the badge. An empty or blank string still builds the badge and
        // falls back to the user placeholder if the load fails.
        if (imageBadgeUrl != null) {
            val badgeSize = Dimens.Grid.SIZE_200
            val strokeSize = Dimens.STROKE_300
            // Clipping comes before the background and border, so both stay circular. The border
            // uses the screen background color and is drawn inside the badgeSize + strokeSize
            // circle, which leaves a ring separating the badge from the image beneath. The offset
            // shifts the badge right and down by one stroke width from the bottom-end corner.
            Image(
                painter = rememberAsyncImagePainter(
                    model = imageBadgeUrl,
                    placeholder = defaultBadgeResource,
                    error = defaultBadgeResource,
                ),
                contentDescription = null,
                modifier = Modifier
                    .offset(x = strokeSize, y = strokeSize)
                    .size(badgeSize + strokeSize)
                    .clip(CircleShape)
                    .background(
                        color = CobaltTheme.colors.backgroundNeutralAlt,
                    )
                    .border(strokeSize, CobaltTheme.colors.background, CircleShape)
                    .align(Alignment.BottomEnd),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * Primary component for displaying a Rental Summary.
 * Displays a brief summary of the rental, including a title and its start and end date and time.
 */
@Composable
fun RentalSummary(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    title: String,
    startsAt: String,
    endsAt: String,
    url: String? = null,
    subtitle: String? = null,
    imageUrl: String? = null,
    imageBadgeUrl: String? = null,
    tag: TagItem? = null,
) {
    // Context is read during composition because the click lambda runs later, outside composition,
    // where LocalContext.current cannot be read.
    val context = LocalContext.current
    // clickable comes before the caller's modifier and the padding, so the padded area is part of
    // the touch target and ripple. Clicking is enabled only for a non-blank url, so url!! in the
    // lambda runs only when url is non-null.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !url.isNullOrBlank()) { Router.open(context, url!!) }
            .then(modifier)
            .padding(paddingValues),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Vehicle image on the left side, with an optional badge
        BadgedImage(
            modifier = Modifier.align(Alignment.Top),
            imageUrl = imageUrl,
            imageBadgeUrl = imageBadgeUrl,
        )
        // Fixed gap between the image and the text column; it matches the default row padding.
        Spacer(modifier = Modifier.width(Dimens.Spacing.SIZE_200))
        // weight(1f) gives the text column all width left over after the image, spacer and
        // chevron, so the chevron stays at the far end. The column is centered vertically while
        // the image stays top-aligned.
        Column(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Title, followed by the tag if present
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the title shrink first, so the tag keeps its wrapped width at
                // the end of the line.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = CobaltTheme.colors.textBase,
                    overflow = TextOverflow.Ellipsis,
                    style = CobaltTheme.typography.labelMedium,
                )
                // When a tag has no state, it is drawn as TagItem.State.NEUTRAL.
                if (tag != null) {
                    Tag(
                        modifier = Modifier
                            .wrapContentWidth()
                            .padding(start = Dimens.Spacing.SIZE_50),
                        text = tag.label,
                        state = tag.state ?: TagItem.State.NEUTRAL,
                    )
                }
            }
            // Display subtitle if present
            if (subtitle != null) {
                // Only null hides the subtitle; an empty string still adds an empty Text line.
                Text(
                    text = subtitle,
                    color = CobaltTheme.colors.textBase,
                    style = CobaltTheme.typography.bodySmall,
                )
            }
            // Display rental dates
            RentalDates(
                startsAt = startsAt,
                endsAt = endsAt,
            )
        }
        // Display arrow to the right if URL is not blank
        if (!url.isNullOrBlank()) {
            // The chevron uses the same isNullOrBlank test as clickable, so it appears exactly
            // when tapping opens the url.
            Icon(
                painter = painterResource(R.drawable.ic_cobalt_chevron_right),
                contentDescription = null,
                modifier = Modifier.padding(start = Dimens.Spacing.SIZE_100),
                tint = CobaltTheme.colors.iconSubdued,
            )
        }
    }
}

/**
 * Shows the two date strings exactly as given, with no parsing or formatting. Start sits above
 * end; the right arrow marks start and the left arrow marks end.
 */
@Composable
private fun RentalDates(
    startsAt: String,
    endsAt: String,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Start date
        DateWithIcon(
            date = startsAt,
            iconRes = R.drawable.ic_cobalt_arrow_right,
        )
        // End date
        DateWithIcon(
            date = endsAt,
            iconRes = R.drawable.ic_cobalt_arrow_left,
        )
    }
}

@Composable
private fun DateWithIcon(
    modifier: Modifier = Modifier,
    date: String,
    iconRes: Int,
) {
    // The vertical SIZE_25 padding is appended after the caller's modifier, so it applies inside
    // any size or padding the caller sets.
    Row(
        modifier = modifier.padding(vertical = Dimens.Spacing.SIZE_25),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(Dimens.Grid.SIZE_100),
            tint = CobaltTheme.colors.iconSubdued,
        )
        // No explicit color is passed, unlike the title and subtitle, so the date color comes from
        // the bodySmall style or Text's defaults.
        Text(
            text = date,
            style = CobaltTheme.typography.bodySmall,
        )
    }
}
