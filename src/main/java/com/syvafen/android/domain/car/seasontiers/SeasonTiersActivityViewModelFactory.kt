/*
 * Builds the season tiers view model around the given repository, since that model's constructor
 * takes an argument.
 */
package com.syvafen.android.domain.car.seasontiers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.data.repository.OwnerCarsRepository

class SeasonTiersActivityViewModelFactory(
    private val repository: OwnerCarsRepository
) : ViewModelProvider.Factory {

    /**
     * Returns that model whatever class is asked for; the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SeasonTiersActivityViewModel(repository) as T
}
