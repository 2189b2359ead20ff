package com.syvafen.android.domain.search.state

/**
 * Whether any car has been picked, which the picks button shows.
 */
enum class PicksButtonViewMode {
    NO_PICKS_SELECTED,
    PICKS_SELECTED
}
