package com.syvafen.android.presentation.account

/**
 * The account tab's log-out flow: the menu asks, a confirmation dialog shows, and only its
 * positive button logs out.
 */
interface LogOutCallback {

    /** The log-out menu was tapped: show the confirmation dialog. */
    fun onRequestLogOut()

    /** The dialog was cancelled or dismissed: hide it, stay logged in. */
    fun onDialogDismiss()

    /** The dialog was confirmed: hide it and end the session. */
    fun onDialogPositiveClick()
}
