/*
 * Keeps picker items with a Compose-observable selected index and a lazy list scroll state, both
 * starting at initialIndex.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ExtensionPickerState(val items: List<ExtensionPickerItem>, initialIndex: Int) {
    var selectedIndex by mutableStateOf(initialIndex)

    /**
     * Nothing in this class keeps the scroll position in step with selectedIndex after creation.
     */
    val listState = LazyListState(initialIndex)
}
