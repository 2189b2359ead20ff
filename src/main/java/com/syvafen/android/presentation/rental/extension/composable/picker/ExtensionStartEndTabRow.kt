/*
 * Renders a two-tab row for choosing between a start and an end date-time, each tab showing date
 * and time text produced by the caller's formatters. The selection is held twice: a local index
 * drives the TabRow indicator, and the hoisted state object holds the tab value. A click on a tab
 * updates both. A circular arrow icon is drawn over the middle of the row.
 * rememberExtensionStartEndTabRowState supplies a default state that survives recreation through
 * the state's Saver.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import java.time.OffsetDateTime

/**
 * When enabled is false, every tab is disabled whatever startEnabled and endEnabled say. The
 * indicator and the arrow icon then switch to their disabled colors.
 */
@Composable
fun ExtensionStartEndTabRow(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    start: OffsetDateTime,
    end: OffsetDateTime,
    startEnabled: Boolean = true,
    endEnabled: Boolean = true,
    dateFormatter: (OffsetDateTime) -> String,
    timeFormatter: (OffsetDateTime) -> String,
    state: ExtensionsStartEndTabRowState = rememberExtensionStartEndTabRowState()
) {
    // The list order fixes the indexes the TabRow uses: Start is index 0 and End is index 1,
    // matching the mapping below.
    val dateTimeItems = listOf(
        ExtensionsTabItem(
            date = start,
            enabled = startEnabled && enabled,
            tab = ExtensionStartEndTab.Start,
            testTag = "EXTENSION_START_END_PICKER_START_TAB"
        ),
        ExtensionsTabItem(
            date = end,
            enabled = endEnabled && enabled,
            tab = ExtensionStartEndTab.End,
            testTag = "EXTENSION_START_END_PICKER_END_TAB"
        )
    )

    // The index is read from state.selectedTab only on first composition, because remember has no
    // keys. From then on the click handler keeps the index and the state in step.
    var selectedTabIndex by remember {
        mutableStateOf(
            when (state.selectedTab) {
                ExtensionStartEndTab.Start -> 0
                ExtensionStartEndTab.End -> 1
            }
        )
    }
    // The Box wraps the TabRow so that the icon can be overlaid on it. The caller's modifier goes
    // to the TabRow, not to this Box.
    Box(contentAlignment = Alignment.TopStart) {
        // A transparent background lets the surrounding surface show through. The indicator is a
        // 3dp bar with rounded top corners, moved under the tab at selectedTabIndex.
        TabRow(
            selectedTabIndex = selectedTabIndex,
            modifier = modifier,
            backgroundColor = Color.Unspecified,
            indicator = { tabPositions ->
                Box(
                    Modifier
                        .tabIndicatorOffset(tabPositions[selectedTabIndex])
                        .fillMaxWidth()
                        .height(3.dp)
                        .padding(horizontal = Dimens.Spacing.SIZE_100)
                        .background(
                            color = if (enabled) CobaltTheme.colors.fillAccent else CobaltTheme.colors.fillDisabled,
                            shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                        )
                )
            },
            tabs = {
                dateTimeItems.forEachIndexed { index, item ->
                    ExtensionsDateTab(
                        modifier = Modifier.testTag(item.testTag),
                        date = dateFormatter.invoke(item.date),
                        time = timeFormatter.invoke(item.date),
                        selected = selectedTabIndex == index,
                        enabled = item.enabled
                    ) {
                        // The local index is set first so that the indicator and the selected flag
                        // recompose at once. The hoisted state is updated second so that callers
                        // and the saved state see the new tab.
                        selectedTabIndex = index
                        state.selectedTab = item.tab
                    }
                }
            }
        )
        // The icon is centered in the Box, so it sits where the two tabs meet. It has a round
        // backgroundPrimary fill and no content description.
        Icon(
            modifier = Modifier
                .align(Alignment.Center)
                .background(CobaltTheme.colors.backgroundPrimary, shape = CircleShape),
            painter = painterResource(id = R.drawable.ic_cobalt_arrow_right_circle),
            contentDescription = null,
            tint = if (enabled) CobaltTheme.colors.iconBase else CobaltTheme.colors.iconDisabled
        )
    }
}

/**
 * The tab argument only seeds a newly created state. A restored state keeps the tab that was saved
 * in it.
 */
@Composable
fun rememberExtensionStartEndTabRowState(tab: ExtensionStartEndTab = ExtensionStartEndTab.Start): ExtensionsStartEndTabRowState =
    rememberSaveable(saver = ExtensionsStartEndTabRowState.Saver) {
        ExtensionsStartEndTabRowState(tab)
    }
