/*
 * Renders a section-list screen from a SectionListState for any implementing class.
 * ComposeSectionScreen builds a sticky-footer scaffold with a top bar and an optional footer,
 * starts any redirect the list asks for, and hands the body to SectionContentScreen. That method
 * picks exactly one of the loading, error, empty or list views. Implementers change behaviour by
 * overriding the factory methods and getters: component actions, top-bar actions, loading and
 * empty views, and navigation type. The defaults give no actions and up navigation.
 */
package com.syvafen.android.presentation.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import com.syvafen.android.presentation.common.composable.ErrorView
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.Section
import com.raltatia.cobalt.presentation.composable.SectionListScreen
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.StickyFooterState
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem

interface ComposeSection<T : SectionListViewModel> {
    @Composable
    fun ComposeSectionScreen(
        sectionListState: SectionListState,
        uriFragment: String? = null,
        onRefreshClick: () -> Unit,
        onRedirectTo: ((url: String) -> Unit)? = null,
        onUpClick: () -> Unit
    ) {
        val sectionList = sectionListState.sectionList

        // Keyed on the redirect value, so the callback runs once per distinct non-null redirectTo
        // and runs again when it changes. Nothing happens if either the redirect or onRedirectTo
        // is null.
        LaunchedEffect(sectionList?.redirectTo) {
            sectionListState.sectionList?.redirectTo?.let { onRedirectTo?.invoke(it) }
        }

        StickyFooterScaffold(
            topBar = getTopAppBar(sectionList, onUpClick),
            footer = sectionList?.stickyFooterSection?.let { getFooter(it) },
            content = { stickyFooterState ->
                SectionContentScreen(
                    sectionListState = sectionListState,
                    stickyFooterState = stickyFooterState,
                    uriFragment = uriFragment,
                    onRefreshClick = onRefreshClick
                )
            }
        )
    }

    @Composable
    fun SectionContentScreen(
        sectionListState: SectionListState,
        stickyFooterState: StickyFooterState,
        uriFragment: String? = null,
        onRefreshClick: () -> Unit
    ) {
        val error = sectionListState.error
        // Branch order sets priority: loading beats error, and error beats empty. For example, an
        // error with a null sectionList shows the error view, not the empty view, unless
        // shouldShowLoading() is true.
        when {
            sectionListState.shouldShowLoading() -> loadingScreen()
            // The factory returns a composable lambda, and the trailing () invokes it right away
            // in this composition.
            error != null -> getErrorScreen(error, onRefreshClick)()
            // The else branch's !! depends on this check: it is reached only when sections is
            // non-empty, which implies sectionList is non-null.
            sectionListState.sectionList?.sections.isNullOrEmpty() -> emptyScreen()
            else -> getSectionListScreen(sectionListState.sectionList!!, stickyFooterState, uriFragment)()
        }
    }

    fun getTopAppBar(sectionList: SectionList?, onUpClick: () -> Unit): @Composable () -> Unit = {
        TopAppBar(sectionList = sectionList, onUpClick = onUpClick, actions = getTopAppBarActions())
    }

    fun getFooter(stickyFooterSection: SectionItem): @Composable (BoxWithConstraintsScope.() -> Unit) =
        {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // footerComponentActions defaults to null; override it to handle interactions in
                // the footer section.
                Section(section = stickyFooterSection, actions = footerComponentActions)
            }
        }

    fun getSectionListScreen(
        sectionList: SectionList,
        stickyFooterState: StickyFooterState,
        uriFragment: String?
    ) = @Composable {
        SectionListScreen(
            sectionList = sectionList,
            stickyFooterState = stickyFooterState,
            componentActions = componentActions,
            uriFragment = uriFragment
        )
    }

    fun getErrorScreen(throwable: Throwable, onRefreshClick: () -> Unit): @Composable () -> Unit =
        {
            ErrorScreen(throwable = throwable, onRefreshClick = onRefreshClick)
        }

    /**
     * Null by default; override to give the list's components their actions.
     */
    val componentActions: ComponentActions?
        get() = null

    val footerComponentActions: ComponentActions?
        get() = null

    /**
     * The getter builds a new lambda on each read; override it to swap in a different loading
     * view.
     */
    val loadingScreen: @Composable () -> Unit
        get() = { LoadingScreen() }

    val emptyScreen: @Composable () -> Unit
        get() = { EmptyScreen() }

    @Composable
    fun getTopAppBarActions(): List<ActionMenuItem>? = null

    /**
     * TopAppBar reads this when setting up navigation with onUpClick.
     */
    val navigationType: NavigationType
        get() = NavigationType.UP


    @Composable
    private fun TopAppBar(
        sectionList: SectionList?,
        onUpClick: () -> Unit,
        actions: List<ActionMenuItem>?
    ) {
        // A missing list or title shows an empty string, for example while loading.
        val title = sectionList?.title.orEmpty()
        ExtendedTopAppBar(
            configuration = ExtendedTopAppBarConfiguration()
                .navigation(navigationType, onUpClick),
            title = title,
            actions = actions
        )
    }

    @Composable
    private fun LoadingScreen() {
        Loader()
    }

    @Composable
    private fun EmptyScreen() {
        // The empty state reuses ErrorView without a throwable or a refresh callback.
        ErrorView()
    }

    @Composable
    private fun ErrorScreen(throwable: Throwable, onRefreshClick: () -> Unit) {
        ErrorView(throwable, onRefreshClick)
    }
}
