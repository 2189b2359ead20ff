/*
 * Holds the state for a screen that lists saved credit cards and payment methods and sends the
 * chosen card for pricing. Construction seeds a Compose-observed state object from the constructor
 * values and may start a card load or call the add-card callback. Later user actions replace that
 * state with copies. Card deletion and progress-button changes go out as events on a shared flow,
 * while the next step and adding a card go through callbacks the caller supplies. A nested factory
 * builds the view model with all of its constructor values.
 */
package com.syvafen.android.domain.payment

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.model.payment.BookingPaymentMethod
import com.syvafen.android.data.model.payment.BookingPaymentResponse
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.repository.CreditCardRepository
import com.syvafen.android.data.repository.PaymentRepository
import com.syvafen.android.domain.payment.PaymentMethodType.CREDIT_CARD
import com.syvafen.android.domain.payment.PaymentMethodType.PAYPAL
import com.syvafen.android.presentation.payment.paymentmethods.PaymentMethodsFragment.OpenFrom
import com.syvafen.android.presentation.payment.paymentmethods.PaymentMethodsFragment.OpenFrom.PAYMENT_FLOW
import com.syvafen.android.presentation.payment.paymentmethods.PaymentMethodsFragment.OpenFrom.PAYMENT_PAGE
import com.raltatia.timber.Timber
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Constructor values feed both the initial state and later decisions: openFrom chooses between
 * loading cards and using cardsList, and paymentType picks the pricing endpoint.
 */
