package com.syvafen.android.data.model.pictures

import com.google.gson.annotations.SerializedName

/** The answer to sent trip photos: a message to show on success, or the error. */
data class InTripPicturesResponse(
    @SerializedName("success") val success: String? = null,
    @SerializedName("error") val error: String? = null
)
