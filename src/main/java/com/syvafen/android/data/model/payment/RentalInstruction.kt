package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.syvafen.android.data.model.common.Item
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** What to do next once a booking is paid: a title, steps and the button that goes on. */
@Parcelize
data class RentalInstruction(
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("instructions") val instructions: List<InstructionItem>? = null,
    @SerializedName("action") val action: Item
) : Parcelable
