/*
 * Exposes CobaltColors to composables; JvmName names the Java facade class ColorsKt instead of the
 * default ColorsKtKt.
 */
@file:JvmName("ColorsKt")

package com.raltatia.cobalt.presentation.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Reading this without a CompositionLocalProvider runs the default lambda, which throws
 * IllegalStateException; being static, a changed provided value recomposes the whole provided
 * subtree rather than only its readers.
 */
val LocalCobaltColors: ProvidableCompositionLocal<CobaltColors> = staticCompositionLocalOf<CobaltColors> {
    error("No CobaltColors provided")
}
