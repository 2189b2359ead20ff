/*
 * Shows the twelve months as a grid of four rows by three columns, each with its localized name
 * and a picture loaded from the app's assets. SeasonalityCalendar picks an image-set suffix,
 * builds twelve asset paths with getFileNameFormat and getList, then walks one Calendar through
 * months 0 to 11, pairing each name with the path at the same index. SeasonalityMonth draws a
 * single cell and decodes its asset, leaving the picture out when the asset can't be read.
 * getMonthName changes the month of the Calendar it is given, so that one instance is shared
 * across all twelve cells.
 */
package com.syvafen.android.presentation.newcarform.pricing.composable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.syvafen.android.util.StringUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.timber.Timber
import java.io.IOException
import java.util.Calendar
import java.util.Locale

@Composable
fun SeasonalityCalendar(
    carType: String,
    registrationCountry: String,
) {
    // Utility vehicles have their own image set; other cars use the one of their registration country
    val type = if (carType == "utility") carType else registrationCountry
    // images always holds twelve paths with index 0 for month 1, e.g. type "utility" gives
    // "seasonality/seasonality_1_utility.png" first.
    val images = getList(getFileNameFormat(type))

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.Spacing.SIZE_200, vertical = Dimens.Spacing.SIZE_200),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val calendar = Calendar.getInstance()
        // Without day 1, setting a shorter month on a later day (February while today is the 31st)
        // would roll over into the next month and show the wrong name.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        for (i in 0..3) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            bottom = Dimens.Spacing.SIZE_50,
                        ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (j in 0..2) {
                    // Fills row by row, so i = 1, j = 2 gives index 5: June, paired with the "_6_"
                    // file.
                    val index = i * 3 + j
                    SeasonalityMonth(
                        modifier = Modifier.weight(1f),
                        month = getMonthName(calendar, index),
                        monthImage = images[index],
                    )
                }
            }
        }
    }
}

@Composable
private fun SeasonalityMonth(
    modifier: Modifier = Modifier,
    month: String,
    monthImage: String,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = month,
            style = CobaltTheme.typography.bodySmall,
        )
        // A null from assetsToBitmap, or from decoding, leaves the cell with only its month name.
        assetsToBitmap(LocalContext.current, monthImage)?.asImageBitmap()?.let { image ->
            Image(
                bitmap = image,
                contentDescription = null,
                modifier = Modifier.padding(top = Dimens.Spacing.SIZE_25),
            )
        }
    }
}

private fun getMonthName(calendar: Calendar, monthIndex: Int): String {
    // Calendar months are 0-based, so monthIndex 0 is January.
    calendar.set(Calendar.MONTH, monthIndex)
    return StringUtils.capitalize(
        calendar.getDisplayName(
            Calendar.MONTH,
            Calendar.LONG,
            Locale.getDefault(),
        ),
    )
}

private fun assetsToBitmap(context: Context, fileName: String): Bitmap? {
    return try {
        // use closes the asset stream even when decoding throws.
        context.assets.open(fileName).use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        Timber.e(e)
        null
    }
}

/**
 * "{month}" is literal text here, not Kotlin interpolation; getList replaces it later, while $type
 * is filled in now.
 */
private fun getFileNameFormat(type: String): String = "seasonality/seasonality_{month}_$type.png"

private fun getList(fileNameFormat: String): List<String> {
    val months = mutableListOf<String>()
    for (i in 1..12) {
        // Month numbers in file names run from 1 to 12 with no zero padding, one more than the
        // Calendar index used for names.
        months.add(fileNameFormat.replace(oldValue = "{month}", newValue = "$i"))
    }
    return months
}
