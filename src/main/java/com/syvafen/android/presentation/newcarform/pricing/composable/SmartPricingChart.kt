/*
 * Draws a pricing chart: a weighted box stacks a calendar grid of day or month columns, a chart
 * image, a smart-pricing tag and a minimum-price line, with a column of currency symbols to its
 * right. The car type string picks the weekly or monthly layout and the chart image, and the
 * registration country picks the currency symbol. Children of the box are stacked in call order,
 * so the image paints over the grid lines and both tags paint over the image.
 */
package com.syvafen.android.presentation.newcarform.pricing.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnorex.voiturelib.R
import com.syvafen.android.util.StringUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import java.util.Calendar
import java.util.Locale

@Composable
fun SmartPricingChart(
    modifier: Modifier = Modifier,
    carType: String,
    registrationCountry: String
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives this box all the row width left after RightLegend has taken its own
        // width.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = Dimens.Spacing.SIZE_200),
            contentAlignment = Alignment.TopStart
        ) {
            CalendarBarAndLegend(isWeekly = carType.isUtility())

            ChartImage(
                modifier = Modifier.align(Alignment.BottomCenter),
                imgRes = if (carType.isUtility()) {
                    R.drawable.smart_pricing_chart_utility
                } else {
                    R.drawable.smart_pricing_chart
                }
            )

            SmartPricingTag(modifier = Modifier.align(Alignment.TopCenter))

            // MinimumPriceTag emits two children into this box, and both get the same
            // bottom-centre alignment.
            MinimumPriceTag(modifier = Modifier.align(Alignment.BottomCenter))
        }

        RightLegend(registrationCountry)
    }
}

@Composable
private fun CalendarBarAndLegend(isWeekly: Boolean) {
    // SpaceBetween puts the first and last columns at the edges and spaces the rest evenly, for
    // either 7 or 12 columns.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        // Weekly legend starts on Monday, monthly legend on the first day of the month
        val calendar = Calendar.getInstance().apply {
            // Setting the day to 1 also keeps the later MONTH sets from overflowing: on 31
            // January, setting MONTH to February on a lenient Calendar would roll into March.
            if (isWeekly) {
                set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            } else {
                set(Calendar.DAY_OF_MONTH, 1)
            }
        }

        (0..(if (isWeekly) 6 else 11)).forEach {
            // Each column pairs a 100dp vertical grid line with its label underneath.
            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Divider(
                    modifier = Modifier
                        .height(100.dp)
                        .width(Dimens.STROKE_100),
                    color = CobaltTheme.colors.strokeBase
                )

                val legendText = if (isWeekly) {
                    // also returns the label before the calendar advances, so column 0 shows
                    // Monday and each later column shows the next day. The shared Calendar is
                    // mutated across iterations, so this relies on forEach running in order. A new
                    // Calendar is built on every recomposition, so the labels restart from Monday
                    // each time.
                    calendar.formatDate(Calendar.DAY_OF_WEEK).also { calendar.add(Calendar.DAY_OF_MONTH, 1) }
                } else {
                    // The month comes from the loop index 0..11, so the columns always run January
                    // to December whatever the current month is.
                    calendar.set(Calendar.MONTH, it)
                    calendar.formatDate(Calendar.MONTH)
                }
                Text(
                    modifier = Modifier.padding(top = Dimens.Spacing.SIZE_50),
                    text = legendText,
                    color = CobaltTheme.colors.textSubdued,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    style = CobaltTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
private fun RightLegend(registrationCountry: String) {
    val currency = registrationCountry.getCurrency()
    Column(
        modifier = Modifier.padding(end = Dimens.Spacing.SIZE_150),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The symbols step down from three to one, top to bottom. For "NO" this gives "krkrkr",
        // "krkr" and "kr".
        RightLegendText(
            modifier = Modifier.padding(bottom = Dimens.Spacing.SIZE_300),
            text = currency.repeat(3)
        )
        RightLegendText(
            modifier = Modifier.padding(bottom = Dimens.Spacing.SIZE_300),
            text = currency.repeat(2)
        )
        RightLegendText(text = currency)
    }
}

@Composable
private fun ChartImage(modifier: Modifier = Modifier, @DrawableRes imgRes: Int) {
    // FillWidth scales the image to the box width and keeps its aspect ratio. The null content
    // description marks it as decorative.
    Image(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.Spacing.SIZE_25),
        painter = painterResource(id = imgRes),
        contentDescription = null,
        contentScale = ContentScale.FillWidth
    )
}

@Composable
private fun RightLegendText(modifier: Modifier = Modifier, text: String) {
    Text(
        modifier = modifier,
        text = text,
        color = CobaltTheme.colors.textSubdued,
        style = CobaltTheme.typography.bodySmall
    )
}

@Composable
private fun SmartPricingTag(modifier: Modifier) {
    GraphTag(
        modifier = modifier.padding(top = Dimens.Spacing.SIZE_150),
        text = stringResource(R.string.smart_pricing_chart_legend_smart_pricing),
        textColor = Color.White,
        backgroundColor = CobaltTheme.colors.backgroundSuccess
    )
}

@Composable
private fun MinimumPriceTag(modifier: Modifier) {
    // The line sits 32dp above the bottom and the tag 26dp above it, so the tag overlaps the line.
    Divider(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 10.dp, end = 10.dp, bottom = 32.dp),
        color = CobaltTheme.colors.strokeAccent,
        thickness = Dimens.STROKE_100
    )
    GraphTag(
        modifier = modifier.padding(bottom = 26.dp),
        text = stringResource(R.string.smart_pricing_chart_legend_minimum_price),
        textColor = Color.White,
        backgroundColor = CobaltTheme.colors.backgroundAccent
    )
}

@Composable
private fun GraphTag(
    modifier: Modifier = Modifier,
    text: String,
    textColor: Color,
    backgroundColor: Color
) {
    // The background comes before the padding, so the padding lies inside the rounded fill.
    Text(
        text = text,
        modifier = modifier
            .background(backgroundColor, shape = RoundedCornerShape(Dimens.CORNER_RADIUS_50))
            .padding(horizontal = Dimens.Spacing.SIZE_50, vertical = Dimens.Spacing.SIZE_25),
        color = textColor,
        fontSize = 8.sp,
        style = CobaltTheme.typography.labelSmall
    )
}

/**
 * This is an exact, case-sensitive match: any other value, including "Utility", gives the monthly
 * layout and the default image.
 */
private fun String.isUtility(): Boolean = this == "utility"

/**
 * Codes not listed here, including lowercase ones and an empty string, fall back to the euro sign.
 */
private fun String.getCurrency(): String = when (this) {
    "NO" -> "kr"
    "US" -> "$"
    "GB" -> "£"
    else -> "€"
}

/**
 * The name comes from the field's current value in short form for the default locale, for example
 * "Mon" or "Jan" in English.
 */
private fun Calendar.formatDate(field: Int): String = StringUtils.capitalize(
    getDisplayName(field, Calendar.SHORT, Locale.getDefault())
)
