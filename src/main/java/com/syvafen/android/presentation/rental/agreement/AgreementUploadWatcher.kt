/*
 * Watches the WorkManager jobs tagged for one rental's checkin or checkout agreement upload and
 * turns them into UI state for a screen. On construction it queries both tags, collects the
 * resulting LiveData as a flow in the supplied scope, and maps the first WorkInfo of each update
 * to an AgreementWorker state. A dispatcher routes that state to a handler, which emits a modified
 * copy of the current UploadUiState. Callers read the stream through watch(). The isCheckin flag,
 * set from the tag of the latest work, is carried into the error state.
 */
package com.syvafen.android.presentation.rental.agreement

import androidx.lifecycle.asFlow
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.zalnorex.voiturelib.R
import com.syvafen.android.system.worker.rental.AgreementWorker
import com.raltatia.timber.Timber
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Coroutines started here use the given scope's context, because coroutineContext delegates to it,
 * so they end when that scope is cancelled.
 */
class AgreementUploadWatcher(
    private val rentalId: Long,
    private val workManager: WorkManager,
    private val viewModelScope: CoroutineScope,
    private val defaultState: AgreementWorker.State? = null
) : CoroutineScope {
    /**
     * Written on the Main dispatcher whenever work info arrives, and read only when an Error state
     * is built.
     */
    private var isCheckin: Boolean = false

    /**
     * Each handler copies the current value, so fields a handler does not set keep what the
     * previous emission put there.
     */
    private var uiUpdateFlow = MutableStateFlow(UploadUiState())

    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext

    init {
        bindWorker()
    }

    private fun bindWorker() {
        Timber.d("bindWorker")
        // Clears finished work from WorkManager's records before the query runs.
        workManager.pruneWork()
        val checkinWorkTag = AgreementWorker.getCheckinWorkTag(rentalId)
        val checkoutWorkTag = AgreementWorker.getCheckoutWorkTag(rentalId)

        val query = WorkQuery.Builder.fromTags(listOf(checkinWorkTag, checkoutWorkTag)).build()
        // One query covers both tags, so a single stream reports whichever upload exists for this
        // rental.
        val workInfosLiveData = workManager.getWorkInfosLiveData(query)

        // Nothing to watch if the upload has already finished
        if (workInfosLiveData.value?.first()?.state?.isFinished == true) {
            Timber.d("Already uploaded")
            return
        }
        launch {
            workInfosLiveData.asFlow().collect { workInfo ->
                Timber.d("WorkInfos = $workInfo")
                // Null or empty lists are skipped, and only the first WorkInfo in a list is
                // examined.
                workInfo?.takeIf { it.isNotEmpty() }?.first()?.apply {
                    // The tag check, the isCheckin update and the state dispatch all run on the
                    // Main dispatcher, in this order.
                    launch(Dispatchers.Main) {
                        // Work tagged for neither checkin nor checkout is ignored
                        when {
                            tags.contains(checkinWorkTag) -> isCheckin = true
                            tags.contains(checkoutWorkTag) -> isCheckin = false
                            else -> return@launch
                        }
                        val state = AgreementWorker.getWorkerState(this@apply)
                        onWorkerStateChanged(state)
                    }
                }
            }
        }
    }

    /**
     * Each kind of worker state goes to its own handler, and each of those handlers except the
     * idle one emits a new UI state.
     */
    private fun onWorkerStateChanged(state: AgreementWorker.State) {
        when (state) {
            is AgreementWorker.State.Idle -> {
                onWorkerIdle(state)
            }
            is AgreementWorker.State.Upload -> {
                onWorkerUploading(state)
            }
            is AgreementWorker.State.Success -> {
                onWorkerSuccess()
            }
            is AgreementWorker.State.Error -> {
                onWorkerError(state)
            }
        }
    }

    private fun onWorkerIdle(idle: AgreementWorker.State.Idle) {
        Timber.d("onWorkerIdle $idle")
        // Falls back to the default state, if one was given
        defaultState?.also { onWorkerStateChanged(it) }
    }

    private fun onWorkerUploading(upload: AgreementWorker.State.Upload) {
        // Nothing is emitted while the worker reports no progress value.
        upload.progress?.also { progress ->
            Timber.d("onWorkerUploading $upload")
            // The result is a fraction, not a percentage: a progress of 3 with a total of 10 gives
            // 0.3.
            val percent = progress.toFloat().div(upload.total)

            launch {
                uiUpdateFlow.emit(
                    uiUpdateFlow.value.copy(
                        isVisible = true,
                        progressPercent = percent,
                        state = UploadState.Uploading,
                        firstLineResId = R.string.agreement_open_completed_pictures_upload_processing,
                        secondLineResId = null,
                        buttonState = uiUpdateFlow.value.buttonState.copy(isVisible = false)
                    )
                )
            }
        }
    }

    private fun onWorkerError(e: AgreementWorker.State.Error) {
        Timber.d("onWorkerError $e")
        // A present error code selects the network-specific message; a null code selects the
        // generic one.
        val secondLineTextId =
            if (null != e.errorCode) R.string.agreement_open_completed_error_network_automatic_message
            else R.string.agreement_open_completed_error_automatic_message
        // The error state makes the button visible with the retry label.
        launch {
            uiUpdateFlow.emit(
                uiUpdateFlow.value.copy(
                    isVisible = true,
                    state = UploadState.Error(isCheckin = isCheckin),
                    firstLineResId = R.string.agreement_open_completed_pictures_upload_error,
                    secondLineResId = secondLineTextId,
                    buttonState = uiUpdateFlow.value.buttonState.copy(
                        text = R.string.shared_retry,
                        isVisible = true
                    )
                )
            )
        }
    }

    private fun onWorkerSuccess() {
        Timber.d("onWorkerSuccess")
        // The same string is shown on the first line and carried as the success flash message.
        val labelResId = R.string.agreement_open_completed_pictures_upload_success
        // The button state and the progress value are not changed here, so they keep the values
        // from the previous emission.
        launch {
            uiUpdateFlow.emit(
                uiUpdateFlow.value.copy(
                    isVisible = true,
                    state = UploadState.Success(
                        flashStringResId = labelResId
                    ),
                    firstLineResId = labelResId,
                    secondLineResId = null
                )
            )
        }
    }

    /**
     * New collectors get the current value right away, and an emission equal to the current value
     * is dropped.
     */
    fun watch(): Flow<UploadUiState> = uiUpdateFlow

    /**
     * The defaults describe a hidden panel, which is the state before any work info has been
     * handled.
     */
    data class UploadUiState(
        val isVisible: Boolean = false,
        val progressPercent: Float? = null,
        val state: UploadState = UploadState.Idle,
        val firstLineResId: Int? = null,
        val secondLineResId: Int? = null,
        val buttonState: ButtonState = ButtonState()
    )

    data class ButtonState(
        val text: Int? = null,
        val isVisible: Boolean = false
    )

    sealed interface UploadState {
        object Idle : UploadState

        object Uploading : UploadState
        class Success(val flashStringResId: Int) : UploadState

        class Error(val isCheckin: Boolean) : UploadState
    }
}
