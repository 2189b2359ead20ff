/*
 * Chooses whether FuelLabelShape keeps its outline or rotates it 180 degrees.
 */
package com.syvafen.android.presentation.rental.agreement.common.fuel.composable

enum class HandleDirection {
    LeftToRight,
    RightToLeft;
}
