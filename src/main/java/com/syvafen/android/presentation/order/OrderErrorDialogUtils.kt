package com.syvafen.android.presentation.order

import android.app.Activity
import com.syvafen.android.util.ErrorAlertUtils

/**
 * The dialog an order step shows when its request fails: the server's own alert when it sent one
 * (its buttons open their links), else the error's message with OK.
 */
object OrderErrorDialogUtils {

    @JvmStatic
    fun displayErrorMessage(throwable: Throwable?, activity: Activity?) {
        // A step whose screen is gone has nobody to tell.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        ErrorAlertUtils.getErrorAlert(activity, throwable).show()
    }
}
