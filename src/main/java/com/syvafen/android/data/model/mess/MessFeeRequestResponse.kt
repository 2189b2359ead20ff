package com.syvafen.android.data.model.mess

import com.google.gson.annotations.SerializedName

/** The answer to a mess fee claim: a message to show on success, or the error. */
data class MessFeeRequestResponse(
    @SerializedName("success") val success: String? = null,
    @SerializedName("error") val error: String? = null
)
