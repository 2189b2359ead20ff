/*
 * Fetches credit cards for an optional country code and exposes them as Compose state, flagging
 * the card whose id equals the preselected id. Loading starts in init and can be run again by
 * calling load, which moves the state through loading to either a card list or an error. The
 * nested factory supplies the repository, selected id and country code, which the default
 * ViewModel construction cannot provide.
 */
package com.syvafen.android.presentation.rental.extension.composable.payment.picker

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner

import com.syvafen.android.data.repository.CreditCardRepository
import com.raltatia.timber.Timber

import kotlinx.coroutines.launch

class RentalExtensionCardPickerViewModel internal constructor(
    savedStateHandle: SavedStateHandle,
    private val creditCardRepository: CreditCardRepository,
    private val selectedCreditCardId: Long? = null,
    private val countryCode: String? = null
) : ViewModel() {

    /**
     * Only this class assigns it, and each assignment replaces the whole state object so that
     * composables reading it recompose.
     */
    var uiState : RentalExtensionCardPickerViewState by mutableStateOf(RentalExtensionCardPickerViewState())
        private set

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clearing the error at the start makes a repeated load show the loader instead of the
            // previous failure.
            uiState = uiState.copy(isLoading = true, error = null)
            runCatching {
                creditCardRepository.getCreditCards(countryCode)
            }.onSuccess { creditCards ->
                Timber.i("$creditCards")
                // Flag the card matching the currently selected id
                creditCards.forEach { card ->
                    card.isSelected = card.id == selectedCreditCardId
                }
                // The selection flags are written onto the returned card objects before they enter
                // the state; error is still null from the reset above.
                uiState = uiState.copy(isLoading = false, creditCards = creditCards)
            }.onFailure { e ->
                Timber.e(e)
                // The list is dropped on failure so the screen never holds both an error and stale
                // cards.
                uiState = uiState.copy(isLoading = false, error = e, creditCards = null)
            }
        }
    }

    class RentalExtensionCardPickerViewModelFactory(
        savedStateRegistryOwner: SavedStateRegistryOwner,
        private val creditCardRepository: CreditCardRepository,
        private val selectedCreditCardId: Long?,
        private val countryCode: String?
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
        /**
         * Both key and modelClass are ignored: this always builds this view model, and the
         * unchecked cast relies on the caller requesting this class.
         */
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            return RentalExtensionCardPickerViewModel(
                savedStateHandle = handle,
                creditCardRepository = creditCardRepository,
                selectedCreditCardId = selectedCreditCardId,
                countryCode = countryCode,
            ) as T
        }
    }
}
