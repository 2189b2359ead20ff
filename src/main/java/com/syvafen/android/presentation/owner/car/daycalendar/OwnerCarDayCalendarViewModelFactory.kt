package com.syvafen.android.presentation.owner.car.daycalendar

import android.os.Bundle
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.presentation.common.SectionListViewModelFactory

/**
 * Builds the OwnerCarDayCalendarViewModel with the car's repository and the screen's arguments
 * (car and day), kept in its saved state.
 */
class OwnerCarDayCalendarViewModelFactory(
    repository: OwnerCarsRepository,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : SectionListViewModelFactory<OwnerCarsRepository>(repository, owner, defaultArgs)
