/*
 * Turns failed HTTP responses that carry a JSON body into thrown exceptions. intercept proceeds
 * the chain, then, when the status is unsuccessful and the media subtype is json, parses a copy of
 * the body with Gson into ServerErrorsResponse and throws its first error with the response
 * attached. Any other response, or an error body that fails to parse or has no errors, is returned
 * with its original body.
 */
package com.syvafen.android.interceptor

import com.syvafen.android.data.model.ServerErrorsResponse
import com.syvafen.android.exception.ServerException
import com.raltatia.timber.Timber
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Interceptor which converts JSON server error responses into consumable exceptions
 * (see [com.syvafen.android.exception.ServerException])
 */
internal class ServerExceptionInterceptor(
    private val gson: Gson
) : Interceptor {
    /**
     * Intercept the given [Interceptor.Chain]
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        val responseBody = response.body
        val mediaType = responseBody?.contentType()
        if (!response.isSuccessful &&
            mediaType?.subtype == "json"
        ) {
            // peekBody reads a copy, so the original body stays unread and can still be returned
            // when nothing is thrown.
            response.peekBody(Long.MAX_VALUE).toServerException()?.let {
                (it as? ServerException)?.response = response
                throw it
            }
        }
        return response.newBuilder()
            .body(responseBody)
            .build()
    }

    private fun ResponseBody.toServerException(): Exception? {
        val json = string()
        val serverError = try {
            gson.fromJson(json, ServerErrorsResponse::class.java)
        } catch (e: Throwable) {
            Timber.w(e, "Can't parse server error")
            null
        }
        return serverError?.errors?.firstOrNull()
    }
}
