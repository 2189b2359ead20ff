package com.syvafen.android.data.model.common.form

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** One stop of a labeled slider: its value and the label shown for it. */
@Parcelize
data class SliderAdditionalValues(
    @SerializedName("value") val value: Long,
    @SerializedName("label") val label: String? = null
) : Parcelable
