package com.syvafen.android.data.model.car

import android.os.Parcelable
import com.syvafen.android.data.model.common.Alert
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** Recommendations to the owner shown above the car list; each is an alert with its call to action. */
@Parcelize
data class OwnerRecommendations(
    @SerializedName("items") val items: List<Alert>? = null
) : Parcelable
