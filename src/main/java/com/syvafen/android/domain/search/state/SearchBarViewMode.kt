package com.syvafen.android.domain.search.state

/**
 * What the search bar says the search is around: nothing yet, an address, the current location,
 * or the area the map shows ("around here").
 */
enum class SearchBarViewMode {
    EMPTY,
    ADDRESS,
    CURRENT_LOCATION,
    AROUND_HERE
}
