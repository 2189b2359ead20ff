/*
 * Keeps the picker's rows, their lazy-list scroll position and an observable selected index, all
 * starting at initialIndex.
 */
package com.syvafen.android.presentation.common.composable.picker

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

class PickerState(
	val items: List<PickerItem>,
	initialIndex: Int,
) {
	val listState = LazyListState(initialIndex)
	var selectedIndex by mutableIntStateOf(initialIndex)
}
