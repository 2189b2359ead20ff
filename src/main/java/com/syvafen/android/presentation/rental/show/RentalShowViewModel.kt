/*
 * Drives a rental detail screen built from a section list, loading the rental from
 * RentalRepository and exposing Compose state for a sticky footer and a flash message. Two
 * background sources also feed that state. The offline check controller calls back into a listener
 * that shows or hides the offline footer. An agreement upload watcher's flow, collected from init,
 * updates the upload footer; on success it shows a flash and reloads, and on error it schedules
 * the agreement worker again. The load variants differ in whether they reset the footer, show a
 * loading state or skip unchanged results.
 */
package com.syvafen.android.presentation.rental.show

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import androidx.work.WorkManager
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.presentation.common.SectionListViewModel
import com.syvafen.android.presentation.common.SectionListViewModelFactory
import com.syvafen.android.presentation.rental.agreement.AgreementUploadWatcher
import com.syvafen.android.system.worker.rental.AgreementWorker
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.timber.Timber
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RentalShowViewModel(
        savedStateHandle: SavedStateHandle,
        workManager: WorkManager,
        private val offlineRentalController: OfflineCheckRentalController,
        private val rentalRepository: RentalRepository
) : SectionListViewModel(savedStateHandle) {

    /**
     * Holds the loaded section list's stickyFooterSection; it stays null until a load succeeds.
     */
    data class DefaultStickyFooterState(
            val section: SectionItem? = null
    )

    /**
     * Every write replaces the whole object through copy, so Compose sees a new value. Each source
     * changes only its own sub-state and keeps the others as they are.
     */
    var stickyFooterUiState by mutableStateOf(StickyFooterUiState())
        internal set

    /**
     * Keeps the three footer sources in one object so that a single assignment can update or reset
     * them all together.
     */
    data class StickyFooterUiState(
            val defaultFooterState: DefaultStickyFooterState = DefaultStickyFooterState(),
            val agreementUploadStickyFooterState: AgreementUploadWatcher.UploadUiState = AgreementUploadWatcher.UploadUiState(),
            val offlineCheckStickyFooterState: OfflineCheckStickyFooterState = OfflineCheckStickyFooterState()
    )

    /**
     * The defaults give a hidden footer with no offline state, the network-available message and a
     * hidden, empty button.
     */
    data class OfflineCheckStickyFooterState(
            val isVisible: Boolean = false,
            val state: OfflineState? = null,
            @StringRes
            val firstLineResId: Int = R.string.dashboard_rental_offline_not_ready_info,
            val buttonState: ButtonState = ButtonState()
    )

    data class ButtonState(
            val isVisible: Boolean = false,
            val buttonItem: ButtonItem? = null
    )

    enum class OfflineState {
        Downloading, Error
    }

    /**
     * Both fields stay null until an agreement upload succeeds, because the upload success branch
     * in init is the only place here that sets them.
     */
    data class FlashMessageUiState(
        @StringRes
        val stringResId: Int? = null,
        val status: FlashItem.Status? = null
    )

    var flashMessageUiState by mutableStateOf(FlashMessageUiState())
        internal set

    /**
     * The non-null assertion throws if the argument is missing. Reading it as Number and then
     * calling toLong accepts either an Int or a Long stored under the key.
     */
    var rentalId: Long = savedStateHandle.get<Number>(KEY_RENTAL_ID)!!.toLong()
    /**
     * This also throws if the argument is absent. The value is passed to every repository call,
     * and when it is true loadSectionList does not reset the footer.
     */
    var isImported: Boolean = savedStateHandle.get<Boolean>(KEY_IS_IMPORTED)!!

    /**
     * The listener is registered in init. Each callback copies only offlineCheckStickyFooterState,
     * so any buttonState set through setStickyFooterButtonItem is kept.
     */
    private val offlineListener = object : OfflineCheckRentalController.Listener {
        override fun onWorking() {
            Timber.i("onWorking")
            stickyFooterUiState = stickyFooterUiState.copy(
                    offlineCheckStickyFooterState = stickyFooterUiState.offlineCheckStickyFooterState.copy(
                            isVisible = true
                    )
            )
        }

        override fun onSuccess() {
            Timber.i("onSuccess")
            stickyFooterUiState = stickyFooterUiState.copy(
                    offlineCheckStickyFooterState = stickyFooterUiState.offlineCheckStickyFooterState.copy(
                            isVisible = false
                    )
            )
        }

        // The message depends on the network. For example, isNetworkAvailable = false gives the
        // no-network text, visible = true and state Downloading.
        override fun onRentalOfflineNotReady(isNetworkAvailable: Boolean) {
            Timber.i("onRentalOfflineNotReady")
            stickyFooterUiState = stickyFooterUiState.copy(
                    offlineCheckStickyFooterState = stickyFooterUiState.offlineCheckStickyFooterState.copy(
                            isVisible = true,
                            state = OfflineState.Downloading,
                            firstLineResId = if (isNetworkAvailable)
                                R.string.dashboard_rental_offline_not_ready_info
                            else
                                R.string.dashboard_rental_offline_not_ready_info_no_network
                    )
            )
        }

        // This case marks the state as Error and always uses the no-network text, whatever the
        // connectivity.
        override fun onRentalCarTokenError() {
            Timber.i("onRentalCarTokenError")
            stickyFooterUiState = stickyFooterUiState.copy(
                    offlineCheckStickyFooterState = stickyFooterUiState.offlineCheckStickyFooterState.copy(
                            isVisible = true,
                            state = OfflineState.Error,
                            firstLineResId = R.string.dashboard_rental_offline_not_ready_info_no_network
                    )
            )
        }
    }

    /**
     * Property initializers run in order, so rentalId has already been read from the handle when
     * the watcher is built.
     */
    private val agreementUploadWatcher = AgreementUploadWatcher(rentalId, workManager, viewModelScope)

    init {
        Timber.i("Init")
        // The listener is registered before collection starts, so callbacks from the controller
        // update the footer from construction onward.
        offlineRentalController.setListener(offlineListener)
        viewModelScope.launch {
            // Collection runs until viewModelScope is cancelled and handles each emitted
            // UploadUiState in turn.
            agreementUploadWatcher.watch().collect {
                Timber.i("agreementUploadWatcher $it")
                when (it.state) {
                    AgreementUploadWatcher.UploadState.Idle, AgreementUploadWatcher.UploadState.Uploading -> {
                        // no op
                    }
                    is AgreementUploadWatcher.UploadState.Success -> {
                        flashMessageUiState = flashMessageUiState.copy(
                                stringResId = it.state.flashStringResId,
                                status = FlashItem.Status.SUCCESS
                        )
                        // This is a full reload: it clears the list and shows loading so the
                        // screen reflects the uploaded agreement.
                        loadSectionList()
                    }
                    is AgreementUploadWatcher.UploadState.Error -> {
                        // The isCheckin flag picks the check-in or check-out work tag, and the
                        // worker is scheduled again with RentalShowRetry as its source. This
                        // happens for every Error emission.
                        val isCheckin = it.state.isCheckin
                        Timber.e("onError")
                        val workTag = if (isCheckin) {
                            AgreementWorker.getCheckinWorkTag(rentalId)
                        } else {
                            AgreementWorker.getCheckoutWorkTag(rentalId)
                        }
                        AgreementWorker.schedule(workManager, rentalId, workTag, AgreementWorker.UploadSource.RentalShowRetry)
                    }
                }
                // This runs for every emission, Idle and Uploading included, so the upload footer
                // always mirrors the latest watcher state.
                stickyFooterUiState = stickyFooterUiState.copy(agreementUploadStickyFooterState = it)
            }
        }
    }

    /**
     * Clears the current list and error and sets loading before fetching. For a rental that is not
     * imported, it also resets all three footer sub-states to their defaults.
     */
    override fun loadSectionList() {
        Timber.i("loadSectionList")
        execute(
                viewModelScope, {
            if (!isImported) {
                stickyFooterUiState = stickyFooterUiState.copy(
                        defaultFooterState = DefaultStickyFooterState(),
                        agreementUploadStickyFooterState = AgreementUploadWatcher.UploadUiState(),
                        offlineCheckStickyFooterState = OfflineCheckStickyFooterState()
                )
            }
            uiState = uiState.copy(sectionList = null, isLoading = true, error = null)
            rentalRepository.getRental(rentalId, isImported)
        }, { sectionList ->
            updateSectionList(sectionList)
        }, { throwable ->
            uiState = uiState.copy(sectionList = null, isLoading = false, error = throwable)
            Timber.e(throwable, "Error while loadSectionList. isImported: $isImported")
        })
    }

    /**
     * Fetches without clearing the list or showing loading, so the current content stays visible
     * until the result arrives. A failure still clears the list and shows the error.
     */
    fun loadSectionListSilently() {
        Timber.i("loadSectionListSilently")
        execute(
                viewModelScope, {
            rentalRepository.getRental(rentalId, isImported)
        }, { sectionList ->
            updateSectionList(sectionList)
        }, { throwable ->
            uiState = uiState.copy(sectionList = null, isLoading = false, error = throwable)
            Timber.e(throwable, "Error while loadSectionListSilently. isImported: $isImported")
        })
    }

    /**
     * Compares the fetched list with the current one by equality and updates only when they
     * differ. Errors are only logged and leave the UI unchanged.
     */
    private fun loadSectionListIfChanges() {
        Timber.i("loadSectionListIfChanges")
        execute(
                viewModelScope,
                { rentalRepository.getRental(rentalId, isImported) },
                { if (it != uiState.sectionList) updateSectionList(it) },
                { Timber.e(it, "Error while loadSectionListIfChanges. isImported: $isImported") }
        )
    }

    /**
     * Waits 5000 ms and then runs the change-only reload. The coroutine is cancelled with
     * viewModelScope if the view model is cleared first.
     */
    fun loadSectionListDelayed() {
        Timber.i("loadSectionListDelayed")
        viewModelScope.launch {
            delay(5000)
            loadSectionListIfChanges()
        }
    }

    /**
     * Stores a copy of the button with isLoading = false. Visibility flags are left unchanged.
     */
    fun setStickyFooterButtonItem(buttonItem: ButtonItem) {
        Timber.i("setStickyFooterButtonItem $buttonItem")
        stickyFooterUiState = stickyFooterUiState.copy(
                offlineCheckStickyFooterState = stickyFooterUiState.offlineCheckStickyFooterState.copy(
                        buttonState = stickyFooterUiState.offlineCheckStickyFooterState.buttonState.copy(
                                buttonItem = buttonItem.copy(isLoading = false)
                        )
                )
        )
    }

    /**
     * Shared success path for all loads. It sets the list, clears loading and error, and copies
     * the list's footer section into the default footer state.
     */
    private fun updateSectionList(sectionList: SectionList) {
        Timber.i("updateSectionList $sectionList")
        uiState = uiState.copy(sectionList = sectionList, isLoading = false, error = null)
        stickyFooterUiState = stickyFooterUiState.copy(defaultFooterState = stickyFooterUiState.defaultFooterState.copy(section = sectionList.stickyFooterSection))
    }

    /**
     * Adds the work manager and offline controller to what the base factory provides, because the
     * view model's constructor needs them.
     */
    class Factory(
            private val repository: RentalRepository,
            private val workManager: WorkManager,
            private val offlineCheckRentalController: OfflineCheckRentalController,
            owner: SavedStateRegistryOwner,
            defaultArgs: Bundle
    ) : SectionListViewModelFactory<RentalRepository>(repository, owner, defaultArgs) {
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            // Builds the view model by reflection, passing the handle, work manager, controller
            // and repository in the same order as the primary constructor's parameters.
            return modelClass.getConstructor(SavedStateHandle::class.java, WorkManager::class.java, OfflineCheckRentalController::class.java, repository::class.java)
                    .newInstance(handle, workManager, offlineCheckRentalController, repository)
        }
    }

    /**
     * These keys are read with non-null assertions during construction, so the default args must
     * contain both.
     */
    companion object {
        internal const val KEY_IS_IMPORTED = "is_imported"
        internal const val KEY_RENTAL_ID = "rental_id"
    }
}
