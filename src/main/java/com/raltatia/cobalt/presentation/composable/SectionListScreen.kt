package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.SectionList

/**
 * A server-driven page: its sections one under the other in a scrolling list, under the list's
 * title and title image when [showTitle] (a screen with no top bar showing them). The list starts at
 * the section whose identifier is [uriFragment] when there is one; the sticky footer is raised
 * while content scrolls under it.
 */
@Composable
fun SectionListScreen(
    modifier: Modifier = Modifier,
    sectionList: SectionList,
    stickyFooterState: StickyFooterState,
    componentActions: ComponentActions? = null,
    uriFragment: String? = null,
    showTitle: Boolean = false,
) {
    val sections = sectionList.sections.orEmpty()
    val anchor = sections.indexOfFirst { it.identifier != null && it.identifier == uriFragment }
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = if (anchor >= 0 && showTitle && sectionList.title != null) anchor + 1 else anchor.coerceAtLeast(0))
    LaunchedEffect(listState) {
        snapshotFlow { listState.canScrollForward }.collect { stickyFooterState.setElevated(it) }
    }
    LazyColumn(modifier = modifier, state = listState) {
        val title = sectionList.title
        if (showTitle && title != null) {
            item { Header(title = title, illustrationUrl = sectionList.titleImageUrl) }
        }
        items(sections) { section ->
            Section(section = section, actions = componentActions)
        }
    }
}
