/*
 * Supplies section lists for the browser screen by fetching the current path from the repository.
 * The path starts as the factory argument and is replaced whenever load receives a new URL.
 */
package com.syvafen.android.presentation.cobalt.browser

import android.net.Uri

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.syvafen.android.data.repository.CobaltBrowserRepository
import com.syvafen.android.presentation.common.SectionListViewModel
import com.raltatia.cobalt.model.SectionList

class CobaltBrowserViewModel(
    savedStateHandle: SavedStateHandle,
    private val repository: CobaltBrowserRepository,
    private var path: String
) : SectionListViewModel(savedStateHandle) {

    /**
     * Turns a full URL into host plus path, the same form the activity builds, then reloads.
     */
    override fun load(url: String) {
        val uri = Uri.parse(url)
        path = uri.host + uri.path
        loadSectionList()
    }

    override suspend fun getSectionList(): SectionList = repository.get(path)

    class CobaltBrowserViewModelFactory(
        savedStateRegistryOwner: SavedStateRegistryOwner,
        private val repository: CobaltBrowserRepository,
        private val path: String
    ) :
        AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Returns this view model whatever class is requested.
            @Suppress("UNCHECKED_CAST")
            return CobaltBrowserViewModel(handle, this.repository, path) as T
        }
    }
}
