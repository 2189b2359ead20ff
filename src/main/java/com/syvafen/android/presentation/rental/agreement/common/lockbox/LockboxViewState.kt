package com.syvafen.android.presentation.rental.agreement.common.lockbox

/**
 * What the lockbox step shows: the code of the lockbox holding the keys and whether the user ticked
 * the box confirming the keys were taken out (check-in) or put back (check-out).
 */
data class LockboxViewState(
    val code: String,
    val isCheckboxChecked: Boolean = false,
)
