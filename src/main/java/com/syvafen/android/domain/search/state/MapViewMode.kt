package com.syvafen.android.domain.search.state

/**
 * Whether the map shows the mini preview of the selected car.
 */
enum class MapViewMode {
    MINI_PREVIEW_SHOWN,
    MINI_PREVIEW_HIDDEN
}
