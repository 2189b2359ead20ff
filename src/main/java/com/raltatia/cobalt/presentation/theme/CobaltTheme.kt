package com.raltatia.cobalt.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember

/**
 * Entry point of the design system theme: provides [CobaltColors] and [CobaltTypography] to the
 * content (read back through [CobaltTheme.colors] and [CobaltTheme.typography]) and wraps it in a
 * MaterialTheme built from the same palette.
 */
@Composable
fun CobaltTheme(
    isInDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colors = remember(isInDarkTheme) { CobaltColors(isInDarkTheme) }
    CobaltTheme(colors = colors, content = content)
}

@Composable
internal fun CobaltTheme(
    colors: CobaltColors,
    content: @Composable () -> Unit,
) {
    val typography = remember(colors) { CobaltTypography(colors) }
    CompositionLocalProvider(
        LocalCobaltColors provides colors,
        LocalCobaltTypography provides typography,
    ) {
        MaterialTheme(colors = colors.materialColors, content = content)
    }
}

/**
 * A whole screen in the theme: the content sits on a surface of the palette's background.
 */
@Composable
fun ScreenCobaltTheme(
    isInDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    CobaltTheme(isInDarkTheme) {
        Surface(color = MaterialTheme.colors.background, content = content)
    }
}

/**
 * A whole screen on the neutral palette ([NeutralCobaltColors]).
 */
@Composable
fun NeutralScreenCobaltTheme(content: @Composable () -> Unit) {
    val colors = remember { NeutralCobaltColors() }
    CobaltTheme(colors) {
        Surface(color = MaterialTheme.colors.background, content = content)
    }
}

/**
 * A whole screen on the owner palette ([OwnerCobaltColors]).
 */
@Composable
fun OwnerScreenCobaltTheme(content: @Composable () -> Unit) {
    val colors = remember { OwnerCobaltColors() }
    CobaltTheme(colors) {
        Surface(color = MaterialTheme.colors.background, content = content)
    }
}

object CobaltTheme {
    val colors: CobaltColors
        @Composable
        @ReadOnlyComposable
        get() = LocalCobaltColors.current

    val typography: CobaltTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalCobaltTypography.current
}
