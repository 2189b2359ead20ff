package com.syvafen.android.util

import android.content.Context
import com.syvafen.android.exception.NetworkException
import com.syvafen.android.exception.ServerException
import com.zalnorex.voiturelib.R
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The message to show the user for an error: the server's own description when it sent one, a
 * connection message when the network failed, else the default message. Without a context (a
 * view or fragment no longer attached) only the error's own message can be given.
 */
object ErrorMessageUtils {

    @JvmStatic
    fun getErrorMessage(context: Context?, error: Throwable?): String {
        if (error is ServerException) {
            val description = error.localizedMessage
            if (!description.isNullOrBlank()) {
                return description
            }
        }
        if (context == null) {
            return error?.localizedMessage.orEmpty()
        }
        if (error is NetworkException ||
            error is UnknownHostException ||
            error is ConnectException ||
            error is SocketTimeoutException
        ) {
            return context.getString(R.string.error_network)
        }
        return context.getString(R.string.error_default)
    }

    /**
     * The server's error code, or null when the error did not come from the server.
     */
    @JvmStatic
    fun getServerExceptionCode(throwable: Throwable?): String? = (throwable as? ServerException)?.code
}
