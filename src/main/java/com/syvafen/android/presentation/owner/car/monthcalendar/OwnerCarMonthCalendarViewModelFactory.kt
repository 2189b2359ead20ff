package com.syvafen.android.presentation.owner.car.monthcalendar

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.repository.OwnerCarsRepository

/**
 * Builds the OwnerCarMonthCalendarViewModel with the car's repository and the screen's arguments
 * (the car), kept in its saved state.
 */
class OwnerCarMonthCalendarViewModelFactory(
    private val ownerCarsRepository: OwnerCarsRepository,
    savedStateRegistryOwner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        OwnerCarMonthCalendarViewModel(ownerCarsRepository, handle) as T
}
