package com.syvafen.android.domain.search.state

/**
 * What went wrong with the search, if anything: shown in place of the results, or as a toast.
 */
enum class ErrorState {
    NONE,
    NO_NETWORK,
    LOCATION_NOT_ALLOWED,
    NO_RESULT,
    NO_RESULT_FILTER,
    GETAROUND_US,
    ANNOUNCEMENT_MEDIUM,
    GENERIC,
    TOAST
}
