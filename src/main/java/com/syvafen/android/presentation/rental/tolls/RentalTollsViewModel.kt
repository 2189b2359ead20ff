/*
 * Loads the tolls sections for one rental from RentalTollsRepository.
 */
package com.syvafen.android.presentation.rental.tolls

import androidx.lifecycle.SavedStateHandle

import com.syvafen.android.data.repository.RentalTollsRepository
import com.syvafen.android.presentation.common.SectionListViewModel
import com.raltatia.cobalt.model.SectionList

class RentalTollsViewModel(
    savedStateHandle: SavedStateHandle,
    val repository: RentalTollsRepository
) : SectionListViewModel(savedStateHandle) {

    /**
     * Read once at construction from "rental_id" and throws if absent. Because it is a public var,
     * a later change affects the next getSectionList call and the fragment's help action.
     */
    var rentalId: Long = savedStateHandle.get<Long>("rental_id")!!

    override suspend fun getSectionList(): SectionList {
        return repository.getRentalTolls(rentalId)
    }
}
