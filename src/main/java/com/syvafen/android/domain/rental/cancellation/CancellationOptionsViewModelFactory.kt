/*
 * Creates CancellationOptionsViewModel through the saved-state factory, so each instance gets a
 * SavedStateHandle tied to the owner, with no default arguments, plus the rental repository.
 */
package com.syvafen.android.domain.rental.cancellation

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.repository.RentalRepository

/**
 * Builds [CancellationOptionsViewModel] with its saved state and the rental repository.
 */
class CancellationOptionsViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val rentalRepository: RentalRepository
) : AbstractSavedStateViewModelFactory(owner, null) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Any other requested class is refused with IllegalArgumentException, which is what makes
        // the unchecked cast below hold.
        require(modelClass.isAssignableFrom(CancellationOptionsViewModel::class.java)) { "Unknown ViewModel $modelClass" }
        return CancellationOptionsViewModel(handle, rentalRepository) as T
    }
}
