package com.syvafen.android.data.model.search

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The search's connected-car (open) toggle; infoMessage is shown when the toggle leaves few results. */
@Parcelize
data class CarSharingToggle(
    @SerializedName("info_message") val infoMessage: String? = null
) : Parcelable
