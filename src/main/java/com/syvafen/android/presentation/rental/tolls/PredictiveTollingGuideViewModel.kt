/*
 * Supplies the predictive tolling guide sections by fetching them from RentalRepository for the
 * rental ID stored in the SavedStateHandle under KEY_RENTAL_ID.
 */
package com.syvafen.android.presentation.rental.tolls

import androidx.lifecycle.SavedStateHandle

import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.presentation.common.SectionListViewModel
import com.raltatia.cobalt.model.SectionList

class PredictiveTollingGuideViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val rentalRepository: RentalRepository
) : SectionListViewModel(savedStateHandle) {

    override suspend fun getSectionList(): SectionList {
        // The ID is read again on every load, and the non-null assertion throws if no Long is
        // stored under the key.
        val rentalId = savedStateHandle.get<Long>(KEY_RENTAL_ID)!!
        return rentalRepository.getPredictiveTollingGuide(rentalId)
    }

    companion object {
        const val KEY_RENTAL_ID = "PredictiveTollingGuideViewModel.RENTAL_ID"
    }
}
