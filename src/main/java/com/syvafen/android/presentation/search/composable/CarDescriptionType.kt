/*
 * Enumerates three car description variants: map, list and summary.
 */
package com.syvafen.android.presentation.search.composable

enum class CarDescriptionType {
    MAP,
    LIST,
    SUMMARY
}
