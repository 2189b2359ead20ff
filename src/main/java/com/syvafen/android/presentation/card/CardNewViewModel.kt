/*
 * Runs the add-card flow of a payment screen and keeps its progress across process death. A click
 * first fetches a Stripe publishable key for the country, then the Stripe SDK turns the entered
 * card into a payment method, then the repository posts that method's id. If posting throws
 * RequiresStripeActionException, the exception goes out on stripeActionFlow for the screen to
 * handle, and the screen then calls onStripeActionResultSuccess or onPaymentResultError. The ids
 * and card parameters captured along the way are shared fields, saved to and restored from the
 * SavedStateHandle, and the 3DS patch step needs all of them.
 */
package com.syvafen.android.presentation.card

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

/**
 * Holds the whole flow as Compose state plus four saved fields, so the screen observes uiState and
 * reacts to the one-off Stripe action flow.
 */
class CardNewViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
    private val countryCode: String,
    private val creditCardRepository: CreditCardRepository,
) : AndroidViewModel(application) {

    /**
     * Keys of the single Bundle written into the SavedStateHandle. The first key names that
     * Bundle, and the others name entries inside it.
     */
    companion object {
        const val KEY_STATE_HANDLE_KEY = "CardNewViewModel.STATE_HANDLE_KEY"
        const val KEY_UI_STATE = "CardNewViewModel.UI_STATE"
        const val KEY_PAYMENT_ID = "CardNewViewModel.PAYMENT_ID"
        const val KEY_PAYMENT_METHOD_ID = "CardNewViewModel.PAYMENT_METHOD_ID"
        const val KEY_CAN_SAVE_CREDIT_CARD = "CardNewViewModel.CAN_SAVE_CREDIT_CARD"
        const val KEY_CREDIT_CARD_PARAMS = "CardNewViewModel.CREDIT_CARD_PARAMS"
    }

    /**
     * Only this class assigns it. Each step replaces it by copy, so an unset field keeps its last
     * value.
     */
    var uiState by mutableStateOf(
        value = CardNewViewState()
    )
        private set

    /**
     * With one replay slot and DROP_OLDEST, tryEmit never fails, and a collector that subscribes
     * late still gets only the newest action.
     */
    private val _stripeActionFlow = MutableSharedFlow<RequiresStripeActionException>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Equal exceptions emitted back to back reach each collector only once. The kept action is
     * cleared once it has been delivered to a collector.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val stripeActionFlow: Flow<RequiresStripeActionException> = _stripeActionFlow
        .onEach { _stripeActionFlow.resetReplayCache() }
        .distinctUntilChanged()

    /**
     * These four fields carry data from the first pass to the 3DS patch and survive recreation
     * through the saved-state provider.
     */
    private var paymentId: Long? = null
    private var paymentMethodId: String? = null
    private var canSaveCreditCard: Boolean? = null
    private var cardParams: CardParams? = null

    init {
        // The lambda runs each time state is saved, not here, so the Bundle holds the values
        // current at that moment.
        savedStateHandle.setSavedStateProvider(KEY_STATE_HANDLE_KEY) {
            bundleOf(
                KEY_UI_STATE to uiState,
                KEY_PAYMENT_ID to paymentId,
                KEY_PAYMENT_METHOD_ID to paymentMethodId,
                KEY_CAN_SAVE_CREDIT_CARD to canSaveCreditCard,
                KEY_CREDIT_CARD_PARAMS to cardParams
            )
        }

        // The Bundle is present only when the ViewModel is rebuilt after its state was saved, so a
        // first launch skips all restoring.
        savedStateHandle.get<Bundle>(KEY_STATE_HANDLE_KEY)?.let { state ->
            uiState = (try {
                // On API 33 and up the typed getParcelable is tried first. If it throws, the catch
                // reads the entry again with the untyped call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    state.getParcelable(KEY_UI_STATE, CardNewViewState::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    state.getParcelable<Parcelable>(KEY_UI_STATE) as? CardNewViewState
                }
            } catch (throwable: Throwable) {
                Timber.e(t = throwable, message = "Error while trying to use new getParcelable method")
                // Fallback on the deprecated method in case the new method failed
                @Suppress("DEPRECATION")
                state.getParcelable<Parcelable>(KEY_UI_STATE) as? CardNewViewState
            })!!

            // Only a pending Stripe action, recorded by a saved payment id, still has a result to
            // deliver after recreation; any other request died with the process.
            @Suppress("DEPRECATION")
            if (uiState.isLoading && state.get(KEY_PAYMENT_ID) == null) {
                uiState = uiState.copy(isLoading = false)
            }

            // The remaining fields are read back from the same Bundle written by the provider
            // above.
            paymentId = state.getLong(KEY_PAYMENT_ID)
            paymentMethodId = state.getString(KEY_PAYMENT_METHOD_ID)
            canSaveCreditCard = state.getBoolean(KEY_CAN_SAVE_CREDIT_CARD)
            cardParams = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    state.getParcelable(KEY_CREDIT_CARD_PARAMS, CardParams::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    state.getParcelable<Parcelable>(KEY_CREDIT_CARD_PARAMS) as? CardParams
                }
            } catch (throwable: Throwable) {
                Timber.e(t = throwable, message = "Error while trying to use new getParcelable method")
                // Fallback on the deprecated method in case the new method failed
                @Suppress("DEPRECATION")
                state.getParcelable<Parcelable>(KEY_CREDIT_CARD_PARAMS) as? CardParams
            }
        }
    }

    /**
     * Stores the inputs on the instance before any network call, because a later 3DS step or a
     * restore may need them after this call's locals are gone.
     */
    fun onCreateCreditCardClick(canSaveCreditCard: Boolean, creditCardParams: CardParams) {
        Timber.i("onCreateCreditCardClick")
        this.canSaveCreditCard = canSaveCreditCard
        this.cardParams = creditCardParams
        // Clearing the id means a save made during this request records no pending Stripe action,
        // so a restore stops the spinner.
        this.paymentId = null

        // Clears any earlier error so the screen shows only loading while the request runs.
        uiState = uiState.copy(isLoading = true, error = null)

        viewModelScope.launch {
            runCatching {
                creditCardRepository.getStripePublishableKey(countryCode)
            }.onSuccess { stripePublishableKey ->
                createPaymentMethod(stripePublishableKey, canSaveCreditCard, creditCardParams)
            }.onFailure {
                Timber.e(t = it, message = "Can't get stripe publishable key")
                uiState = uiState.copy(isLoading = false, error = it)
            }
        }
    }

    /**
     * Runs once the key is known. The SDK reports back through the callback, so this method
     * returns before any result arrives.
     */
    private fun createPaymentMethod(
        stripePublishableKey: String,
        canSaveCreditCard: Boolean,
        cardParams: CardParams,
    ) {
        Timber.i("createPaymentMethod")
        // Sets the process-wide Stripe configuration to the key just fetched for this country
        // before the SDK is used.
        PaymentConfiguration.init(
            getApplication(),
            stripePublishableKey
        )

        val stripe = Stripe(getApplication(), stripePublishableKey)
        stripe.createPaymentMethod(
            PaymentMethodCreateParams.createCard(cardParams),
            callback = object : ApiResultCallback<PaymentMethod> {
                override fun onSuccess(result: PaymentMethod) {
                    Timber.i("onCreatePaymentMethodSuccess ${result.id}")
                    // Saved because patchCreditCard3DS needs the payment method id if the server
                    // later asks for a Stripe action.
                    paymentMethodId = result.id
                    postCreditCard(
                        canSaveCreditCard = canSaveCreditCard,
                        cardParams = cardParams,
                        method = result
                    )
                }

                override fun onError(e: Exception) {
                    Timber.e(t = e, message = "onCreatePaymentMethodError")
                    uiState = uiState.copy(isLoading = false, error = e)
                }
            }
        )
    }

    /**
     * Registers the new payment method with the backend. On success it emits the added-card event,
     * and for any failure other than a Stripe action it shows the error.
     */
    private fun postCreditCard(
        canSaveCreditCard: Boolean,
        cardParams: CardParams,
        method: PaymentMethod,
    ) {
        Timber.d("postCreditCard canSaveCreditCard=$canSaveCreditCard paymentMethodId=${method.id}")

        viewModelScope.launch {
            runCatching {
                creditCardRepository.postCreditCard(
                    canSaveCreditCard = canSaveCreditCard,
                    stripePaymentMethodId = method.id!!,
                    countryCode = countryCode
                )
            }.onSuccess {
                Timber.i("postCreditCard success")
                // The server answer gives only the new card's id, so the displayed card is rebuilt
                // from the parameters the user entered.
                val creditCard = cardParams.buildCreditCard(it)
                uiState = uiState.copy(
                    isLoading = false,
                    error = null,
                    creditCardAddedEvent = CreditCardAddedEvent(
                        canSaveCreditCard = canSaveCreditCard,
                        creditCard = creditCard,
                    )
                )
            }.onFailure {
                Timber.e(t = it, message = "Can't post credit card")
                // isLoading stays true here because the flow is not finished: the screen runs the
                // action and reports back. The saved paymentId marks the action as pending for the
                // restore check and for the patch.
                if (it is RequiresStripeActionException) {
                    paymentId = it.subjectPaymentId
                    _stripeActionFlow.tryEmit(it)
                } else {
                    uiState = uiState.copy(isLoading = false, error = it)
                }
            }
        }
    }

    /**
     * Called by the screen when the Stripe action fails. It ends loading and shows the error
     * without clearing the saved ids.
     */
    fun onPaymentResultError(e: Exception) {
        Timber.e(t = e, message = "onPaymentResultError")
        uiState = uiState.copy(isLoading = false, error = e)
    }

    /**
     * Completes the flow after a successful Stripe action. It relies on canSaveCreditCard,
     * paymentId, paymentMethodId and cardParams having been set earlier in the flow or restored
     * from saved state, and throws on any missing one.
     */
    fun onStripeActionResultSuccess() {
        Timber.i("onStripeActionResultSuccess")
        viewModelScope.launch {
            runCatching {
                creditCardRepository.patchCreditCard3DS(
                    canSaveCreditCard = canSaveCreditCard!!,
                    paymentId = paymentId!!,
                    paymentMethodId = paymentMethodId!!,
                    countryCode = countryCode
                )
            }.onSuccess {
                Timber.i("Patch CreditCard Success")
                val creditCard = cardParams!!.buildCreditCard(it)
                uiState = uiState.copy(
                    isLoading = false,
                    error = null,
                    creditCardAddedEvent = CreditCardAddedEvent(
                        canSaveCreditCard = canSaveCreditCard!!,
                        creditCard = creditCard,
                    )
                )
            }.onFailure {
                Timber.e(t = it, message = "Patch CreditCard Failed")
                uiState = uiState.copy(isLoading = false, error = it)
            }
        }
    }

    /**
     * Fills a display model from the entered card. For example, id 42 with last4 "4242" gives a
     * card with title "4242" and id 42. The business, expired and default flags are always false,
     * and a missing holder name becomes an empty string.
     */
    private fun CardParams.buildCreditCard(id: Long): CreditCard {
        val last4 = this.last4
        val expirationDate = this.getDisplayExpirationDate(getApplication())
        val cardType = this.brand.code
        val holderName = name.orEmpty()
        val creditCardId = id
        return CreditCard(
            brand = cardType,
            title = last4,
            isBusiness = false,
            holderName = holderName,
            id = creditCardId,
            isExpired = false,
            isDefault = false,
            displayExpirationDate = expirationDate,
        )
    }

    /**
     * Passes the SavedStateRegistryOwner to the base class, which creates the SavedStateHandle
     * given to each new ViewModel. It passes null default arguments.
     */
    class CardNewViewModelFactory(
        private val application: Application,
        savedStateRegistryOwner: SavedStateRegistryOwner,
        private val countryCode: String,
        private val creditCardRepository: CreditCardRepository,
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Every modelClass gets a CardNewViewModel, so the unchecked cast holds only when this
            // factory is asked for that class.
            @Suppress("UNCHECKED_CAST")
            return CardNewViewModel(
                application = application,
                savedStateHandle = handle,
                countryCode = countryCode,
                creditCardRepository = creditCardRepository,
            ) as T
        }
    }
}
