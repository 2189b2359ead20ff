/*
 * Drives a help contact screen whose saved state says which contact page to load and for which
 * rental. The Factory stores those values in the SavedStateHandle, and the view model reads them
 * back. It fetches the matching page from HelpRepository and publishes loading, result or error
 * through uiState. If an online fetch fails, it retries once with the offline version.
 */
package com.syvafen.android.presentation.help.contact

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
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.timber.Timber
import kotlinx.coroutines.launch

class HelpContactViewModel internal constructor(
    private val savedStateHandle: SavedStateHandle,
    private val helpRepository: HelpRepository
) : SectionListViewModel(savedStateHandle) {

    /**
     * The arguments go into the default bundle under the companion keys, which is where the view
     * model's properties read them from.
     */
    class Factory constructor(
        private val repository: HelpRepository,
        rentalId: Long?,
        identifier: String,
        helpSource: HelpSource?,
        owner: SavedStateRegistryOwner
    ) :
        SectionListViewModelFactory<HelpRepository>(
            repository, owner, bundleOf(
                KEY_RENTAL_ID to rentalId,
                KEY_IDENTIFIER to identifier,
                KEY_HELP_SOURCE to helpSource
            )
        ) {

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Finds the (SavedStateHandle, HelpRepository) constructor by reflection, so changing
            // the view model's constructor signature breaks creation at runtime.
            return modelClass.getConstructor(
                SavedStateHandle::class.java,
                HelpRepository::class.java
            )
                .newInstance(
                    handle,
                    repository
                )
        }
    }

    val rentalId: Long? = savedStateHandle[KEY_RENTAL_ID]
    /**
     * identifier and helpSource must be present in the saved state; a missing value throws
     * NullPointerException when the view model is built.
     */
    val identifier: String = savedStateHandle[KEY_IDENTIFIER]!!
    val helpSource: HelpSource = savedStateHandle[KEY_HELP_SOURCE]!!

    override fun loadSectionList() {
        doLoadSectionList()
    }

    private fun doLoadSectionList(offlineVersion: Boolean = false) {
        Timber.i("Loading section list (offline=$offlineVersion)", mapOf("offline" to offlineVersion))
        execute(
            viewModelScope,
            {
                uiState = uiState.copy(sectionList = null, isLoading = true, error = null)
                // identifier selects the repository call; any other value throws inside the
                // request block.
                when (identifier) {
                    "contact_getaround" -> helpRepository.contactGetaround(rentalId, offlineVersion)
                    "contact_driver" -> helpRepository.contactDriver(rentalId, offlineVersion)
                    "contact_roadside_assistance" -> helpRepository.contactRoadsideAssistance(
                        rentalId,
                        offlineVersion
                    )
                    "contact_owner" -> helpRepository.contactOwner(rentalId, offlineVersion)
                    else -> throw IllegalStateException("$identifier is unrecognized")
                }
            },
            { response ->
                uiState = uiState.copy(sectionList = response, isLoading = false, error = null)
            },
            { throwable ->
                // Falls back to the offline version when the online request fails
                if (!offlineVersion) {
                    // Passing true ends the chain, since an offline failure does not retry, so at
                    // most two requests run per load.
                    doLoadSectionList(true)
                }
                uiState = uiState.copy(sectionList = null, isLoading = false, error = throwable)
            }
        )
    }

    fun changeStickyFooterButtonEnabled(isEnabled: Boolean) {
        val sectionList = uiState.sectionList
        // uiState is first assigned a state without the list, so the final assignment is still a
        // change even though it holds the same list object, mutated in place.
        uiState = uiState.copy(sectionList = null)
        val newUiState = uiState.copy(sectionList = sectionList)
        // Only ButtonItem entries with identifier sticky_footer_call_button are toggled. With a
        // null list or footer nothing is toggled, but the two state assignments still happen.
        sectionList?.stickyFooterSection?.items
            ?.filter { it.identifier == "sticky_footer_call_button" && it is ButtonItem }
            ?.forEach { (it as ButtonItem).enabled = isEnabled }
        uiState = newUiState
    }

    fun requestRoadsideAssistance() {
        viewModelScope.launch {
            // Without a rental id nothing is posted.
            rentalId?.let {
                helpRepository.postRoadsideAssistanceRequest(it)
            }
        }
    }

    companion object {
        private const val KEY_RENTAL_ID = "HelpContactViewModel.RENTAL_ID"
        private const val KEY_IDENTIFIER = "HelpContactViewModel.IDENTIFIER"
        private const val KEY_HELP_SOURCE = "HelpContactViewModel.HELP_SOURCE"
    }
}
