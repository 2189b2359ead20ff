package com.syvafen.android.domain.search.helper

import com.raltatia.timber.Timber

/** Logs of the search's address look-ups. */
object LogHelper {
    /** A place's details (its coordinates) could not be fetched for the chosen address. */
    @JvmStatic
    fun logGeocodeError(throwable: Throwable) {
        Timber.e(throwable, "Geocode error: %s", throwable.message)
    }
}
