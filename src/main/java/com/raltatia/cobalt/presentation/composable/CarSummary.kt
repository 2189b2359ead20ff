package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.CarSummaryItem
import com.raltatia.cobalt.model.TagItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Only title, subtitle, photo, plate and tags are taken from the item, so this overload never
 * shows the Rating row, and every other parameter keeps its default.
 */
@Composable
fun CarSummary(modifier: Modifier = Modifier, item: CarSummaryItem) {
    CarSummary(
        modifier = modifier,
        title = item.title,
        subtitle = item.subtitle,
        photoUrl = item.photoUrl,
        plateNumber = item.plateNumber,
        tags = item.tags,
    )
}

/**
 * CarSummary
 *
 * A summary of a car, including its image, title, subtitle,
 * optional plate number, optional tags, an optional rating,
 * and an optional rentals count.
 *
 * @param modifier The modifier to apply to this layout.
 * @param paddingValues Padding for the CarSummary.
 * @param title The title of the CarSummary.
 * @param titleTextStyle The text style for the title.
 * @param subtitle The subtitle of the CarSummary, if any.
 * @param photoUrl The URL of the car's image.
 * @param plateNumber The plate number of the car, if any.
 * @param tags The list of tags associated with the car, if any.
 * @param rating The rating of the car, if any.
 * @param rentalsCount The number of times the car has been rented, if any.
 * @param imageSize The size of the car's image.
 * @param iconPlaceHolder The resource ID of the placeholder icon shown while the image loads or when there is no photo URL.
 * @param verticalSpacing The vertical space between elements in the column.
 */
@Composable
public fun CarSummary(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    title: String,
    titleTextStyle: TextStyle = CobaltTheme.typography.labelMedium,
    subtitle: String? = null,
    photoUrl: String? = null,
    plateNumber: String? = null,
    tags: List<TagItem>? = null,
    rating: Float? = null,
    rentalsCount: Int? = null,
    imageSize: Dp = Dimens.Grid.SIZE_350,
    iconPlaceHolder: Int = R.drawable.placeholder_car,
    verticalSpacing: Dp = Dimens.Spacing.SIZE_50,
) {
    // The same painter serves as the placeholder while the photo loads and as the fallback when
    // photoUrl is null.
    val painter = painterResource(id = iconPlaceHolder)

    // Padding comes after the caller's modifier, so it sits inside any size or background the
    // caller sets.
    Row(
        modifier = modifier.padding(paddingValues),
        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // requiredSize holds the image at imageSize even when the parent offers less room, and the
        // circle clip crops it to a round avatar.
        AsyncImage(
            model = photoUrl,
            contentDescription = null,
            modifier = Modifier
                .requiredSize(imageSize)
                .clip(CircleShape),
            placeholder = painter,
            fallback = painter,
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(
                space = verticalSpacing,
                alignment = Alignment.CenterVertically,
            ),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = title, style = titleTextStyle)
            subtitle?.let { Text(text = it, style = CobaltTheme.typography.bodyMedium) }

            // This row is added even when plateNumber and tags are both null, so the column still
            // puts its spacing around an empty row.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                plateNumber?.let {
                    // Pill-shaped outlined label for the plate number
                    val shape = RoundedCornerShape(100)
                    // The 100 in the shape is a percentage, so the corners are capped at half the
                    // label height and the ends stay fully rounded.
                    Text(
                        text = it,
                        modifier = Modifier
                            .border(Dimens.STROKE_100, CobaltTheme.colors.strokeBase, shape)
                            .background(Color.Transparent, shape)
                            .padding(
                                horizontal = Dimens.Spacing.SIZE_100,
                                vertical = Dimens.Spacing.SIZE_25,
                            ),
                        color = CobaltTheme.colors.textSubdued,
                        style = CobaltTheme.typography.bodyMedium,
                    )
                }

                tags?.let {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
                        verticalAlignment = Alignment.Top,
                    ) {
                        it.forEach {
                            Tag(Modifier, it, false)
                        }
                    }
                }
            }

            // Rating is shown only when both values are present; a rating without a rentals count,
            // or the reverse, shows nothing.
            if (rating != null && rentalsCount != null) {
                Rating(
                    paddingValues = PaddingValues(0.dp),
                    rating = rating,
                    ratingCount = rentalsCount,
                )
            }
        }
    }
}
