/*
 * Holds the optional redirect_to value from a distance plan response, and can be parcelled to pass
 * between components.
 */
package com.syvafen.android.data.model.order

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class DistancePlanResponse(
  @SerializedName("redirect_to") val redirectTo: String?
) : Parcelable
