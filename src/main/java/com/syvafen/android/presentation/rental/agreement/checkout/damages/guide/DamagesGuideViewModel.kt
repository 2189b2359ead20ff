/*
 * Loads the damages-guide sections by asking the repository for the rental whose id is kept under
 * "rental_id" in the saved state.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.damages.guide

import androidx.lifecycle.SavedStateHandle
import com.syvafen.android.data.repository.DamagesGuideRepository
import com.syvafen.android.presentation.common.SectionListViewModel
import com.raltatia.cobalt.model.SectionList

class DamagesGuideViewModel(
    savedStateHandle: SavedStateHandle,
    val repository: DamagesGuideRepository
) : SectionListViewModel(savedStateHandle) {

    /**
     * The !! throws NullPointerException at construction if the key is absent.
     */
    private val rentalId: Long = savedStateHandle.get<Long>("rental_id")!!

    override suspend fun getSectionList(): SectionList {
        return repository.getSectionList(rentalId)
    }
}
