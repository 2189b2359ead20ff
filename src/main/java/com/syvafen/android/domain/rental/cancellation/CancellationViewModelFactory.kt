/*
 * Creates CancellationViewModel through the saved-state factory. The handle it passes is seeded
 * from defaultArgs and tied to the owner's saved state registry, and the rental repository is
 * passed alongside.
 */
package com.syvafen.android.domain.rental.cancellation

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.repository.RentalRepository

/**
 * Builds [CancellationViewModel] with its saved state (starting from [defaultArgs], which carry
 * the rental id) and the rental repository.
 */
class CancellationViewModelFactory(
    private val rentalRepository: RentalRepository,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Only a class that CancellationViewModel can be assigned to passes, so the cast on the
        // return cannot fail; anything else throws IllegalArgumentException.
        require(modelClass.isAssignableFrom(CancellationViewModel::class.java)) { "Unknown ViewModel $modelClass" }
        return CancellationViewModel(handle, rentalRepository) as T
    }
}
