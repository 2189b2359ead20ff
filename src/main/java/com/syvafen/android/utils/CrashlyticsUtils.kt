package com.syvafen.android.utils

import com.syvafen.android.exception.ServerException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Records non-fatal exceptions with Firebase Crashlytics, leaving out the ones any user can meet
 * without a fault of the app: server answers and network failures.
 */
object CrashlyticsUtils {

    @JvmStatic
    fun logException(throwable: Throwable) {
        if (isNetworkException(throwable)) {
            return
        }
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    /**
     * Only the throwable itself is looked at, not its cause.
     */
    @JvmStatic
    fun isNetworkException(throwable: Throwable?): Boolean =
        throwable is ServerException ||
            throwable is UnknownHostException ||
            throwable is SocketTimeoutException ||
            throwable is ConnectException
}
