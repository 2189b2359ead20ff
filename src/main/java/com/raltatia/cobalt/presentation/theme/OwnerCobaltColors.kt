package com.raltatia.cobalt.presentation.theme

import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

/**
 * Built-in Owner color palette for [CobaltTheme]
 *
 * Uses the owner background as the Material background color.
 */
@Stable
internal open class OwnerCobaltColors : CobaltColors(darkTheme = false) {
    /**
     * Only the background is overridden. The rest comes from cobaltColors for this palette, which
     * is built with isLight = true.
     */
    override val materialColors: Colors
        @Composable
        get() = cobaltColors(
            background = backgroundOwner
        )
}
