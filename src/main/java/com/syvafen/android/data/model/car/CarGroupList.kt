package com.syvafen.android.data.model.car

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The owner's car groups (dashboard/car_groups), also the picked ones the group filter returns. */
@Parcelize
data class CarGroupList(
    @SerializedName("car_groups") val carGroups: List<CarGroup>?
) : Parcelable
