/*
 * Adds a new credit card while extending a rental: it fetches the Stripe publishable key for the
 * country, creates a Stripe payment method from the entered card, then registers that method with
 * the backend. If the backend needs a Stripe action such as 3DS, the exception goes out on
 * stripeActionFlow. The UI then reports back through onStripeActionResultSuccess, which patches
 * the card, or onPaymentResultError. The view state and the fields needed to finish that action
 * are kept in one Bundle in the SavedStateHandle, so a pending action survives recreation. The
 * nested factory supplies the country code and repository.
 */
package com.syvafen.android.presentation.rental.extension.composable.payment

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner

import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.network.exception.RequiresStripeActionException
import com.syvafen.android.data.repository.CreditCardRepository
import com.syvafen.android.utils.getDisplayExpirationDate
import com.raltatia.timber.Timber
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.CardParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class RentalExtensionCardNewViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
    private val countryCode: String,
    private val creditCardRepository: CreditCardRepository,
) : AndroidViewModel(application) {

    /*
     * Init
     */
    companion object {
        /**
         * This key registers the whole Bundle in the SavedStateHandle. The other keys name entries
         * inside that Bundle.
         */
        const val KEY_STATE_HANDLE_KEY = "RentalExtensionCardNewViewModel.STATE_HANDLE_KEY"
        const val KEY_UI_STATE = "RentalExtensionCardNewViewModel.UI_STATE"
        const val KEY_PAYMENT_ID = "RentalExtensionCardNewViewModel.PAYMENT_ID"
        const val KEY_PAYMENT_METHOD_ID = "RentalExtensionCardNewViewModel.PAYMENT_METHOD_ID"
        const val KEY_CAN_SAVE_CREDIT_CARD = "RentalExtensionCardNewViewModel.CAN_SAVE_CREDIT_CARD"
        const val KEY_CREDIT_CARD_PARAMS = "RentalExtensionCardNewViewModel.CREDIT_CARD_PARAMS"
    }

    /**
     * Compose observes this state. Every failure path sets isLoading back to false, and
     * creditCardAddedEvent is how a successful add reaches the UI.
     */
    var uiState by mutableStateOf(RentalExtensionCardNewViewState())
        private set

    /**
     * With replay 1 and DROP_OLDEST, only the latest action is kept and tryEmit never fails for
     * lack of buffer space.
     */
    private val _stripeActionFlow = MutableSharedFlow<RequiresStripeActionException>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Consecutive equal values are dropped for each collector, so one action isn't delivered twice
     * in a row. The kept action is cleared once it has been delivered to a collector.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val stripeActionFlow: Flow<RequiresStripeActionException> = _stripeActionFlow
        .onEach { _stripeActionFlow.resetReplayCache() }
        .distinctUntilChanged()

    /**
     * These four fields feed the 3DS patch and the saved-state Bundle. paymentId is set only when
     * the backend asks for a Stripe action.
     */
    private var paymentId: Long? = null
    private var paymentMethodId: String? = null
    private var canSaveCreditCard: Boolean? = null
    private var cardParams: CardParams? = null

    init {
        // The provider runs each time state is saved, so it captures the field values at that
        // moment, not at construction.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(
                KEY_UI_STATE to uiState,
                KEY_PAYMENT_ID to paymentId,
                KEY_PAYMENT_METHOD_ID to paymentMethodId,
                KEY_CAN_SAVE_CREDIT_CARD to canSaveCreditCard,
                KEY_CREDIT_CARD_PARAMS to cardParams,
            )
        }

        // On first creation there is no Bundle, so the fields keep their defaults.
        savedStateHandle.get<Bundle>(KEY_STATE_HANDLE_KEY)?.let { state ->
            // The typed getParcelable is only available from API 33; fall back to the untyped one otherwise
            val savedUiState = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    state.getParcelable(KEY_UI_STATE, RentalExtensionCardNewViewState::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    state.getParcelable<Parcelable>(KEY_UI_STATE) as? RentalExtensionCardNewViewState
                }
            } catch (e: Throwable) {
                // If the typed lookup throws, the deprecated untyped lookup is tried before giving
                // up.
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                state.getParcelable<Parcelable>(KEY_UI_STATE) as? RentalExtensionCardNewViewState
            }
            // The provider always writes the view state into this Bundle, so it is unwrapped
            // directly.
            uiState = savedUiState!!
            // Only a pending Stripe action, recorded by a saved payment id, still has a result to
            // deliver after recreation; any other request died with the process.
            @Suppress("DEPRECATION")
            if (uiState.isLoading && state.get(KEY_PAYMENT_ID) == null) {
                uiState = uiState.copy(isLoading = false)
            }
            // After restore, a missing paymentId reads as 0 rather than null, and a missing
            // canSaveCreditCard reads as false.
            paymentId = state.getLong(KEY_PAYMENT_ID)
            paymentMethodId = state.getString(KEY_PAYMENT_METHOD_ID)
            canSaveCreditCard = state.getBoolean(KEY_CAN_SAVE_CREDIT_CARD)
            // The card params are restored the same way as the view state, so a 3DS success after
            // recreation can still build the card.
            cardParams = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    state.getParcelable(KEY_CREDIT_CARD_PARAMS, CardParams::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    state.getParcelable<Parcelable>(KEY_CREDIT_CARD_PARAMS) as? CardParams
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                state.getParcelable<Parcelable>(KEY_CREDIT_CARD_PARAMS) as? CardParams
            }
        }
    }

    /*
     * Create credit card management
     */
    fun onCreateCreditCardClick(canSaveCreditCard: Boolean, creditCardParams: CardParams) {
        // Starts the add flow: key fetch, then createPaymentMethod, then postCreditCard. Each step
        // hands off to the next only on success.
        Timber.i("onCreateCreditCardClick")

        // The inputs are stored so the 3DS patch and the saved Bundle can reuse them after the
        // chain has moved on.
        this.canSaveCreditCard = canSaveCreditCard
        this.cardParams = creditCardParams
        // Clearing paymentId keeps an id from an earlier attempt from looking like a pending
        // action.
        this.paymentId = null
        // Any earlier error is cleared so the UI shows only the loading state for this attempt.
        uiState = uiState.copy(isLoading = true, error = null)

        viewModelScope.launch {
            runCatching {
                creditCardRepository.getStripePublishableKey(countryCode)
            }.onSuccess { key ->
                createPaymentMethod(key, canSaveCreditCard, creditCardParams)
            }.onFailure { exception ->
                Timber.e(exception, "Can't get stripe publishable key")
                uiState = uiState.copy(isLoading = false, error = exception)
            }
        }
    }

    private fun createPaymentMethod(paymentMethodPublicKey: String, canSaveCreditCard: Boolean, cardParams: CardParams) {
        Timber.i("createPaymentMethod")

        // The key is set globally in PaymentConfiguration and also given to this Stripe instance.
        // Both use the key fetched for this country.
        PaymentConfiguration.init(getApplication(), paymentMethodPublicKey)
        val stripe = Stripe(getApplication(), paymentMethodPublicKey)
        // The result arrives later through the callback, not as a return value.
        stripe.createPaymentMethod(
            PaymentMethodCreateParams.createCard(cardParams),
            callback = object : ApiResultCallback<PaymentMethod> {
                override fun onSuccess(result: PaymentMethod) {
                    Timber.i("onCreatePaymentMethodSuccess ${result.id}")
                    // The id is kept for the later 3DS patch, which needs it without the
                    // PaymentMethod object.
                    paymentMethodId = result.id
                    postCreditCard(
                        canSaveCreditCard = canSaveCreditCard,
                        cardParams = cardParams,
                        paymentMethod = result,
                    )
                }

                override fun onError(e: Exception) {
                    Timber.e(e, "onCreatePaymentMethodError")
                    uiState = uiState.copy(isLoading = false, error = e)
                }
            },
        )
    }

    /**
     * The backend returns the new card's id, which becomes the id of the CreditCard handed to the
     * UI.
     */
    private fun postCreditCard(canSaveCreditCard: Boolean, cardParams: CardParams, paymentMethod: PaymentMethod) {
        Timber.d("postCreditCard canSaveCreditCard=$canSaveCreditCard paymentMethodId=${paymentMethod.id}")

        viewModelScope.launch {
            runCatching {
                // The !! sits inside runCatching, so a missing id ends in the failure branch like
                // any other error.
                creditCardRepository.postCreditCard(canSaveCreditCard, paymentMethod.id!!, countryCode)
            }.onSuccess { creditCardId ->
                Timber.i("postCreditCard success")

                val creditCard = buildCreditCard(cardParams, creditCardId)
                uiState = uiState.copy(
                    isLoading = false,
                    error = null,
                    creditCardAddedEvent = RentalExtensionCreditCardAddedEvent(canSaveCreditCard, creditCard),
                )
            }.onFailure { exception ->
                Timber.e(exception, "Can't post credit card")

                // For a Stripe action, isLoading stays true. Saving paymentId marks the action as
                // pending for the state provider, and init then keeps the loading state after
                // recreation.
                if (exception is RequiresStripeActionException) {
                    paymentId = exception.subjectPaymentId
                    // The UI collects this, runs the action and reports back through one of the
                    // two methods below.
                    _stripeActionFlow.tryEmit(exception)
                } else {
                    // Any other failure stops loading and shows the exception.
                    uiState = uiState.copy(
                        isLoading = false,
                        error = exception,
                    )
                }
            }
        }
    }

    /*
     * 3DS management
     */
    fun onPaymentResultError(exception: Exception) {
        // Ends the wait for a Stripe action with an error, for example when the action fails or is
        // cancelled.
        Timber.e(exception, "onPaymentResultError")
        uiState = uiState.copy(isLoading = false, error = exception)
    }

    fun onStripeActionResultSuccess() {
        Timber.i("onStripeActionResultSuccess")

        // Completes a card that needed a Stripe action, using the values stored by the earlier
        // steps.
        viewModelScope.launch {
            runCatching {
                // These arguments are evaluated inside runCatching, so a field left null ends in
                // the error state instead of escaping the coroutine.
                creditCardRepository.patchCreditCard3DS(
                    canSaveCreditCard = canSaveCreditCard!!,
                    paymentId = paymentId!!,
                    paymentMethodId = paymentMethodId!!,
                )
            }.onSuccess { creditCardId ->
                Timber.i("Patch CreditCard Success")
                // The new id from the patch replaces the one from the original post when building
                // the card.
                val creditCard = buildCreditCard(cardParams!!, creditCardId)
                uiState = uiState.copy(
                    isLoading = false,
                    error = null,
                    creditCardAddedEvent = RentalExtensionCreditCardAddedEvent(canSaveCreditCard!!, creditCard),
                )
            }.onFailure { exception ->
                Timber.e(exception, "Patch CreditCard Failed")
                uiState = uiState.copy(isLoading = false, error = exception)
            }
        }
    }

    /**
     * isDefault and isExpired are always false here; the title is the card's last digits.
     * holderName becomes an empty string when no name was entered.
     */
    private fun buildCreditCard(cardParams: CardParams, creditCardId: Long) = CreditCard(
        brand = cardParams.brand.code,
        title = cardParams.last4,
        isDefault = false,
        holderName = cardParams.name ?: "",
        id = creditCardId,
        isExpired = false,
        displayExpirationDate = cardParams.getDisplayExpirationDate(getApplication()),
    )

    /**
     * Passing null default args means the handle holds only what the view model saves itself.
     */
    class RentalExtensionCardNewViewModelFactory(
        private val application: Application,
        savedStateRegistryOwner: SavedStateRegistryOwner,
        private val countryCode: String,
        private val creditCardRepository: CreditCardRepository,
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {

        // The key and modelClass arguments are ignored: this factory always builds
        // RentalExtensionCardNewViewModel and casts it to T.
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T =
            @Suppress("UNCHECKED_CAST")
            RentalExtensionCardNewViewModel(
                application = application,
                savedStateHandle = handle,
                countryCode = countryCode,
                creditCardRepository = creditCardRepository,
            ) as T
    }
}
