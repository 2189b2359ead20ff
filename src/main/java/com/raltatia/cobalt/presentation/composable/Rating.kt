/*
 * Draws a star rating followed by a one-line text label. The RatingItem overload passes its fields
 * to the parameter overload. That overload shows a compact form (one full star plus text) when
 * isCompact is set or there is no rating, and otherwise one star per unit of numberOfStars. Every
 * star is the same tinted square drawable, and both forms end with RatingText for the label.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.RatingItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Colors
import com.raltatia.cobalt.presentation.theme.Dimens
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

@Composable
fun Rating(
    modifier: Modifier = Modifier,
    item: RatingItem,
) {
    Rating(
        modifier = modifier,
        rating = item.average,
        ratingCount = item.count,
        isCompact = item.isCompact
    )
}

@Composable
fun Rating(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    rating: Float? = null,
    ratingCount: Int? = null,
    isCompact: Boolean = false,
    compactText: String? = null,
    numberOfStars: Int = 5,
) {
    Row(
        modifier = modifier.padding(paddingValues),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null rating has nothing to split across stars, so it always takes the compact form,
        // which shows the no-reviews text unless compactText is given.
        if (isCompact || rating == null) {
            CompactRating(rating, ratingCount, compactText = compactText)
        } else {
            NonCompactRating(rating, ratingCount, numberOfStars)
        }
    }
}

@Composable
private fun CompactRating(rating: Float?, ratingCount: Int?, compactText: String? = null) {
    FullStar()
    RatingText(rating, ratingCount, compactText)
}

@Composable
private fun NonCompactRating(rating: Float, ratingCount: Int?, numberOfStars: Int) {
    // fill carries the rating still left to spend; each pass takes at most one unit for the
    // current star. For 3.6 and five stars, the first three passes get 1 and draw full stars, the
    // fourth gets 0.6 and draws a half star, and the fifth gets 0 and draws an empty star.
    var fill = rating
    repeat(times = numberOfStars) {
        val newFill: Float
        when {
            fill == 0f -> {
                newFill = fill
                fill = 0f
            }
            fill >= 1f -> {
                newFill = fill - 1f
                fill = 1f
            }
            else -> newFill = 0f
        }
        when {
            // The fraction is bucketed: up to 0.25 is empty, above 0.75 is full, and anything
            // between is a half star.
            fill <= 0.25f -> EmptyStar()
            fill > 0.75f -> FullStar()
            else -> HalfStar()
        }
        fill = newFill
    }
    RatingText(rating, ratingCount)
}

@Composable
private fun HalfStar() {
    // TopStart puts the half drawable at the same origin as the empty-coloured base star, so the
    // half covers only its part of the base.
    Box(contentAlignment = Alignment.TopStart) {
        ImageStar(R.drawable.ic_cobalt_star, Colors.navy100)
        ImageStar(R.drawable.ic_cobalt_star_half, CobaltTheme.colors.fillSecondary)
    }
}

@Composable
private fun RatingText(rating: Float?, ratingCount: Int?, compactText: String? = null) {
    // "#.#" keeps at most one decimal, so 4.0 shows as "4" and 4.56 as "4.6", using the device
    // locale's decimal separator.
    val formatter = DecimalFormat("#.#", DecimalFormatSymbols(Locale.getDefault()))
    val formattedRating = rating?.let(formatter::format)
    // compactText overrides everything. Otherwise the label is "4.5 (12)", or just "4.5" when the
    // count is null, and a count of zero shows the no-reviews text.
    val text = compactText ?: if (rating == null || ratingCount == 0) {
        stringResource(R.string.rating_no_reviews)
    } else {
        ratingCount?.let { "$formattedRating ($ratingCount)" } ?: formattedRating!!
    }
    Text(
        modifier = Modifier.padding(start = Dimens.Spacing.SIZE_25),
        text = text,
        color = CobaltTheme.colors.textSubdued,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = CobaltTheme.typography.bodyMedium
    )
}

@Composable
private fun EmptyStar() {
    ImageStar(R.drawable.ic_cobalt_star, Colors.navy100)
}

@Composable
private fun FullStar() {
    ImageStar(R.drawable.ic_cobalt_star, CobaltTheme.colors.fillSecondary)
}

@Composable
private fun ImageStar(drawableId: Int, color: Color) {
    val staticMod = Modifier
        .height(Dimens.Grid.SIZE_100)
        .width(Dimens.Grid.SIZE_100)
    Image(
        painter = painterResource(id = drawableId),
        contentDescription = null, // Decorative
        modifier = staticMod,
        colorFilter = ColorFilter.tint(color)
    )
}
