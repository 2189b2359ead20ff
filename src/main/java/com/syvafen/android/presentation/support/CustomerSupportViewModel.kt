/*
 * Loads the customer support sections for an optional rental id and source, and reports loading,
 * the result or an error through uiState. The Factory stores both values as default arguments of
 * the SavedStateHandle under this class's keys. loadSectionList reads them back from the handle
 * before it calls the repository.
 */
package com.syvafen.android.presentation.support

import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.repository.CustomerSupportRepository
import com.syvafen.android.domain.support.CustomerSupportSource
import com.syvafen.android.presentation.common.SectionListViewModel
import com.syvafen.android.presentation.common.SectionListViewModelFactory
import com.syvafen.android.utils.execute

class CustomerSupportViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val customerSupportRepository: CustomerSupportRepository
) : SectionListViewModel(savedStateHandle) {

    companion object {
        private const val KEY_RENTAL_ID = "CustomerSupportViewModel.RENTAL_ID"
        private const val KEY_SOURCE = "CustomerSupportViewModel.SOURCE"
    }

    /**
     * These bundle keys must match the keys read in loadSectionList. A null rentalId or source is
     * stored as a null entry and is read back as null.
     */
    class Factory(
        private val repository: CustomerSupportRepository,
        rentalId: Long?,
        source: CustomerSupportSource?,
        owner: SavedStateRegistryOwner,
    ) : SectionListViewModelFactory<CustomerSupportRepository>(
        repository,
        owner,
        bundleOf(
            KEY_RENTAL_ID to rentalId,
            KEY_SOURCE to source
        )
    ) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Reflection requires modelClass to declare exactly a (SavedStateHandle,
            // CustomerSupportRepository) constructor, or getConstructor throws
            // NoSuchMethodException.
            return modelClass.getConstructor(SavedStateHandle::class.java, CustomerSupportRepository::class.java)
                .newInstance(handle, repository)
        }
    }

    override fun loadSectionList() {
        val rentalId: Long? = savedStateHandle.get(KEY_RENTAL_ID)
        val source: CustomerSupportSource? = savedStateHandle.get(KEY_SOURCE)
        viewModelScope.execute(
            {
                // The old list and error are cleared before fetching, so a reload never keeps
                // stale sections or an old error while it is loading.
                uiState = uiState.copy(sectionList = null, isLoading = true, error = null)
                customerSupportRepository.get(rentalId, source)
            },
            {
                // Success and failure each end loading and clear the other field, so uiState never
                // holds both a list and an error.
                uiState = uiState.copy(sectionList = it, isLoading = false, error = null)
            },
            {
                uiState = uiState.copy(sectionList = null, isLoading = false, error = it)
            }
        )
    }
}
