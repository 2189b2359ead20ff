package com.syvafen.android.domain.search.state

/**
 * Whether results are being loaded or shown.
 */
enum class SearchState {
    LOADING,
    RESULTS
}
