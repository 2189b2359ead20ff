package com.syvafen.android.data.model.onboarding

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A search begun in the other app: dates and times as separate strings, the place and its position. */
@Parcelize
data class AppSwitchSearchParams(
    val startDate: String,
    val startTime: String?,
    val endDate: String?,
    val endTime: String?,
    val address: String?,
    val latitude: Double,
    val longitude: Double
) : Parcelable
