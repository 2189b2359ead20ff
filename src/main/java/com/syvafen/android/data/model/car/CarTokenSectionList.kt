/*
 * Extends a section list with the ids of cars whose tokens have expired. The field stays null when
 * the JSON omits it.
 */
package com.syvafen.android.data.model.car

import android.os.Parcelable

import com.raltatia.cobalt.model.SectionList
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CarTokenSectionList(
    @SerializedName("tokens_expired_for_car_ids") var expiredTokenCarIds: List<String>? = null
) : SectionList(), Parcelable
