/*
 * Holds observable elevated and rounded flags for a footer. Elevation can be changed after
 * construction, while the rounded flag keeps its constructor value, since nothing writes it.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.runtime.mutableStateOf

class StickyFooterState(elevated: Boolean, rounded: Boolean) {
    private val isElevatedState = mutableStateOf(elevated)
    private val isRoundedState = mutableStateOf(rounded)

    fun setElevated(elevated: Boolean) {
        isElevatedState.value = elevated
    }

    fun isElevated(): Boolean {
        return isElevatedState.value
    }

    fun isRounded(): Boolean {
        return isRoundedState.value
    }
}
