package com.syvafen.android.data.model.onboarding

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the other app of the group shares through its login content provider: the signed-in user and,
 * when a search was under way there, its parameters (read by AppSwitchImportedDataRepository).
 */
@Parcelize
data class AppSwitchImportedData(
    val user: AppSwitchUser,
    val searchParam: AppSwitchSearchParams?
) : Parcelable
