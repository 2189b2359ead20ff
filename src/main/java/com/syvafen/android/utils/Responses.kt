package com.syvafen.android.utils

import retrofit2.HttpException
import retrofit2.Response

/**
 * The body of a successful response; an unsuccessful one is thrown as an [HttpException].
 */
fun <T> takeIfSuccessful(response: Response<T>): T? {
    if (!response.isSuccessful) {
        throw HttpException(response)
    }
    return response.body()
}
