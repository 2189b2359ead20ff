package com.syvafen.android.presentation.owner.car.unavailabilityedit

import android.os.Bundle
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.presentation.common.SectionListViewModelFactory

/**
 * Builds the OwnerCarUnavailabilityEditViewModel with the car's repository and the screen's
 * arguments (car, day, time zone, unavailability edited), kept in its saved state.
 */
class OwnerCarUnavailabilityEditViewModelFactory(
    repository: OwnerCarsRepository,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : SectionListViewModelFactory<OwnerCarsRepository>(repository, owner, defaultArgs)
