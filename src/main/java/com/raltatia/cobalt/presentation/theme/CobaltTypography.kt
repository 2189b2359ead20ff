/*
 * Defines the app's text styles as composable getters that build a new TextStyle on every read,
 * taking colours from CobaltTheme.colors and sizes and spacing from Dimens.Text. Several styles
 * derive from another by copy: titleLarge feeds titleMedium and then titleSmall, and bodyMedium
 * feeds bodySmall, labelMedium, labelSmall and note. materialTypography gathers the set into a
 * Material Typography, and like every style here it must be read inside composition.
 */
package com.raltatia.cobalt.presentation.theme

import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.raltatia.cobalt.R

data class CobaltTypography(
    private val colors: CobaltColors
) {
    val headlineLarge @Composable get() = TextStyle(
        color = CobaltTheme.colors.textBase,
        fontSize = Dimens.Text.SIZE_HEADLINE_LARGE,
        fontWeight = FontWeight.Bold,
        fontFamily = brownProBold,
        letterSpacing = Dimens.Text.LETTER_SPACING,
        lineHeight = Dimens.Text.LineHeight.TITLE_LARGE
    )

    val titleLarge @Composable get() = TextStyle(
        color = CobaltTheme.colors.textBase,
        fontSize = Dimens.Text.SIZE_TITLE_LARGE,
        fontWeight = FontWeight.Bold,
        fontFamily = brownProBold,
        letterSpacing = Dimens.Text.LETTER_SPACING,
        lineHeight = Dimens.Text.LineHeight.TITLE_LARGE
    )

    /**
     * Inherits colour, bold weight, font family and letter spacing from titleLarge, changing only
     * size and line height, so edits to titleLarge reach both titleMedium and titleSmall.
     */
    val titleMedium @Composable get() = titleLarge.copy(
        fontSize = Dimens.Text.SIZE_TITLE_MEDIUM,
        lineHeight = Dimens.Text.LineHeight.TITLE_MEDIUM,
    )

    val titleSmall @Composable get() = titleMedium.copy(
        fontSize = Dimens.Text.SIZE_TITLE_SMALL,
        lineHeight = Dimens.Text.LineHeight.TITLE_SMALL,
    )

    /**
     * No fontFamily or fontWeight is set here, so the defaults apply; labelMedium and labelSmall
     * override both with Medium and SansSerif.
     */
    val bodyMedium @Composable get() = TextStyle(
        color = CobaltTheme.colors.textBase,
        fontSize = Dimens.Text.SIZE_BODY_MEDIUM,
        letterSpacing = Dimens.Text.LETTER_SPACING,
        lineHeight = Dimens.Text.LineHeight.BODY_MEDIUM
    )

    val labelMedium @Composable get() = bodyMedium.copy(fontWeight = FontWeight.Medium, fontFamily = FontFamily.SansSerif)

    val bodySmall @Composable get() = bodyMedium.copy(
        fontSize = Dimens.Text.SIZE_BODY_SMALL,
        lineHeight = Dimens.Text.LineHeight.BODY_SMALL
    )

    val labelSmall @Composable get() = bodySmall.copy(fontWeight = FontWeight.Medium, fontFamily = FontFamily.SansSerif)

    /**
     * The small print under a field or in a note: bodySmall in the subdued text colour.
     */
    val note @Composable get() = bodySmall.copy(color = CobaltTheme.colors.textSubdued)

    /**
     * Colour comes from the primary button label colour rather than textBase, and the line height
     * reuses the body-medium value.
     */
    val labelButton @Composable get() = TextStyle(
        color = CobaltTheme.colors.buttonLabelPrimary,
        fontSize = Dimens.Text.SIZE_BUTTON,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = Dimens.Text.LETTER_SPACING,
        lineHeight = Dimens.Text.LineHeight.BODY_MEDIUM
    )

    val tag @Composable get() = TextStyle(
        color = CobaltTheme.colors.textBase,
        fontSize = Dimens.Text.SIZE_TAG,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = Dimens.Text.LETTER_SPACING,
        lineHeight = Dimens.Text.LineHeight.TAG
    )

    /**
     * Leaves fontWeight unset; the family it uses holds just the bold font resource.
     */
    val topAppBarTitle @Composable get() = TextStyle(
        color = CobaltTheme.colors.textBase,
        fontSize = Dimens.Text.SIZE_TOOLBAR_TITLE,
        fontFamily = brownProBold,
        letterSpacing = Dimens.Text.LETTER_SPACING,
    )

    /**
     * Sets only colour and size, leaving letter spacing, line height and family at their defaults.
     */
    val topAppBarSubtitle @Composable get() = TextStyle(
        color = CobaltTheme.colors.textSubdued,
        fontSize = Dimens.Text.SIZE_TOOLBAR_SUBTITLE,
    )

    /**
     * Headings map to h1 to h4 and body styles to body1 and body2; caption and overline take the
     * label styles.
     */
    val materialTypography @Composable get() = Typography(
        h1 = headlineLarge,
        h2 = titleLarge,
        h3 = titleMedium,
        h4 = titleSmall,
        body1 = bodyMedium,
        body2 = bodySmall,
        button = labelButton,
        caption = labelMedium,
        overline = labelSmall,
    )

    companion object {
        // Kept in the companion so one FontFamily built from the bold font resource is shared by
        // every instance and every getter call.
        private val brownProBold = FontFamily(Font(R.font.brownpro_bold))
    }
}
