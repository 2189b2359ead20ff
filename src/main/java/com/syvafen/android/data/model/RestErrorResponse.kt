package com.syvafen.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * An unsuccessful answer's JSON body as the older interceptor (ServerErrorInterceptor) reads it:
 * the list of errors.
 */
data class RestErrorResponse(
    @SerializedName("errors") val errors: List<RestError>?
)
