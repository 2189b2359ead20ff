/*
 * Shows a car summary header by mapping a CarSummaryHeaderItem onto explicit parameters, then onto
 * CarSummary with a fixed title style, image size and spacing. Stats are optional, so rating and
 * rentals count become null when the item has none.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.CarSummaryHeaderItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun CarSummaryHeader(
    modifier: Modifier = Modifier,
    item: CarSummaryHeaderItem,
) {
    CarSummaryHeader(
        modifier = modifier,
        title = item.title,
        subtitle = item.subtitle,
        photoUrl = item.photoUrl,
        plateNumber = item.plateNumber,
        rating = item.stats?.ratingsAverage,
        rentalsCount = item.stats?.endedRentalsCount,
    )
}

/**
 * The item overload never passes showAddPlaceholder or paddingValues, so those keep their defaults
 * when it is used.
 */
@Composable
fun CarSummaryHeader(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    title: String,
    subtitle: String? = null,
    photoUrl: String? = null,
    plateNumber: String? = null,
    rating: Float? = null,
    rentalsCount: Int? = null,
    showAddPlaceholder: Boolean = false,
) {
    // The upload placeholder appears only when no photo URL is given and showAddPlaceholder is
    // true. A null URL with the flag false still gets the car placeholder.
    val placeholder =
        if (photoUrl == null && showAddPlaceholder) R.drawable.placeholder_photo_uploader
        else R.drawable.placeholder_car
    CarSummary(
        modifier = modifier,
        paddingValues = paddingValues,
        title = title,
        titleTextStyle = CobaltTheme.typography.titleMedium,
        subtitle = subtitle,
        photoUrl = photoUrl,
        plateNumber = plateNumber,
        rating = rating,
        rentalsCount = rentalsCount,
        imageSize = Dimens.Grid.SIZE_500,
        iconPlaceHolder = placeholder,
        verticalSpacing = Dimens.Spacing.SIZE_100,
    )
}
