/*
 * Renders a car's price as one padded Text built from an annotated string, where prices use the
 * labelMedium style and the title and labels use bodyMedium. Segments are appended in a fixed
 * order: optional title, main price, main price label, optional secondary price, optional
 * secondary label.
 */
package com.syvafen.android.presentation.search.composable

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString

import com.syvafen.android.data.model.search.CarPriceInfo
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun CarPrice(carPriceInfo: CarPriceInfo) {
    Text(
        modifier = Modifier.padding(top = Dimens.Spacing.SIZE_50),
        text = buildAnnotatedString {
            // A null title adds nothing, not even the trailing space.
            carPriceInfo.title?.let {
                append(
                    AnnotatedString(it + " ", CobaltTheme.typography.bodyMedium.toSpanStyle())
                )
            }
            // The main price gets a trailing space only without a secondary price, e.g. "120" and
            // "/day" give "120 /day" alone, but "120/day" when a secondary price follows.
            append(
                AnnotatedString(
                    if (carPriceInfo.secondaryPrice == null) "${carPriceInfo.mainPrice} " else carPriceInfo.mainPrice,
                    CobaltTheme.typography.labelMedium.toSpanStyle()
                )
            )
            append(
                AnnotatedString(
                    carPriceInfo.mainPriceLabel,
                    CobaltTheme.typography.bodyMedium.toSpanStyle()
                )
            )
            // The bullet separator and its surrounding space come only with a secondary price,
            // which has no trailing space.
            carPriceInfo.secondaryPrice?.let {
                append(
                    AnnotatedString(
                        " \u2022 $it", CobaltTheme.typography.labelMedium.toSpanStyle()
                    )
                )
            }
            // Added whenever non-null, even with no secondary price, directly after the previous
            // segment.
            carPriceInfo.secondaryPriceLabel?.let {
                append(
                    AnnotatedString(it, CobaltTheme.typography.bodyMedium.toSpanStyle())
                )
            }
        }
    )
}
