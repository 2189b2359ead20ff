/*
 * Holds the user name formatted into both of the sheet's info rows.
 */
package com.syvafen.android.presentation.faceverification.request

data class FaceVerificationRequestBottomSheetState(
    val userName: String
)
