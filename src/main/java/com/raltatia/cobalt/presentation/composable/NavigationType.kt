/*
 * Choices for the navigation button: up, close or none.
 */
package com.raltatia.cobalt.presentation.composable

public enum class NavigationType {
    UP,
    CLOSE,
    NONE;
}
