package com.syvafen.android.data.model.survey.owner

import com.google.gson.annotations.SerializedName

/** The satisfaction survey offered to an owner; its id names it when it is answered or dismissed. */
data class OwnerSurvey(
    @SerializedName("id") val id: Long
)
