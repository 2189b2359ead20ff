package com.syvafen.android.domain.payment

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.repository.CreditCardRepository
import com.raltatia.timber.Timber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

/**
 * The model of the older card list screen, `presentation.payment.PaymentMethodsActivity` (the
 * more menu's payment methods, and the booking's method picker of that version): the cards
 * and methods it was given or fetched, the chosen method, edit mode and the removal of a card.
 * That screen names it `PaymentMethodsViewModel` (an older copy of the class of that name);
 * it is built by `PaymentMethodsViewModelFactory` from a `CreditCardRepository`.
 */
class PaymentMethodsActivityViewModel(
    private val creditCardRepository: CreditCardRepository
) : ViewModel() {

    /** Told once a card is removed at the server. */
    interface DeleteCreditCardCallback {
        fun onDeleteCreditCard(creditCard: CreditCard, paymentMethodsViewModel: PaymentMethodsActivityViewModel)
    }

    data class PaymentMethodViewState(
        val isFromMoreMenu: Boolean = false,
        val isLoading: Boolean = false,
        val isEditMode: Boolean = false,
        val showDialog: Boolean = false,
        val showDialogError: Boolean = false,
        val cardsList: ArrayList<CreditCard> = ArrayList(),
        val paymentMethods: ArrayList<PaymentMethodType> = ArrayList(),
        val paymentMethodSelected: PaymentMethodType? = null,
        val isOpen: Boolean = false,
        val isBusinessTrip: Boolean = false,
        val businessAccountName: String? = null,
    )

    var uiState by mutableStateOf(PaymentMethodViewState())
        private set

    private var deleteCreditCardCallback: DeleteCreditCardCallback? = null
    private var cardPendingRemoval: CreditCard? = null
    private val subscriptions = CompositeSubscription()

    // The screen hands its values over on each composition: each is taken when it differs from
    // the one handed over before, so a later change in the model (a card removed or added)
    // stays.
    private val given = mutableMapOf<String, Any?>()

    private fun isNewlyGiven(name: String, value: Any?): Boolean {
        if (given.containsKey(name) && given[name] == value) return false
        given[name] = value
        return true
    }

    var isEditMode: Boolean
        get() = uiState.isEditMode
        set(value) {
            if (value != uiState.isEditMode) uiState = uiState.copy(isEditMode = value)
        }

    val businessCreditCards: List<CreditCard>
        get() = uiState.cardsList.filter { it.isBusiness == true }

    fun getPersonalCreditCards(): List<CreditCard> = uiState.cardsList.filterNot { it.isBusiness ?: false }

    fun hasPersonalCreditCards(): Boolean = getPersonalCreditCards().isNotEmpty()

    fun setDeleteCreditCardCallback(callback: DeleteCreditCardCallback) {
        deleteCreditCardCallback = callback
    }

    fun setIsFromMoreMenu(isFromMoreMenu: Boolean) {
        if (uiState.isFromMoreMenu != isFromMoreMenu) uiState = uiState.copy(isFromMoreMenu = isFromMoreMenu)
    }

    /** Fetches the user's cards (all countries); a failure shows the error alert. */
    fun getCardList() {
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true)
            runCatching { creditCardRepository.getCreditCards(null) }
                .onSuccess { cards -> uiState = uiState.copy(isLoading = false, cardsList = ArrayList(cards)) }
                .onFailure {
                    Timber.e(it, "Error on getCardList")
                    uiState = uiState.copy(isLoading = false, showDialogError = true)
                }
        }
    }

    fun setCreditCard(cards: ArrayList<CreditCard>) {
        if (!isNewlyGiven("cards", ArrayList(cards))) return
        uiState = uiState.copy(cardsList = ArrayList(cards))
    }

    fun setIsBusinessTrip(isBusinessTrip: Boolean) {
        if (!isNewlyGiven("isBusinessTrip", isBusinessTrip)) return
        uiState = uiState.copy(isBusinessTrip = isBusinessTrip)
    }

    fun setPaymentMethodSelected(type: PaymentMethodType?) {
        if (!isNewlyGiven("paymentMethodSelected", type)) return
        uiState = uiState.copy(paymentMethodSelected = type)
    }

    fun setIsOpen(isOpen: Boolean) {
        if (!isNewlyGiven("isOpen", isOpen)) return
        uiState = uiState.copy(isOpen = isOpen)
    }

    fun setPaymentMethods(paymentMethods: ArrayList<PaymentMethodType>) {
        if (!isNewlyGiven("paymentMethods", ArrayList(paymentMethods))) return
        uiState = uiState.copy(paymentMethods = ArrayList(paymentMethods))
    }

    fun setBusinessAccountName(businessAccountName: String?) {
        if (!isNewlyGiven("businessAccountName", businessAccountName)) return
        uiState = uiState.copy(businessAccountName = businessAccountName)
    }

    /** A new card joins the list as the chosen card, and the card becomes the chosen method. */
    fun addCreditCard(card: CreditCard) {
        val cards = ArrayList<CreditCard>()
        uiState.cardsList.forEach { cards.add(it.copy(isSelected = false)) }
        cards.add(card.copy(isSelected = true))
        uiState = uiState.copy(cardsList = cards, paymentMethodSelected = PaymentMethodType.CREDIT_CARD)
    }

    fun onPaymentMethodSelected(type: PaymentMethodType, card: CreditCard?) {
        val cards = if (card == null) uiState.cardsList
        else ArrayList(uiState.cardsList.map { it.copy(isSelected = it == card) })
        uiState = uiState.copy(cardsList = cards, paymentMethodSelected = type)
    }

    /** Asks for a confirmation before the card goes. */
    fun removeCardRequested(card: CreditCard) {
        cardPendingRemoval = card
        uiState = uiState.copy(showDialog = true)
    }

    /**
     * Hides the confirmation. The alert dismisses itself before it runs its confirm action, so the
     * card asked about stays kept for [onRemoveCardConfirmed] (the next request replaces it).
     */
    fun dismissDialog() {
        uiState = uiState.copy(showDialog = false)
    }

    /** Removes the card at the server, then from the list; a failure shows the error alert. */
    fun onRemoveCardConfirmed() {
        val card = cardPendingRemoval ?: return
        cardPendingRemoval = null
        uiState = uiState.copy(showDialog = false, isLoading = true)
        subscriptions.add(
            creditCardRepository.delete(card.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val cards = ArrayList(uiState.cardsList.filterNot { it == card })
                    uiState = uiState.copy(isLoading = false, cardsList = cards)
                    if (!hasPersonalCreditCards()) isEditMode = false
                    deleteCreditCardCallback?.onDeleteCreditCard(card, this)
                }, {
                    Timber.e(it, "Error on removing a card")
                    uiState = uiState.copy(isLoading = false, showDialogError = true)
                })
        )
    }

    fun dismissDialogError() {
        uiState = uiState.copy(showDialogError = false)
    }

    override fun onCleared() {
        subscriptions.clear()
        deleteCreditCardCallback = null
    }
}
