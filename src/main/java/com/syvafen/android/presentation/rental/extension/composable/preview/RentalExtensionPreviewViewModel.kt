/*
 * Holds the state of a rental extension preview screen and submits the extension through the
 * repository. The screen first calls onPreviewLoaded with the preview and dates. onConfirmClick
 * then posts the extension with the chosen card. If that post fails with
 * RequiresStripeActionException, the exception reaches the UI through stripeActionFlow, and the
 * process resumes in onPaymentResultSuccess or onPaymentResultError. The dates, payment id and
 * card sit in private fields beside uiState, and all of them are saved together in one bundle.
 */
package com.syvafen.android.presentation.rental.extension.composable.preview

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.rental.extension.RentalExtensionPreview
import com.syvafen.android.data.network.exception.RequiresStripeActionException
import com.syvafen.android.data.repository.RentalRepository
import com.raltatia.timber.Timber
import java.io.Serializable
import java.time.OffsetDateTime
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

/**
 * rentalId is the rental that every post and patch targets; savedStateHandle is used only in init
 * and is not kept as a property.
 */
class RentalExtensionPreviewViewModel(
    savedStateHandle: SavedStateHandle,
    private val rentalRepository: RentalRepository,
    private val rentalId: Long
) : ViewModel() {

    companion object {
        /**
         * The saved-state provider's bundle is stored under this key, and the remaining keys name
         * entries inside that bundle.
         */
        const val KEY_STATE_HANDLE_KEY = "RentalExtensionPreviewViewModel.STATE_HANDLE_KEY"
        const val KEY_UI_STATE = "RentalExtensionPickerViewModel.UI_STATE"
        const val KEY_START_DATE = "RentalExtensionPickerViewModel.START_DATE"
        const val KEY_END_DATE = "RentalExtensionPickerViewModel.END_DATE"
        const val KEY_PAYMENT_ID = "RentalExtensionPickerViewModel.PAYMENT_ID"
        const val KEY_CREDIT_CARD = "RentalExtensionPickerViewModel.CREDIT_CARD"
    }

    var uiState by mutableStateOf(RentalExtensionPreviewViewState())
        private set
    /**
     * A replay of one with DROP_OLDEST means tryEmit never fails, and each new exception replaces
     * the previous one. A collector that subscribes later receives the last exception only if no
     * collector has taken it yet.
     */
    private val _stripeActionFlow = MutableSharedFlow<RequiresStripeActionException>(1, 0, BufferOverflow.DROP_OLDEST)
    /**
     * Each delivered exception first clears the replay cache, so a collector that subscribes
     * afterwards does not get it again. distinctUntilChanged then drops an exception equal to the
     * one this collector received last.
     */
    val stripeActionFlow: Flow<RequiresStripeActionException> = _stripeActionFlow
        .onEach { _stripeActionFlow.resetReplayCache() }
        .distinctUntilChanged()
    /**
     * These fields are kept outside uiState: the dates and card feed the post and patch calls, and
     * paymentId is set only from a RequiresStripeActionException.
     */
    private var startDate: OffsetDateTime? = null
    private var endDate: OffsetDateTime? = null
    private var paymentId: Long? = null
    private var creditCard: CreditCard? = null

    class RentalExtensionPreviewViewModelFactory(
        savedStateRegistryOwner: SavedStateRegistryOwner,
        private val rentalRepository: RentalRepository,
        private val rentalId: Long,
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
        /**
         * The handle comes from AbstractSavedStateViewModelFactory with no default arguments,
         * because null was passed above. The unchecked cast returns this view model whatever
         * modelClass names.
         */
        override fun <T : androidx.lifecycle.ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle) =
            RentalExtensionPreviewViewModel(handle, rentalRepository, rentalId) as T
    }

    init {
        // The provider runs whenever state is saved, so it captures the field values at that
        // moment rather than those at construction.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(
                KEY_UI_STATE to uiState,
                KEY_START_DATE to startDate,
                KEY_END_DATE to endDate,
                KEY_PAYMENT_ID to paymentId,
                KEY_CREDIT_CARD to creditCard
            )
        }
        // restore the saved state when the view model is recreated
        savedStateHandle.get<Bundle>(KEY_STATE_HANDLE_KEY)?.let { bundle ->
            uiState = bundle.getParcelableCompat<RentalExtensionPreviewViewState>(KEY_UI_STATE)!!
            // A bundle written by the provider always carries uiState, so the non-null assertion
            // on the line above holds for it.
            startDate = bundle.getSerializableCompat<OffsetDateTime>(KEY_START_DATE)
            endDate = bundle.getSerializableCompat<OffsetDateTime>(KEY_END_DATE)
            paymentId = bundle.getLong(KEY_PAYMENT_ID)
            creditCard = bundle.getParcelableCompat(KEY_CREDIT_CARD)
            // onPreviewLoaded is replayed only when the preview and both dates were saved, which
            // rebuilds the footer from the restored preview.
            uiState.preview?.let { rentalExtensionPreview ->
                startDate?.let { start ->
                    endDate?.let { end ->
                        onPreviewLoaded(rentalExtensionPreview, start, end)
                    }
                }
            }
        }
    }

    fun onPreviewLoaded(rentalExtensionPreview: RentalExtensionPreview, startDate: OffsetDateTime, endDate: OffsetDateTime) {
        Timber.i("onPreviewLoaded")
        this.startDate = startDate
        this.endDate = endDate
        // This builds a new view state rather than a copy, so fields other than preview, card and
        // footer take the constructor defaults. The card is read from the field, so a card chosen
        // before the preview arrived is kept.
        uiState = RentalExtensionPreviewViewState(
            preview = rentalExtensionPreview,
            creditCard = this.creditCard,
            footerButtonState = uiState.footerButtonState.copy(
                rentalExtensionPreview.displayDeltaAbsoluteAmount,
                rentalExtensionPreview.deltaAmount,
                true
            )
        )
    }

    fun onConfirmClick() {
        Timber.d("onConfirmClick")
        uiState = uiState.copy(
            isLoading = true,
            footerButtonState = uiState.footerButtonState.copy(
                enabled = false
            )
        )
        viewModelScope.launch {
            kotlin.runCatching {
                // Missing dates make the non-null assertions throw inside runCatching, so the
                // failure ends in the error state instead of a crash. A null card sends a null
                // card id.
                rentalRepository.postExtension(rentalId, startDate!!, endDate!!, creditCard?.id)
            }.onSuccess {
                Timber.i("Post Extension Success")
                uiState = uiState.copy(
                    isSuccess = true,
                    isLoading = false,
                    footerButtonState = uiState.footerButtonState.copy(
                        enabled = true
                    )
                )
            }.onFailure { e ->
                Timber.e(e, "Post Extension Failed")
                // In this case loading stays on and the footer stays disabled. That state is
                // cleared later by onPaymentResultSuccess or onPaymentResultError, after the UI
                // has handled the Stripe action.
                if (e is RequiresStripeActionException) {
                    paymentId = e.subjectPaymentId
                    _stripeActionFlow.tryEmit(e)
                } else {
                    uiState = uiState.copy(
                        isLoading = false,
                        error = e,
                        footerButtonState = uiState.footerButtonState.copy(
                            enabled = true
                        )
                    )
                }
            }
        }
    }

    fun onPaymentResultError(e: Exception) {
        Timber.e(e, "onPaymentResultError")
        uiState = uiState.copy(
            isLoading = false,
            error = e,
            footerButtonState = uiState.footerButtonState.copy(
                enabled = true
            )
        )
    }

    fun onPaymentResultSuccess() {
        Timber.i("onPaymentResultSuccess")
        uiState = uiState.copy(
            isLoading = true,
            footerButtonState = uiState.footerButtonState.copy(
                enabled = false
            )
        )
        viewModelScope.launch {
            runCatching {
                // The patch uses the payment id saved from the RequiresStripeActionException. If
                // it was never set, the assertion fails inside runCatching and the call ends in
                // the error state below.
                rentalRepository.patchExtension(rentalId, startDate!!, endDate!!, paymentId!!)
            }.onSuccess {
                Timber.i("Patch Extension Success")
                uiState = uiState.copy(
                    isSuccess = true,
                    isLoading = false,
                    footerButtonState = uiState.footerButtonState.copy(
                        enabled = true
                    )
                )
            }.onFailure { e ->
                Timber.e(e, "Patch Extension Failed")
                uiState = uiState.copy(
                    isLoading = false,
                    error = e,
                    footerButtonState = uiState.footerButtonState.copy(
                        enabled = true
                    )
                )
            }
        }
    }

    fun onCreditChange(creditCard: CreditCard) {
        Timber.i("onCreditChange")
        // The card is stored in the field as well as in uiState, so a later onPreviewLoaded and
        // the post in onConfirmClick both see it.
        this.creditCard = creditCard
        uiState = uiState.copy(
            creditCard = creditCard
        )
    }
}

// Uses the typed getter on API 33+, falling back to the untyped one if it is missing or fails
private inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String): T? =
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable(key, T::class.java)
        } else {
            // The safe cast returns null instead of throwing when the stored value is not a T.
            getParcelable<Parcelable>(key) as? T
        }
    } catch (e: Throwable) {
        Timber.e(e, "Error while trying to use new getParcelable method")
        // This retries with the untyped getter, so a failure of the typed call costs only a log
        // line.
        getParcelable<Parcelable>(key) as? T
    }

// Uses the typed getter on API 33+, falling back to the untyped one if it is missing or fails
private inline fun <reified T : Serializable> Bundle.getSerializableCompat(key: String): T? =
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializable(key, T::class.java)
        } else {
            // As with Parcelable values, a stored value of another type reads as null instead of
            // throwing.
            getSerializable(key) as? T
        }
    } catch (e: Throwable) {
        Timber.e(e, "Error while trying to use new serializable method")
        getSerializable(key) as? T
    }