class PaymentMethodsViewModel(
    private val cardRepository: CreditCardRepository,
    private val paymentRepository: PaymentRepository,
    private val title: String? = null,
    private val note: String? = null,
    private val isAddCreditCardEnabled: Boolean = false,
    private val showTopBar: Boolean = false,
    private val openFrom: OpenFrom,
    private val paymentId: Long? = null,
    private val isOpen: Boolean = false,
    private val countryCode: String? = null,
    private val cardsList: List<CreditCard>? = null,
    private val selectedCardId: Long? = null,
    private val paymentType: String? = null,
    private val paymentMethods: ArrayList<PaymentMethodType> = arrayListOf(),
    private val selectedPaymentMethodType: PaymentMethodType? = null,
    private val isBusinessTrip: Boolean = false,
    private val businessAccountName: String? = null,
    private val moveToNextStep: (String) -> Unit = {},
    private val launchCardNew: (String?) -> Unit = {}
) : ViewModel() {

    // Changes always assign a fresh copy to this property, so Compose observers see each update.
    var uiState by mutableStateOf(
        PaymentMethodsViewState(
            title = title,
            note = note,
            showTopBar = showTopBar,
            enableAddCreditCard = isAddCreditCardEnabled,
            isOpen = isOpen,
            cardsList = cardsList,
            paymentMethods = paymentMethods,
            isBusinessTrip = isBusinessTrip,
            businessAccountName = businessAccountName
        )
    )

    // Made with default arguments: no replay and no buffer, so anything emitted while nothing is
    // collecting is dropped.
    private val _paymentMethodsEventsFlow = MutableSharedFlow<Event>()

    val paymentMethodsEventFlow: SharedFlow<Event> = _paymentMethodsEventsFlow

    // Remembers the card between the delete request and its confirmation.
    private var cardPendingDelete by mutableStateOf<CreditCard?>(null)

    init {
        // Loads from the repository unless opened from the payment page; in that case only the
        // cardsList passed in is shown.
        if (openFrom != PAYMENT_PAGE) loadCreditCards()

        // A null type falls back to CREDIT_CARD.
        setPaymentMethodSelected(selectedPaymentMethodType)
        // The business card and the personal-card flag come from the cardsList passed in; a load
        // started above replaces hasPersonalCards with the fetched list's value when it finishes.
        val businessCard = cardsList?.firstOrNull { it.isBusiness == true }
        uiState = uiState.copy(
            hasPersonalCards = cardsList.hasPersonalCards(),
            businessCard = businessCard
        )
        // Has to run after businessCard is set, because the flag reads uiState.businessCard.
        setIsBusinessPaymentMethodsEnable()
        // With no personal card and credit card as the only method, go straight to adding a card
        if (!uiState.hasPersonalCards && !isBusinessTrip &&
            paymentMethods.contains(CREDIT_CARD) && paymentMethods.size == 1
        ) launchCardNew(countryCode)
    }

    fun loadCreditCards() {
        viewModelScope.launch {
            // Clears any earlier error so a retry starts clean.
            uiState = uiState.copy(isLoading = true, error = null)
            runCatching {
                cardRepository.getCreditCards(countryCode)
            }.onSuccess { creditCards ->
                Timber.i("loadCreditCards: $creditCards")
                val hasPersonalCards = creditCards.hasPersonalCards()
                // Marks the card whose id equals selectedCardId by changing the fetched objects in
                // place. For example, with ids 5 and 7 and selectedCardId 7, only card 7 is
                // marked.
                creditCards.onEach { card ->
                    card.isSelected = card.id == selectedCardId
                }
                uiState = uiState.copy(
                    cardsList = creditCards,
                    hasPersonalCards = hasPersonalCards,
                    isLoading = false
                )
                // In the payment flow, a single card is selected whatever selectedCardId was.
                if (openFrom == PAYMENT_FLOW && creditCards.size == 1) {
                    setSelectedCardById(creditCards[0].id!!)
                }
            }.onFailure {
                Timber.e(it, "Error on loadCreditCards:")
                // On failure the list becomes null, not empty, and the throwable is kept in error.
                uiState = uiState.copy(cardsList = null, isLoading = false, error = it)
            }
        }
    }

    fun submitPaymentSourceForPricing() {
        viewModelScope.launch {
            // The button shows progress until one of the two StopProgress emits below.
            _paymentMethodsEventsFlow.emit(Event.ProgressButton.StartProgress)
            runCatching {
                // Only the exact string "picks" uses the picks endpoint; any other value, null
                // included, goes to the matches endpoint.
                if (paymentType == "picks") {
                    paymentRepository.patchPicksPaymentSourceForPricing(
                        paymentId!!,
                        method = BookingPaymentMethod(getSelectedCardId()!!)
                    )
                } else {
                    paymentRepository.patchMatchesPaymentSourceForPricing(
                        paymentId!!,
                        method = BookingPaymentMethod(getSelectedCardId()!!)
                    )
                }
            }.onSuccess { bookingPaymentResponse: BookingPaymentResponse ->
                Timber.i("submitPaymentSourceForPricing redirectTo: ${bookingPaymentResponse.redirectTo}")
                _paymentMethodsEventsFlow.emit(Event.ProgressButton.StopProgress)
                // Runs after StopProgress, with the redirect value taken from the response.
                moveToNextStep(bookingPaymentResponse.redirectTo)
            }.onFailure { throwable ->
                Timber.e(throwable, "Error on submitPaymentSourceForPricing:")
                _paymentMethodsEventsFlow.emit(Event.ProgressButton.StopProgress)
                // Kept in errorAlert, separate from the load error, until
                // onAlertPositiveActionClick clears it.
                uiState = uiState.copy(errorAlert = throwable)
            }
        }
    }

    fun onAlertPositiveActionClick() {
        uiState = uiState.copy(errorAlert = null)
    }

    fun onAddCard(card: CreditCard) {
        Timber.i("onAddCard")
        // Appends the card to the list; if no list has been loaded yet, cardsList stays null.
        uiState = uiState.copy(cardsList = uiState.cardsList?.plus(card))
        // Changes the current state object in place; the copy made in setSelectedCard then carries
        // this value.
        uiState.paymentMethodSelected = CREDIT_CARD
        // Selection uses ==, so CreditCard's equality decides which entry gets marked.
        setSelectedCard(card)
    }

    fun setEditMode(editMode: Boolean) {
        uiState = uiState.copy(isEditMode = editMode)
        // The business-method flag depends on edit mode, so it is recalculated on each toggle.
        setIsBusinessPaymentMethodsEnable()
    }

    fun setPaymentMethodSelected(type: PaymentMethodType?, card: CreditCard? = null) {
        // Only PAYPAL is kept; every other type, and null, becomes CREDIT_CARD.
        val updatedType = type?.let { paymentMethodType ->
            when (paymentMethodType) {
                PAYPAL -> paymentMethodType
                else -> CREDIT_CARD
            }
        } ?: CREDIT_CARD

        // When a card is given, it is selected before the type is stored.
        card?.let { setSelectedCard(it) }

        uiState = uiState.copy(paymentMethodSelected = updatedType)
    }

    fun onDeleteCardRequest(card: CreditCard) {
        cardPendingDelete = card
        uiState = uiState.copy(showDeleteCardAlert = true)
    }

    fun onDeleteCardConfirm() {
        // Does nothing if no delete request came first.
        val card = cardPendingDelete ?: return
        // minus removes the first element equal to the card; the repository is not called here.
        val updatedList = (uiState.cardsList)?.minus(card)
        uiState = uiState.copy(
            cardsList = updatedList,
            hasPersonalCards = updatedList.hasPersonalCards()
        )
        // Leaves edit mode once only business cards remain, which also recalculates the business
        // flag.
        if (!uiState.hasPersonalCards) setEditMode(false)

        viewModelScope.launch {
            // The collector receives the removed card and a snapshot of the updated state.
            _paymentMethodsEventsFlow.emit(Event.CardEvent.Delete(card, uiState))
        }
    }

    fun dismissDeleteCardAlert() {
        uiState = uiState.copy(showDeleteCardAlert = false)
    }

    // A card counts as personal unless it is flagged as a business card
    private fun List<CreditCard>?.hasPersonalCards(): Boolean =
        this?.any { it.isBusiness != true } == true

    private fun setIsBusinessPaymentMethodsEnable() {
        // All four must hold. For example, an open business trip with a business card turns the
        // flag off as soon as edit mode starts.
        val isEnable = isOpen && isBusinessTrip && !uiState.isEditMode &&
            uiState.businessCard != null
        uiState = uiState.copy(isBusinessPaymentMethodEnabled = isEnable)
    }

    private fun setSelectedCardById(id: Long) {
        // Builds new card objects with exactly the matching id selected, instead of changing the
        // old ones.
        val updatedList = uiState.cardsList?.map { card ->
            card.copy(isSelected = id == card.id)
        }

        uiState = uiState.copy(cardsList = updatedList)
    }

    private fun setSelectedCard(card: CreditCard) {
        // Every other card is unselected, so at most the equal entries stay marked.
        val updatedList = uiState.cardsList?.map { c ->
            c.copy(isSelected = c == card)
        }

        uiState = uiState.copy(cardsList = updatedList)
    }

    private fun getSelectedCardId(): Long? {
        // Gives null when there is no list or no card is selected; submitPaymentSourceForPricing
        // then fails on its assertion.
        return uiState.cardsList?.find { it.isSelected }?.id
    }

    // Sent over paymentMethodsEventFlow: Delete for a confirmed card removal, and the
    // ProgressButton pair around the pricing request.
    sealed class Event {
        sealed class CardEvent : Event() {
            data class Delete(
                val card: CreditCard,
                val paymentMethodsViewState: PaymentMethodsViewState
            ) : CardEvent()
        }

        sealed class ProgressButton : Event() {
            object StartProgress : ProgressButton()
            object StopProgress : ProgressButton()
        }
    }

    // Hands each value to the view model's constructor, renaming enableAddCreditCard,
    // paymentMethodSelected and launchCardNewCallback to match its parameters.
    internal class PaymentMethodsViewModelFactory(
        savedStateRegistryOwner: SavedStateRegistryOwner,
        private val cardRepository: CreditCardRepository,
        private val paymentRepository: PaymentRepository,
        private val openFrom: OpenFrom,
        private val title: String?,
        private val note: String?,
        private val showTopBar: Boolean,
        private val enableAddCreditCard: Boolean,
        private val paymentId: Long?,
        private val isOpen: Boolean,
        private val countryCode: String?,
        private val cardsList: List<CreditCard>,
        private val selectedCardId: Long?,
        private val paymentType: String?,
        private val paymentMethods: ArrayList<PaymentMethodType>,
        private val paymentMethodSelected: PaymentMethodType?,
        private val isBusinessTrip: Boolean,
        private val businessAccountName: String?,
        private val moveToNextStep: (String) -> Unit,
        private val launchCardNewCallback: (String?) -> Unit
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {

        /**
         * Always builds a PaymentMethodsViewModel, whichever modelClass is asked for; the cast is
         * unchecked.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T =
            PaymentMethodsViewModel(
                cardRepository = cardRepository,
                paymentRepository = paymentRepository,
                title = title,
                note = note,
                showTopBar = showTopBar,
                isAddCreditCardEnabled = enableAddCreditCard,
                openFrom = openFrom,
                paymentId = paymentId,
                isOpen = isOpen,
                countryCode = countryCode,
                cardsList = cardsList,
                selectedCardId = selectedCardId,
                paymentType = paymentType,
                paymentMethods = paymentMethods,
                selectedPaymentMethodType = paymentMethodSelected,
                isBusinessTrip = isBusinessTrip,
                businessAccountName = businessAccountName,
                moveToNextStep = moveToNextStep,
                launchCardNew = launchCardNewCallback
            ) as T
    }
}
