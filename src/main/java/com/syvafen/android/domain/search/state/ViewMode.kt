package com.syvafen.android.domain.search.state

/**
 * Whether the search shows its results on the map or as a list. Sent to the server as "map" or
 * "list", the names its responses use (force_view_mode).
 */
enum class ViewMode {
    MAP,
    LIST;

    override fun toString(): String = name.lowercase()
}
