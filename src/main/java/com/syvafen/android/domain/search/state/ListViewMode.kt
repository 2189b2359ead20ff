package com.syvafen.android.domain.search.state

/**
 * Whether the list's header (search bar and filters) is shown above the results.
 */
enum class ListViewMode {
    HEADER_SHOWN,
    HEADER_HIDDEN
}
