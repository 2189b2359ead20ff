package com.syvafen.android.data.model.estimator

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The car models of one brand the earnings estimator offers. */
@Parcelize
data class Models(
    @SerializedName("models") val models: List<Model>? = null
) : Parcelable
