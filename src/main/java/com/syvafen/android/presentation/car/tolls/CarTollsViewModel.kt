package com.syvafen.android.presentation.car.tolls

import androidx.lifecycle.SavedStateHandle
import com.syvafen.android.data.repository.CarTollsRepository
import com.syvafen.android.presentation.common.SectionListViewModel
import com.raltatia.cobalt.model.SectionList

/**
 * The tolls of one car, a server-driven section list; the car id is the "car_id" the fragment
 * passes in its arguments.
 */
class CarTollsViewModel(
    savedStateHandle: SavedStateHandle,
    val repository: CarTollsRepository
) : SectionListViewModel(savedStateHandle) {

    val carId: Long = savedStateHandle.get<Long>("car_id")!!

    override suspend fun getSectionList(): SectionList {
        return repository.getCarTolls(carId)
    }
}
