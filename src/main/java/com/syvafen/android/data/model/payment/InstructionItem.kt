package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** One step of the instructions after a booking: an icon, a title and a description. */
@Parcelize
data class InstructionItem(
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null
) : Parcelable
