/*
 * A function class that forwards each close click to the callback it was built with.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

internal class CloseClickHandler(
    private val onCloseClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onCloseClick()
    }
}
