/*
 * Loads the help home section list for an optional rental id and a help source, and publishes the
 * loading, result and error states through the uiState inherited from SectionListViewModel. The
 * Factory passes rentalId and source as default arguments under the companion keys, and
 * doLoadSectionList reads them back from the SavedStateHandle. If an online load fails and the
 * repository reports a cached offline page, the load is retried once offline; otherwise the error
 * is stored.
 */
package com.syvafen.android.presentation.help.home

import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.presentation.common.SectionListViewModel
import com.syvafen.android.presentation.common.SectionListViewModelFactory
import com.syvafen.android.presentation.help.HelpRepository
import com.syvafen.android.presentation.help.HelpSource
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.SectionList
import com.raltatia.timber.Timber

class HelpHomeViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val helpRepository: HelpRepository
) : SectionListViewModel(savedStateHandle) {

    companion object {
        private const val KEY_RENTAL_ID = "HelpHomeViewModel.RENTAL_ID"
        private const val KEY_SOURCE = "HelpHomeViewModel.SOURCE"
    }

    override fun loadSectionList() = doLoadSectionList()

    class Factory(
        private val repository: HelpRepository,
        rentalId: Long?,
        source: HelpSource?,
        owner: SavedStateRegistryOwner
    ) : SectionListViewModelFactory<HelpRepository>(
        repository = repository,
        owner = owner,
        defaultArgs = bundleOf(
            KEY_RENTAL_ID to rentalId,
            KEY_SOURCE to source
        )
    ) {
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            // Reflection needs a public constructor taking exactly (SavedStateHandle,
            // HelpRepository), or getConstructor throws NoSuchMethodException.
            return modelClass.getConstructor(SavedStateHandle::class.java, HelpRepository::class.java).newInstance(handle, repository)
        }
    }

    private fun doLoadSectionList(offline: Boolean = false) {
        Timber.d("Loading section list (offline=$offline)")
        val rentalId: Long? = savedStateHandle.get(KEY_RENTAL_ID)
        // The !! throws if no source was stored, for example when the Factory was given a null
        // source.
        val source: HelpSource = savedStateHandle[KEY_SOURCE]!!
        execute(
            viewModelScope,
            {
                // Clears the previous list and error before the repository call, so the UI shows
                // only the loading state.
                uiState = uiState.copy(sectionList = null, isLoading = true, error = null)
                helpRepository.getHome(rentalId, source, offline)
            },
            { result: SectionList -> uiState = uiState.copy(sectionList = result, isLoading = false, error = null) },
            { throwable ->
                // Fall back to the cached offline page once before reporting the error
                if (!offline && helpRepository.isOfflinePageInCache(rentalId)) {
                    // The retry passes offline=true, so a second failure skips this branch and
                    // stores the error instead of looping.
                    doLoadSectionList(true)
                } else {
                    uiState = uiState.copy(sectionList = null, isLoading = false, error = throwable)
                }
            }
        )
    }
}
