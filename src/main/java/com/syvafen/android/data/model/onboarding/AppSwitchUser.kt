package com.syvafen.android.data.model.onboarding

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The user as the other app knows them; providers are the sign-in providers they used there. */
@Parcelize
data class AppSwitchUser(
    val userId: String?,
    val firstName: String?,
    val hasCars: Boolean,
    val providers: List<String>
) : Parcelable
