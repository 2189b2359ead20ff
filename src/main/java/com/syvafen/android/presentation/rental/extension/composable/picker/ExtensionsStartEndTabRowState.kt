package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue

/**
 * The tab selected in ExtensionStartEndTabRow; observable, and saved across recreation by Saver
 * (as the tab's name).
 */
class ExtensionsStartEndTabRowState(tab: ExtensionStartEndTab) {
    var selectedTab: ExtensionStartEndTab by mutableStateOf(tab)

    companion object {
        val Saver: Saver<ExtensionsStartEndTabRowState, String> = Saver(
            save = { it.selectedTab.name },
            restore = { ExtensionsStartEndTabRowState(ExtensionStartEndTab.valueOf(it)) }
        )
    }
}

/**
 * One tab of ExtensionStartEndTabRow: the date-time it shows, whether it can be picked, which tab
 * it is and its test tag.
 */
data class ExtensionsTabItem(
    val date: java.time.OffsetDateTime,
    val enabled: Boolean,
    val tab: ExtensionStartEndTab,
    val testTag: String,
)
