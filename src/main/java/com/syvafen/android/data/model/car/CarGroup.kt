package com.syvafen.android.data.model.car

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** An owner's group of cars, by which the car index filters; checked marks a picked group. */
@Parcelize
data class CarGroup(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("checked") var checked: Boolean = false
) : Parcelable
