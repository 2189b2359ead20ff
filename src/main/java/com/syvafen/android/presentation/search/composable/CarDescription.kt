/*
 * Renders a rental car's description in one of three layouts (list, map or summary), picked by a
 * mode value. CarDescription dispatches to a layout, and each layout assembles shared private
 * pieces: title, rating, warning banner, point of interest and price. Every layout reads the
 * nullable fields of OrderCar and leaves out any piece whose data is null. In both the list and
 * map layouts, the banner takes the place of other content when its text is present.
 */
package com.syvafen.android.presentation.search.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.order.OrderCar
import com.syvafen.android.data.model.search.CarPriceInfo
import com.raltatia.cobalt.presentation.composable.Rating
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Sample car with most optional fields null, a price info block and stats of 24 ratings averaging
 * 3.6.
 */
private val orderCarForPreview = OrderCar(
    id = 7732,
    title = "Toyota Hi Lux",
    isNewbie = false,
    isInstantBookable = null,
    isPicked = null,
    isOpen = null,
    displayBanner = null,
    displayPrice = "435€",
    displayPriceDetails = null,
    displayBadge = null,
    displaySpecs = "1 500 km inclus, puis 0,32€ / km",
    displayLocalization = null,
    carPriceInfo = CarPriceInfo("From", "435€", "for 2 days", null, null),
    latitude = .0,
    longitude = .0,
    showProbaWarning = null,
    probaLevel = null,
    poi = null,
    stats = OrderCar.Stats(
        ratingsAverage = 3.6F,
        ratingCount = 24,
        endedRentalsCount = 24,
    ),
    photos = null
)

@Composable
fun CarDescription(item: OrderCar, viewMode: CarDescriptionType) {
    Column {
        when (viewMode) {
            CarDescriptionType.LIST -> CarInfoList(item)
            CarDescriptionType.MAP -> CarInfoMap(item)
            CarDescriptionType.SUMMARY -> CarInfoSummary(item)
            else -> {
                // no implementation
            }
        }
    }
}

@Composable
private fun CarInfoList(car: OrderCar) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CarTitle(car.title)

        // The weighted spacer takes all leftover width, which pushes the rating to the row's end
        // edge while the title keeps its natural width.
        Spacer(modifier = Modifier.weight(1f))
        CarRating(car)
    }

    val bannerText = car.displayBanner?.text
    val poi = car.poi
    // The banner wins over the point of interest: with a banner text and a poi both set, only the
    // banner shows. With neither set, nothing is drawn here.
    when {
        bannerText != null -> PositiveResponseRateBanner(bannerText)
        poi != null -> PoiInfo(poi, CarDescriptionType.LIST)
    }

    car.carPriceInfo?.let { carPriceInfo ->
        CarPrice(carPriceInfo)
    }
}

@Composable
private fun CarInfoMap(car: OrderCar) {
    CarTitle(car.title)

    // PositiveResponseRateBanner returns Unit, so this let yields a non-null value whenever the
    // banner text exists. The elvis Row therefore runs only when the banner or its text is null.
    car.displayBanner?.text?.let { bannerText ->
        PositiveResponseRateBanner(bannerText)
    } ?: Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        CarRating(car)

        Spacer(modifier = Modifier.width(Dimens.Spacing.SIZE_100))

        // Inside the map row the poi is optional; without it the row holds just the rating and
        // spacer.
        car.poi?.let { poi ->
            PoiInfo(poi, CarDescriptionType.MAP)
        }
    }

    car.carPriceInfo?.let { carPriceInfo ->
        CarPrice(carPriceInfo)
    }
}

@Composable
private fun CarInfoSummary(car: OrderCar) {
    // Builds one styled string from parts. The localization (HTML stripped to plain text) is in
    // label style, the title in body style, and " • price" in label style. For example, a null
    // localization with price "435€" gives "Toyota Hi Lux • 435€".
    val carDescriptionString = with(AnnotatedString.Builder()) {
        car.displayLocalization?.let {
            append(
                AnnotatedString(
                    HtmlCompat.fromHtml(
                        it,
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    ).toString(),
                    spanStyle = CobaltTheme.typography.labelMedium.toSpanStyle()
                )
            )
        }
        // The title is always appended, directly after the localization text with no separator.
        append(
            AnnotatedString(
                car.title, spanStyle = CobaltTheme.typography.bodyMedium.toSpanStyle()
            )
        )
        car.displayPrice?.let {
            append(
                AnnotatedString(
                    " • $it",
                    spanStyle = CobaltTheme.typography.labelMedium.toSpanStyle()
                )
            )
        }
        toAnnotatedString()
    }
    Text(text = carDescriptionString)

    Row(
        verticalAlignment = Alignment.Top
    ) {
        // The rating sits inside this let, so it appears only when specs are non-null and the
        // stats hold at least one rating. The sample's count of 24 passes this check.
        car.displaySpecs?.let {
            Text(
                text = it,
                modifier = Modifier.padding(end = Dimens.Spacing.SIZE_100),
                color = CobaltTheme.colors.textSubdued,
                style = CobaltTheme.typography.bodyMedium
            )

            val stats = car.stats
            if (stats != null && stats.ratingCount > 0) {
                CarRating(car)
            }
        }
    }
}

@Composable
private fun PoiInfo(poi: OrderCar.Poi, type: CarDescriptionType) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // LIST mode shows the poi's name. Every other mode, such as MAP, shows its type label
        // instead.
        val poiText = when (type) {
            CarDescriptionType.LIST -> poi.name
            else -> poi.typeLabel
        }

        Image(
            painter = painterResource(id = poi.iconResId),
            contentDescription = null,
            modifier = Modifier
                .height(Dimens.Grid.SIZE_100)
                .width(Dimens.Grid.SIZE_100),
            colorFilter = ColorFilter.tint(
                color = CobaltTheme.colors.iconSubdued
            )
        )
        Text(
            modifier = Modifier.padding(start = Dimens.Spacing.SIZE_25),
            text = poiText,
            color = CobaltTheme.colors.textSubdued,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = CobaltTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun PositiveResponseRateBanner(text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both the warning icon and the text use the error color, so the banner stands out from
        // the subdued point-of-interest row.
        Image(
            painter = painterResource(id = R.drawable.ic_cobalt_warning_circle_filled),
            contentDescription = null,
            modifier = Modifier
                .height(Dimens.Grid.SIZE_100)
                .width(Dimens.Grid.SIZE_100),
            colorFilter = ColorFilter.tint(color = CobaltTheme.colors.iconError)
        )
        Text(
            modifier = Modifier.padding(start = Dimens.Spacing.SIZE_25),
            text = text,
            color = CobaltTheme.colors.iconError,
            style = CobaltTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun CarTitle(title: String) {
    Text(
        modifier = Modifier.padding(bottom = Dimens.Spacing.SIZE_50),
        text = title,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = CobaltTheme.typography.titleSmall
    )
}

@Composable
private fun CarRating(car: OrderCar) {
    // isNewbie is nullable, so comparing with true treats null as false. Only newcomer cars pass
    // the "new" label to Rating as compact text.
    val primaryLabel = if (car.isNewbie == true) {
        stringResource(id = R.string.car_badge_new)
    } else {
        null
    }
    // When stats is null, Rating receives null for both the average and the count.
    Rating(
        paddingValues = PaddingValues(0.dp),
        rating = car.stats?.ratingsAverage,
        ratingCount = car.stats?.ratingCount,
        isCompact = true,
        compactText = primaryLabel
    )
}
