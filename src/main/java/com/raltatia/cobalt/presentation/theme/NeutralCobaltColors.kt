package com.raltatia.cobalt.presentation.theme

import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

/**
 * Built-in Neutral color palette for [CobaltTheme]
 *
 * Uses the neutral alternative background as the Material background color.
 */
@Stable
internal open class NeutralCobaltColors : CobaltColors(darkTheme = true) {
    /**
     * Only the background is passed to cobaltColors. Every other Material slot takes whatever it
     * yields for this palette, which is built with isLight = false.
     */
    override val materialColors: Colors
        @Composable
        get() = cobaltColors(
            background = backgroundNeutralAlt
        )
}
