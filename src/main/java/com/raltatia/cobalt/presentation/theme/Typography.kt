package com.raltatia.cobalt.presentation.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The [CobaltTypography] stored in this [ProvidableCompositionLocal] must be provided before it
 * is read; reading it without a provided value throws.
 */
val LocalCobaltTypography: ProvidableCompositionLocal<CobaltTypography> = staticCompositionLocalOf<CobaltTypography> {
    // Static local: providing a different value recomposes the whole subtree under the provider,
    // not only the places that read it.
    error("No CobaltTypography provided")
}
