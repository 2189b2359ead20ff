package com.raltatia.router

/**
 * Told which button of a dialog opened by a route was pressed, with the URL that button carries.
 * [onBothAction] is called after either button's own method.
 */
interface HybridDialogCallback {

    fun onPositiveAction(url: String?) {}

    fun onNegativeAction(url: String?) {}

    fun onBothAction(url: String?) {}
}
